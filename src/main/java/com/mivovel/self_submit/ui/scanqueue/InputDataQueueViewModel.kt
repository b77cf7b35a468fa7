/*
 * Asks the server whether a reference number has a queue, and publishes the outcome as a
 * StateConnected on one LiveData. requestDataCheckQueue makes the HTTP call on the IO context,
 * then maps each ApiResponse kind to Success, ErrorResponse or Fail. Thrown exceptions go through
 * the handler passed to launch, and coroutineException posts them as an ErrorResponse. Observers
 * read getCheckQueueObservable, which carries every outcome except an invalid token.
 */
package com.mivovel.self_submit.ui.scanqueue

import android.app.Application
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mivovel.self_submit.api.ApiEmptyResponse
import com.mivovel.self_submit.api.ApiErrorResponse
import com.mivovel.self_submit.api.ApiResponse
import com.mivovel.self_submit.api.ApiSuccessResponse
import com.mivovel.self_submit.api.ApiTokenInvalid
import com.mivovel.self_submit.api.URL
import com.mivovel.self_submit.api.model.request.CheckQueueScanRequest
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.apiservice.APIService
import com.mivovel.self_submit.service.apiservice.RetrofitBuilder
import com.mivovel.self_submit.ui.BaseViewModel
import com.mivovel.self_submit.utils.CoroutineContextProvider
import com.mivovel.self_submit.utils.StateConnected

import java.net.UnknownHostException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class InputDataQueueViewModel(
    application: Application,
    contextProvider: CoroutineContextProvider,
    private val service: RetrofitBuilder
) : BaseViewModel(application, contextProvider) {

    /**
     * Holds only the latest result: a new request overwrites it, and an observer that subscribes
     * later still receives that last value.
     */
    private val connectCheckQueueObservervable = MutableLiveData<StateConnected<CheckQueueScanResponse>>()
    fun getCheckQueueObservable(): LiveData<StateConnected<CheckQueueScanResponse>> = connectCheckQueueObservervable

    override fun coroutineException(coroutineContext: CoroutineContext, throwable: Throwable) {
        // A host-lookup failure, typical when offline, gets a fixed user-facing text. Any other
        // throwable is tagged "throwable". Both keep the exception message.
        when (throwable) {
            is UnknownHostException -> {
                connectCheckQueueObservervable.value =
                    StateConnected.ErrorResponse(
                        "โปรดตรวจสอบสัญญาณอินเทอร์เน็ต",
                        throwable.message.toString()
                    )
            }
            else -> {
                connectCheckQueueObservervable.value =
                    StateConnected.ErrorResponse("throwable", throwable.message.toString())
            }
        }
    }

    fun requestDataCheckQueue(refNo: String, lang: String, inputType: String) {
        viewModelScope.launch(handler) {
            val apiResponse = withContext(contextProvider.IO) {
                // A new Retrofit instance is built for every call on the shared client. Scalars
                // comes before Gson, so String return types are read as plain text and other types
                // as JSON.
                val apiService = Retrofit.Builder()
                    .client(service.client)
                    .baseUrl(URL.baseServer)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(APIService::class.java)
                val req = CheckQueueScanRequest(refNo, lang)
                ApiResponse.create(apiService.requestCheckQueueScan(SharePrefs.userToken, req))
            }

            when (apiResponse) {
                is ApiSuccessResponse -> {
                    val returnCode = apiResponse.body.return_code
                    val queueNumber = apiResponse.body.queue_number

                    // Both checks must pass: return code 0000 with a null or empty queue_number,
                    // for example, is reported as ErrorResponse with the server's code and
                    // message.
                    if (returnCode == "0000" && !queueNumber.isNullOrEmpty()) {
                        // inputType is passed through unchanged so the observer can tell which
                        // input produced the result.
                        connectCheckQueueObservervable.value= StateConnected.Success(apiResponse.body, inputType)
                    } else {
                        connectCheckQueueObservervable.value =
                            StateConnected.ErrorResponse(
                                apiResponse.body.return_code,
                                apiResponse.body.return_message
                            )
                    }

                }
                is ApiErrorResponse -> {
                    // Fail carries no code or message, so no server detail reaches the observer in
                    // this case.
                    connectCheckQueueObservervable.value= StateConnected.Fail()
                }
                is ApiEmptyResponse -> {
                    connectCheckQueueObservervable.value=
                        StateConnected.ErrorResponse(
                            apiResponse.code.toString(),
                            apiResponse.message
                        )
                }
                is ApiTokenInvalid -> {
                    // No LiveData value is set here, so observers keep their previous state while
                    // the HTTP code goes to the event bus.
                    postEventBus(apiResponse.code)
                }
            }
        }

    }
}
