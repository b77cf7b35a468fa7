/*
 * Holds the current login status so it can be read now, observed as a stream or updated by anyone.
 */
package com.mivovel.self_submit.ui.login

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

class LoginStatusRepository {

    /**
     * Starts as LOGGED_IN, so observers see a logged-in status until an update says otherwise.
     */
    private val authStatusProcessor: BehaviorProcessor<AuthStatus> =
            BehaviorProcessor.createDefault(AuthStatus.LOGGED_IN)

    fun getAuthStatus(): AuthStatus {
        // Falls back to LOGGED_OUT if the processor holds no value.
        return authStatusProcessor.value ?: AuthStatus.LOGGED_OUT
    }

    fun observeAuthStatus(): Flowable<AuthStatus> {
        return authStatusProcessor
    }

    fun updateAuthStatus(authStatus: AuthStatus) {
        authStatusProcessor.onNext(authStatus)
    }
}
