/*
 * Turns the login status stream into a Scarlet lifecycle. Anything bound to it runs while the
 * status is logged in.
 */
package com.mivovel.self_submit.ui.login

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.lifecycle.LifecycleRegistry

/**
 * Lifecycle calls are delegated to the registry, and the init block sets the registry's state.
 */
class LoggedInLifecycle private constructor(
    authStatusRepository: LoginStatusRepository,
    private val lifecycleRegistry: LifecycleRegistry
) : Lifecycle by lifecycleRegistry {

    constructor(
        authStatusRepository: LoginStatusRepository
    ) : this(
            authStatusRepository, LifecycleRegistry()
    )

    init {
        // The lifecycle is started while logged in and stopped once logged out.
        authStatusRepository.observeAuthStatus()
                .map { authStatus ->
                    when (authStatus) {
                        AuthStatus.LOGGED_IN -> Lifecycle.State.Started
                        AuthStatus.LOGGED_OUT -> Lifecycle.State.Stopped.WithReason()
                    }
                }
                .subscribe(lifecycleRegistry)
    }
}
