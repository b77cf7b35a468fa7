/*
 * The set of login outcomes that a screen can react to: loading, success, server error code,
 * language mapping, failure and JSON syntax error.
 */
package com.mivovel.self_submit.ui.login

import com.mivovel.self_submit.api.model.request.LoginRequest
import com.mivovel.self_submit.api.model.response.LoginResponse

sealed class LoginState {

    /**
     * This is not a data class and isLoading is mutable, so instances compare by identity.
     */
    class LoginLoading(
        var isLoading: Boolean
    ) : LoginState()

    /**
     * request is nullable, so a Success may not carry the request that produced it.
     */
    data class Success(
        val response: LoginResponse, val request: LoginRequest?
    ) : LoginState()

    data class ErrorResponse(
        val returnCode: String,
        val returnMessage: String
    ) : LoginState()

    data class MappingLanguage(
        val mapping: String?,
        val isReloadApp: Boolean
    ) : LoginState()

    data class Fail(
        var message: String
    ) : LoginState()

    class JsonSyntaxError(
        val message: String
    ) : LoginState()
}
