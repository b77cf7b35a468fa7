/*
 * Runs the queue-scan check for a reference number and language and publishes the outcome as a
 * StateConnected value on homeLiveData. requestDataCheckQueue makes the call on the IO context,
 * then maps each ApiResponse kind to Success, ErrorResponse or Fail back on the main side, while
 * coroutineException turns thrown I/O failures into Fail. All published states go through the
 * single homeObservervable, so each new result replaces the one before it.
 */
package com.mivovel.self_submit.ui.main

import android.app.Application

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

import java.io.IOException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import timber.log.Timber

class HomeViewModel(
        application: Application,
        contextProvider: CoroutineContextProvider,
        private val service:RetrofitBuilder

) : BaseViewModel(application, contextProvider) {

    /**
     * Only this class writes the state; homeLiveData exposes the same object read-only, so
     * observers always see the latest value set by any branch below.
     */
    private val homeObservervable: MutableLiveData<StateConnected<CheckQueueScanResponse>> = MutableLiveData()
    val homeLiveData :LiveData<StateConnected<CheckQueueScanResponse>> get() = homeObservervable

    /**
     * An I/O failure (no host, refused, timed out) reaches observers as Fail; any other throwable
     * is just logged.
     */
    override fun coroutineException(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.i(throwable)
        when (throwable) {
            is IOException -> {
                homeObservervable.value = StateConnected.Fail()
            }
        }
    }

    fun requestDataCheckQueue(refNo: String, lang: String,inputType:String) {
        // If anything inside throws, none of the branches of the when below run, and the exception
        // goes to handler instead.
        viewModelScope.launch(handler) {
            // The request runs on the IO context; the result comes back on viewModelScope's main
            // dispatcher, where setting LiveData.value directly is allowed.
            val result = withContext(contextProvider.IO) {

                val apiInterface = service.client.let {

                     // A new Retrofit service is built on every call; converters are tried in the
                     // order added, so scalars handles plain-string types before Gson sees them.
                     Retrofit.Builder()
                                    .client(it)
                                    .baseUrl(URL.baseServer)
                                    .addConverterFactory(ScalarsConverterFactory.create())
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build()
                                    .create(APIService::class.java)

                }

                // The token is read from prefs at call time, so a token saved after this ViewModel
                // was created is still used.
                val userToken = SharePrefs.userToken
                val data = CheckQueueScanRequest(refNo, lang)

                ApiResponse.create(apiInterface.requestCheckQueueScan(userToken,data))
            }

            when (result) {
                is ApiSuccessResponse -> {
                    // Only "0000" counts as success, and inputType rides along with the body. Any
                    // other code, "9999" included, reaches observers as ErrorResponse carrying the
                    // server's own code and message, e.g. code "1234" with its message text.
                    when (result.body.return_code) {
                        "0000" -> {
                            homeObservervable.value = StateConnected.Success(result.body,inputType)
                        }
                        "9999" -> {
                            homeObservervable.value = StateConnected.ErrorResponse(result.body.return_code, result.body.return_message)
                        }
                        else-> homeObservervable.value = StateConnected.ErrorResponse(result.body.return_code, result.body.return_message)
                    }
                }
                is ApiErrorResponse -> {
                    homeObservervable.value = StateConnected.Fail()
                }
                is ApiEmptyResponse -> {
                    // The HTTP status becomes the error code as text, e.g. 204 becomes "204".
                    homeObservervable.value = StateConnected.ErrorResponse(result.code.toString(), result.message)
                }

                is ApiTokenInvalid ->{
                    // Observers get Fail first; the server message then goes out through
                    // postEventBus.
                    homeObservervable.value = StateConnected.Fail()
                    postEventBus(result.message)

                }
            }
        }
    }
}
