/*
 * Registers the app's Koin dependencies: two app-wide singletons, plus view models that resolve
 * only inside their own scope. The `get()` arguments are filled from whatever type each
 * constructor expects.
 */
package com.mivovel.self_submit.service.apiservice

import com.mivovel.self_submit.ui.login.LoggedInLifecycle
import com.mivovel.self_submit.ui.login.LoginViewModel
import com.mivovel.self_submit.ui.main.HomeViewModel
import com.mivovel.self_submit.ui.scanqueuue.CheckDataActivity
import com.mivovel.self_submit.ui.scanqueue.InputDataQueueViewModel
import com.mivovel.self_submit.utils.CoroutineContextProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

val appModule = module {
    // A single shared instance, created on first request.
    single { LoggedInLifecycle(get()) }

    single { CoroutineContextProvider() }

    // LoginViewModel resolves only from a scope created with this qualifier.
    scope(named("LOGIN_SCOPE")) {
        viewModel { LoginViewModel(get(), get()) }
    }

    scope(named("HOME_SCOPE")) {
        viewModel { HomeViewModel(androidApplication(), get(), get()) }
    }

    // Scope keyed by the CheckDataActivity type rather than a name.
    scope<CheckDataActivity> {
        viewModel { InputDataQueueViewModel(androidApplication(), get(), get()) }
    }
}
