/*
 * Sends the login request through the API service and wraps the raw network result with
 * ApiResponse.create.
 */
package com.mivovel.self_submit.ui.login

import com.mivovel.self_submit.api.ApiResponse
import com.mivovel.self_submit.api.model.request.LoginRequest
import com.mivovel.self_submit.api.model.response.LoginResponse
import com.mivovel.self_submit.service.apiservice.APIService

class LoginRepository(private val service: APIService) {
    suspend fun requestLogin(loginRequest: LoginRequest): ApiResponse<LoginResponse>? {
        val networkResult = service.requestLogin(loginRequest)
        // The return type is nullable, so callers must handle a null response.
        return ApiResponse.create(networkResult)
    }
}
