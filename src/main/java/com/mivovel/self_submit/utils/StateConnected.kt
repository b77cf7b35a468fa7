/*
 * Closed result type for a call: a typed value with its input type, an optional failure cause, or
 * a returned code and message.
 */
package com.mivovel.self_submit.utils

sealed class StateConnected<out T>() {
    data class Success<out T>(val value: T, val inputType: String):StateConnected<T>()
    data class Fail<out T>(val throwable: Throwable?=null):StateConnected<T>()
    data class ErrorResponse<out T>(val returnCode: String, val returnMessage: String):StateConnected<T>()
}
