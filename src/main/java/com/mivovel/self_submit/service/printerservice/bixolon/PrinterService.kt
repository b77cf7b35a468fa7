/*
 * Runs an Android service that owns a PrinterManager and bridges it to EventBus. On creation it
 * gathers the addresses of bonded Bluetooth devices and builds the manager with the printer model
 * stored in SharePrefs. It then connects, reposts every reported status onto EventBus, and mirrors
 * connection changes into SharePrefs. Print requests arrive as PrinterWrapper events and go
 * straight to the manager. On destruction it unregisters, disconnects, clears the stored
 * connection flag and cancels its job.
 */
package com.mivovel.self_submit.service.printerservice.bixolon

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder

import com.mivovel.self_submit.prefs.SharePrefs

import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.CoroutineContext
import kotlin.properties.Delegates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class PrinterService : Service(), CoroutineScope {

    private val job = Job()
    /**
     * Coroutines in this scope run on the main thread, and all of them end when job is cancelled
     * in onDestroy.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    /**
     * Assigned in onCreate; any read before that throws IllegalStateException.
     */
    private var printerManager by Delegates.notNull<PrinterManager>()

    private val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    /**
     * The value -1 means nothing has been recorded yet, so the first PrinterConnected report
     * always writes SharePrefs. After that, 1 or 0 holds the last value written.
     */
    private var lastStatusConnected = -1
    private var printerName: String = ""

    override fun onCreate() {
        super.onCreate()
        Timber.d("PrinterService: onCreate")
        EventBus.getDefault().register(this)

        if (!this.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            this.stopSelf()
        }

        // If there is no adapter or no bonded set, a single-element fallback set is used.
        val macAddress = bluetoothAdapter?.let {
            it.bondedDevices?.map { device -> device.address }?.toHashSet()
        } ?: run {
            hashSetOf("")
        }

        this.printerName = SharePrefs.printerModel


        printerManager = PrinterManager(baseContext, this, this.printerName)
        printerManager.setMutableAddress(macAddress.toList())
        printerManager.connect()

        printerManager.setObservableStatusPrinter { state ->
            EventBus.getDefault().post(state)
            when (state) {
                is PrinterStatus.PrinterConnected -> {
                    // Example: with lastStatusConnected at 1, a report with isConnect false yields
                    // 0, which differs, so SharePrefs is updated; a second false report writes
                    // nothing.
                    val newConnect = if (state.isConnect) 1 else 0
                    if (lastStatusConnected != newConnect) {
                        SharePrefs.printerConnected = state.isConnect
                        lastStatusConnected = newConnect
                    }
                }
                is PrinterStatus.PrinterEvent -> {
                    Timber.i("PrinterStatus: $state")
                }
                is PrinterStatus.Error -> {
                    Timber.e("PrinterStatus: error code ${state.error.errorCode}")
                }
                else -> {
                    Timber.i("PrinterStatus: Unknown")
                }
            }
        }
    }

    /**
     * Runs on the posting thread, the EventBus default, and passes the whole job list to the
     * manager in one call.
     */
    @Subscribe
    fun observablePrintModel(wrapper: PrinterWrapper) {
        printerManager.printModel(wrapper.prints)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        stopServiceO()
        printerManager.disconnect()
        SharePrefs.printerConnected = false
        job.cancel()
    }

    /**
     * On API 26 and above it removes the foreground state and its notification; below that it
     * calls stopSelf.
     */
    private fun stopServiceO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        } else {
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the process is killed, the system does not recreate the service until something
        // starts it again.
        return START_NOT_STICKY
    }
}
