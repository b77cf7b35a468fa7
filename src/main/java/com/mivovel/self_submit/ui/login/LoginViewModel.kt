/*
 * Logs a user in and publishes the outcome as LoginState values through observableLogin. The login
 * method sends the request on the IO context, then back on the view-model scope it sorts the
 * wrapped reply into success, error or empty. On a reply with a user token, it saves the session,
 * hospital, station and zone-link fields to SharePrefs and saves the print logo to a file before
 * posting Success. Uncaught exceptions in the coroutine reach the shared handler, which posts
 * Fail.
 */
package com.mivovel.self_submit.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.JsonArray
import com.mivovel.self_submit.ImageFile
import com.mivovel.self_submit.api.ApiEmptyResponse
import com.mivovel.self_submit.api.ApiErrorResponse
import com.mivovel.self_submit.api.ApiResponse
import com.mivovel.self_submit.api.ApiSuccessResponse
import com.mivovel.self_submit.api.URL
import com.mivovel.self_submit.api.model.request.LoginRequest
import com.mivovel.self_submit.api.model.response.LoginResponse
import com.mivovel.self_submit.prefs.Const
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.apiservice.APIService
import com.mivovel.self_submit.service.apiservice.RetrofitBuilder
import com.mivovel.self_submit.utils.CoroutineContextProvider
import com.mivovel.self_submit.utils.DataQueUtils

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class LoginViewModel(private val contextProvider: CoroutineContextProvider,private val service: RetrofitBuilder): ViewModel() {

    /**
     * Only this class writes the state; observers see it read-only through observableLogin.
     */
    private val _observableLogin =  MutableLiveData<LoginState>()
    val observableLogin : LiveData<LoginState>
        get() = _observableLogin

    /**
     * If the exception has no message, toString on the null gives the text "null" as the Fail
     * message.
     */
    private val handler = CoroutineExceptionHandler { _, exception ->
        _observableLogin.value = LoginState.Fail(exception.message.toString())
    }

    /**
     * Each call starts its own coroutine, so overlapping calls may post their results in either
     * order.
     */
    fun login(request: LoginRequest){

        viewModelScope.launch(handler) {
            //wait for response from api
            val response = withContext(contextProvider.IO) {
                // A new Retrofit instance is built on every login from the shared client and
                // URL.baseServer; the scalars converter is added first, so Retrofit tries it
                // before Gson.
                ApiResponse.create(Retrofit.Builder().client(service.client).baseUrl(URL.baseServer)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(APIService::class.java).requestLogin(request))
            }

            //store the login result and publish the state
            when(response) {
                is ApiSuccessResponse -> {
                    val responseData : LoginResponse = response.body
                    // The whole reply is stored even when it carries no token and ends in
                    // ErrorResponse.
                    SharePrefs.loginResponse = responseData
                    when {
                        // A token that is null or "" counts as a rejected login; the reply's
                        // return_code plus ": " and return_message are then posted instead.
                        !responseData.user_token.isNullOrEmpty() -> {
                            SharePrefs.staffID = responseData.staff_id ?: 0
                            SharePrefs.userToken = responseData.user_token ?: ""
                            SharePrefs.logoHospital = responseData.hospital_logo ?: ""
                            // The trimmed print_logo is handed to the file save, while the
                            // untrimmed value is stored in receiptLogoPrint.
                            setImageLogoPrint(responseData.print_logo?.trim() ?: "")
                            SharePrefs.receiptLogoPrint = responseData.print_logo ?: ""
                            SharePrefs.hospitalName = responseData.hospital_name ?: ""
                            SharePrefs.receiptAmount = responseData.receipt_amount ?: 0
                            // The station list goes to DataQueUtils only when present; a missing
                            // list is stored as an empty JsonArray.
                            responseData.station_list?.let { DataQueUtils.stationListOnline(it) }
                            SharePrefs.stationList = responseData.station_list ?: JsonArray()
                            SharePrefs.userName = responseData.user_name ?: ""
                            // The zone link is stored under the key for the selected server; any
                            // value other than SIT or UAT uses the production key.
                            when (SharePrefs.server) {
                                Const.SIT -> {
                                    // Only an empty zone_links_api falls back to zone_links; for
                                    // example, "" stores zone_links, while any other value is
                                    // stored itself.
                                    if (responseData.zone_links_api != "") {
                                        SharePrefs.zoneLinkSIT = responseData.zone_links_api
                                    } else if (responseData.zone_links_api == "") {
                                        SharePrefs.zoneLinkSIT = responseData.zone_links
                                    }
                                }
                                Const.UAT -> {
                                    if (responseData.zone_links_api != "") {
                                        SharePrefs.zoneLinkUAT = responseData.zone_links_api
                                    } else if (responseData.zone_links_api == "") {
                                        SharePrefs.zoneLinkUAT = responseData.zone_links
                                    }
                                }
                                else -> {
                                    if (responseData.zone_links_api != "") {
                                        SharePrefs.zoneLinkProduction = responseData.zone_links_api
                                    } else if (responseData.zone_links_api == "") {
                                        SharePrefs.zoneLinkProduction = responseData.zone_links
                                    }
                                }
                            }
                            // Success is posted only after every preference above has been
                            // written, so observers can read them at once.
                            _observableLogin.value = LoginState.Success(responseData, request)
                        }
                        else -> _observableLogin.value = LoginState.ErrorResponse(responseData.return_code+": ", responseData.return_message)
                    }
                }
                is ApiErrorResponse -> {
                    // An error reply keeps its own message.
                    _observableLogin.value = LoginState.Fail(response.errorMessage)
                }
                is ApiEmptyResponse -> {
                    // An empty reply has no message, so its toString text is posted.
                    _observableLogin.value = LoginState.Fail(response.toString())
                }
            }
        }

    }

    /**
     * The folder is made before the image is saved into it.
     */
    private fun setImageLogoPrint(urlLogoPrint: String) {
        val imageFile = ImageFile()
        imageFile.makeFolder()
        imageFile.saveImage(urlLogoPrint)
    }
}
