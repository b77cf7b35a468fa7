/*
 * Network helpers: a factory for OkHttp client builders that logs any failure with Timber and
 * rethrows it as RuntimeException, and a mapping from API return codes to ResponseCodeState.
 */
package com.mivovel.self_submit.service.apiservice

import com.mivovel.self_submit.api.model.response.ResponseCode
import com.mivovel.self_submit.utils.ResponseCodeState
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import okhttp3.OkHttpClient
import timber.log.Timber

fun getSSLHttpClient(): OkHttpClient.Builder {
    try {
        // Default trust managers: certificate chains are validated by the platform
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, null, SecureRandom())

        return OkHttpClient.Builder()

    } catch (e: Exception) {
        Timber.e(e)
        throw RuntimeException(e)
    }
}

/**
 * For example, "0000" gives Success, "9001" gives InvalidToken, and any other code such as "1234"
 * gives Error, which also carries return_message.
 */
fun ResponseCode.checkResponseType(): ResponseCodeState = when (return_code) {
    "0000" -> ResponseCodeState.Success(return_code)
    "9001" -> ResponseCodeState.InvalidToken(return_code)
    else -> ResponseCodeState.Error(return_code, return_message)
}
