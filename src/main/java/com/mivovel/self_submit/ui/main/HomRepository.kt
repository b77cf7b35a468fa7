/*
 * Wraps the queue-scan call: the user token comes from the injected params, the body is built from
 * refNo and lang, and ApiResponse.create turns the raw reply into a typed result.
 */
package com.mivovel.self_submit.ui.main

import com.mivovel.self_submit.api.ApiResponse
import com.mivovel.self_submit.api.model.request.CheckQueueScanRequest
import com.mivovel.self_submit.api.model.request.ParameterRequest
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse
import com.mivovel.self_submit.service.apiservice.APIService

class HomRepository(private val params:ParameterRequest,private  val api:APIService) {
    suspend fun requestCheckQueueScan(refNo: String, lang: String): ApiResponse<CheckQueueScanResponse> {
        return ApiResponse.create(api.requestCheckQueueScan(params.user_token, CheckQueueScanRequest(refNo, lang)))
    }
}
