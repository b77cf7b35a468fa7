/*
 * Declares two suspending POST calls that Retrofit builds against its base URL. The login call
 * sends only the body, while check_queue_scan also sends the token in a user_token header. Both
 * return the raw Response.
 */
package com.mivovel.self_submit.service.apiservice

import com.mivovel.self_submit.api.model.request.CheckQueueScanRequest
import com.mivovel.self_submit.api.model.request.LoginRequest
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse
import com.mivovel.self_submit.api.model.response.LoginResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface APIService {

    @POST("login")
    suspend fun requestLogin(@Body body: LoginRequest): Response<LoginResponse>

    @POST("check_queue_scan")
    suspend fun requestCheckQueueScan(
        @Header("user_token") userToken: String,
        @Body body: CheckQueueScanRequest
    ): Response<CheckQueueScanResponse>
}
