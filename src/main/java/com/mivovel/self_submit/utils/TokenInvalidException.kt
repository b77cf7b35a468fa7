/*
 * A plain Throwable subclass that carries only the given message.
 */
package com.mivovel.self_submit.utils

class TokenInvalidException(
    message: String
): Throwable(message)
