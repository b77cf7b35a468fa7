/*
 * Koin module that registers one shared OkHttp client with full logging and 60-second connect and
 * read timeouts, plus a RetrofitBuilder that receives it.
 */
package com.mivovel.self_submit.service.apiservice

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module

val clientNetworkModule = module {
    single {
        // BODY level logs headers and full request and response bodies.
        val loggingInterceptor =
            HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
        getSSLHttpClient().addInterceptor(loggingInterceptor)
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS).build()
    }
    single { RetrofitBuilder(get()) }
}
