/*
 * Base for view models that send uncaught coroutine failures to a subclass hook and broadcast
 * invalid auth tokens. postEventBus prefixes the message and posts a TokenInvalidException on the
 * default EventBus for any subscriber to receive.
 */
package com.mivovel.self_submit.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.mivovel.self_submit.utils.CoroutineContextProvider
import com.mivovel.self_submit.utils.TokenInvalidException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import org.greenrobot.eventbus.EventBus

abstract class BaseViewModel(application: Application, val contextProvider: CoroutineContextProvider) :
    AndroidViewModel(application) {

    abstract fun coroutineException(coroutineContext: CoroutineContext, throwable: Throwable)

    /**
     * Applies only to coroutines launched with this handler in their context, and each exception
     * that reaches it is passed to coroutineException.
     */
    protected val handler: CoroutineExceptionHandler = object : CoroutineExceptionHandler {
        override val key: CoroutineContext.Key<*> get() = CoroutineExceptionHandler
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            coroutineException(context, exception)
        }
    }

    fun postEventBus(message: String){
        EventBus.getDefault().post(TokenInvalidException("The auth token is invalid: $message"))
    }

}
