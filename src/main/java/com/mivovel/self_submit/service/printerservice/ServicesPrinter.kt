/*
 * Runs an Android service that owns a Bixolon printer API object and reacts to the status messages
 * that object posts to a Handler. onCreate builds the API object, then the handler, and only then
 * registers the handler with setHandelBixolon, so no status message can reach this code before
 * both exist. Changes in connection state update the printer-connected flag in SharePrefs and send
 * a local "STATUS_PRINT" broadcast, which carries no extras. A lost or failed connection is
 * retried against the first paired address, and a device-set message gathers addresses and may
 * start a connection. startOn is shared between the connected and no-connection branches so the
 * length of each link can be logged.
 */
package com.mivovel.self_submit.service.printerservice

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.mivovel.self_submit.BixolonPrinterApi
import com.mivovel.self_submit.BluetoothUtil
import com.mivovel.self_submit.GlobalVar
import com.mivovel.self_submit.prefs.SharePrefs

import timber.log.Timber

class ServicesPrinter : Service() {

    /**
     * Nullable, but it is assigned in onCreate before the handler is registered, which is why
     * later uses unwrap it with !!.
     */
    private var bixolonPrinterApi: BixolonPrinterApi? = null
    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mHandler: Handler

    /**
     * Epoch millis of the last connected state; it stays 0 until the first connection, so a
     * STATE_NONE before any connection logs the current epoch time as the elapsed value.
     */
    private var	startOn = 0L

    override fun onCreate() {
        super.onCreate()
        // The returned instance is not kept.
        GlobalVar.getInstance(applicationContext)
        Timber.i("on create Service Printer")
        bixolonPrinterApi = BixolonPrinterApi(baseContext)
        // No Looper is passed, so the handler binds to the calling thread's looper; onCreate runs
        // on the main thread, so every status message is handled there.
        mHandler = Handler(Handler.Callback { msg: Message ->
            Timber.i("%smessage status bluetooth: ", msg.toString())
            when(msg.what){
                // connection state changed, new state in arg1
                1 -> {
                    when (msg.arg1) {
                        // no connection
                        0 -> {
                            // For example, connected at 1000 and dropped at 4500 gives 3500 ms.
                            val elapsedMillis = System.currentTimeMillis() - startOn
                            Timber.i("STATE_NONE")
                            Timber.i("OFF %s", elapsedMillis)
                            SharePrefs.setPrinterConnected(false)
                            val localIntent = Intent("STATUS_PRINT")
                            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(localIntent)
                        }
                        // connecting
                        1 -> {
                            Timber.i("STATE_CONNECTING")
                        }
                        // connected
                        2 -> {
                            startOn = System.currentTimeMillis()
                            SharePrefs.setPrinterConnected(true)
                            Timber.i("STATE_CONNECTED")
                            Timber.i("ON %s", startOn)
                            val localIntent = Intent("STATUS_PRINT")
                            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(localIntent)
                        }
                    }
                }
                // device name
                4 -> {
                    Timber.i("${msg.what}: MESSAGE_DEVICE_NAME - ${msg.data.getString("device_name")}")
                }
                // toast message from the printer library
                5 -> {
                    // These branches match the library's toast text exactly, so any change in its
                    // wording makes them skip silently.
                    if (msg.data.getString("toast") == "Requested that Bluetooth be enabled"){
                        Timber.i("Requested that Bluetooth be enabled")
                        BluetoothUtil.startBluetooth()

                    }
                    if (msg.data.getString("toast") == "Device connection was lost"){
                        Timber.i("Device connection was lost")
                        bixolonPrinterApi!!.connect(bixolonPrinterApi!!.pairedPrinters[0])

                    }
                    if (msg.data.getString("toast") == "Unable to connect device"){
                        Timber.i(msg.data.getString("toast"))
                        bixolonPrinterApi!!.connect(bixolonPrinterApi!!.pairedPrinters[0])

                    }
                }
                // no connected device
                10 -> {
                    if (msg.obj == null) {
                        Toast.makeText(applicationContext, "No connected device", Toast.LENGTH_SHORT).show()
                    }
                }
                // bluetooth device set
                7 -> {
                    Timber.d("MESSAGE_BLUETOOTH_DEVICE_SET")
                    if (msg.obj == null) {
                        Timber.d("STATUS_THEREARENT_PAIRED_PRINTERS")
                    } else {

                        if (bixolonPrinterApi != null) {
                            val pairedPrinters = bixolonPrinterApi!!.pairedPrinters
                            // Only the addresses are stored, and an address already in the list is
                            // not added again.
                            for (device in (msg.obj as Set<BluetoothDevice>)) {
                                if(!pairedPrinters.contains(device.address)) {
                                    pairedPrinters.add(device.address)
                                    Timber.d("STATUS PAIRED PRINTERS")
                                }
                                // This check runs after each device; with an empty list and three
                                // new devices, it connects after the first add (size 1) and not
                                // after the later ones (sizes 2 and 3).
                                if(pairedPrinters.size == 1){
                                    bixolonPrinterApi!!.connect(pairedPrinters[0])
                                }

                            }
                        }else{
                            Timber.d("bixolonPrinterApi is null")
                        }
                    }
                }
                // print complete
                8 -> {
                    // The flag is set before the obj check, so it is set whether or not the toast
                    // shows.
                    GlobalVar.setPrintComplete(true)
                    if (msg.obj == null) {
                        Toast.makeText(applicationContext, "No connected device", Toast.LENGTH_SHORT).show()
                    }
                }
                // no connectable device
                12 -> {
                    if (msg.obj == null) {
                        Toast.makeText(applicationContext, "No connectable device", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // Returning false makes the Handler also call its own handleMessage, which a plain
            // Handler leaves empty.
            false
        })
        bixolonPrinterApi!!.setHandelBixolon(mHandler)
    }


    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Timber.d("start flags: %d start Id %d", flags, startId)
        // If the system kills the service, it is not recreated until it is started again.
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
        // Closes the printer link; the scan stops at its next tick.
        bixolonPrinterApi?.disconnect()
    }

    /**
     * Returning null means clients cannot bind, so the service only runs when started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
