/*
 * Wraps the shared OkHttp client to create typed Retrofit service interfaces for a given base URL.
 */
package com.mivovel.self_submit.service.apiservice

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetrofitBuilder(val client: OkHttpClient) {
    /**
     * Inline with reified T lets T::class.java be used at runtime, and each call builds a new
     * Retrofit instance.
     */
    inline fun <reified T> build(baseUrl: String): T {
        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(T::class.java)
    }
}
