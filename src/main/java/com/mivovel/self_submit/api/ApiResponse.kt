/*
 * Sorts a Retrofit response into one of four ApiResponse cases, so callers match on the kind
 * instead of checking status, body and token themselves. create checks for an HTTP failure first,
 * then for an empty body, then for an invalid token.
 */
package com.mivovel.self_submit.api

import com.mivovel.self_submit.api.model.response.ResponseCode
import com.mivovel.self_submit.service.apiservice.checkResponseType
import com.mivovel.self_submit.utils.ResponseCodeState
import retrofit2.Response

/**
 * A Retrofit response sorted into what the view models act on.
 */
sealed class ApiResponse<T> {
    companion object {
        fun <T> create(response: Response<T>): ApiResponse<T> {
            if (!response.isSuccessful) {
                val error = response.errorBody()?.string()
                // Prefers the error body's text, and falls back to the HTTP status message when
                // that text is null or empty.
                return ApiErrorResponse(if (error.isNullOrEmpty()) response.message() else error)
            }
            val body = response.body() ?: return ApiEmptyResponse(response.code(), response.message())
            // Only a ResponseCode body is checked for an invalid token. A body of any other type
            // goes straight to success.
            if (body is ResponseCode && body.checkResponseType() is ResponseCodeState.InvalidToken) {
                return ApiTokenInvalid(body.return_code, body.return_message)
            }
            return ApiSuccessResponse(body)
        }
    }
}

data class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

data class ApiErrorResponse<T>(val errorMessage: String) : ApiResponse<T>()

data class ApiEmptyResponse<T>(val code: Int, val message: String) : ApiResponse<T>()

data class ApiTokenInvalid<T>(val code: String, val message: String) : ApiResponse<T>()
