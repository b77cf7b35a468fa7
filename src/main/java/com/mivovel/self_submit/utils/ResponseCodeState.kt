/*
 * Closed set of response-code outcomes, each keeping its code; only Error adds a message, and
 * Empty uses a fixed code.
 */
package com.mivovel.self_submit.utils

sealed class ResponseCodeState(val code: String) {
    class Success(code: String) : ResponseCodeState(code)
    class Error(code: String, val message: String) : ResponseCodeState(code)
    class InvalidToken(code: String) : ResponseCodeState(code)
    object Empty : ResponseCodeState("Empty_Code")
}
