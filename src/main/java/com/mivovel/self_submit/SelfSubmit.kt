package com.mivovel.self_submit

import android.app.Activity
import android.app.Application
import com.mivovel.self_submit.service.apiservice.appModule
import com.mivovel.self_submit.service.apiservice.clientNetworkModule
import com.mivovel.self_submit.service.apiservice.repoModule
import com.orhanobut.hawk.Hawk
import com.polidea.rxandroidble2.RxBleClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import timber.log.Timber

class SelfSubmit : Application() {

    companion object {
        lateinit var instance: SelfSubmit
        lateinit var rxBleClient: RxBleClient
    }

    /**
     * The activities created and not yet destroyed, in creation order.
     */
    private val activities = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        instance = this
        Hawk.init(this).build()
        if (Timber.treeCount() == 0) {
            Timber.plant(Timber.DebugTree())
        }
        rxBleClient = RxBleClient.create(this)
        // Koin is global while an Application may be created again in the same process (tests).
        stopKoin()
        startKoin {
            androidContext(this@SelfSubmit)
            modules(appModule, clientNetworkModule, repoModule)
        }
    }

    fun doForCreate(activity: Activity) {
        activities.add(activity)
    }

    fun doForFinish(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every live activity, e.g. before logging in again.
     */
    fun clearActivity() {
        activities.toList().forEach { it.finish() }
        activities.clear()
    }
}
