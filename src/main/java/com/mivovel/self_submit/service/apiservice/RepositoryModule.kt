/*
 * Koin module for repositories: one shared LoginStatusRepository, while each request for
 * LoginRepository or HomRepository builds a new instance.
 */
package com.mivovel.self_submit.service.apiservice

import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.ui.login.LoginRepository
import com.mivovel.self_submit.ui.login.LoginStatusRepository
import com.mivovel.self_submit.ui.main.HomRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val repoModule = module {
    single { LoginStatusRepository() }
    factory { LoginRepository(get()) }
    // As a factory, paramRequest runs again each time a HomRepository is created.
    factory { HomRepository(SharePrefs.paramRequest(androidContext()), get()) }
}
