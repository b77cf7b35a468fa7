package com.mivovel.self_submit.service

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder

import androidx.core.content.ContextCompat

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.usbserial.UsbSerialInterface

import timber.log.Timber

/**
 * Talks to the EDC card reader on USB serial. The activity binds it, gives it a Handler, writes
 * request frames through write(), and gets every reply back as message 0 holding the reply text.
 * The com.felhr.usbservice.* broadcasts tell the activity how the device stands.
 */
class UsbService : Service() {

    companion object {
        const val ACTION_USB_PERMISSION_GRANTED = "com.felhr.usbservice.USB_PERMISSION_GRANTED"
        const val ACTION_USB_PERMISSION_NOT_GRANTED = "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED"
        const val ACTION_NO_USB = "com.felhr.usbservice.NO_USB"
        const val ACTION_USB_DISCONNECTED = "com.felhr.usbservice.USB_DISCONNECTED"
        const val ACTION_USB_NOT_SUPPORTED = "com.felhr.usbservice.USB_NOT_SUPPORTED"
        const val ACTION_USB_DEVICE_NOT_WORKING = "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING"
        private const val ACTION_USB_PERMISSION = "com.mivovel.self_submit.USB_PERMISSION"
        private const val BAUD_RATE = 9600

        /**
         * True from onCreate to onDestroy, so BaseActivity.startService starts the service once and
         * only binds it afterwards.
         */
        var SERVICE_CONNECTED = false
    }

    inner class UsbBinder : Binder() {
        val service: UsbService
            get() = this@UsbService
    }

    private val binder = UsbBinder()
    private val usbManager by lazy { getSystemService(Context.USB_SERVICE) as UsbManager }
    private var device: UsbDevice? = null
    private var serialPort: UsbSerialDevice? = null
    private var handler: Handler? = null

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_USB_PERMISSION -> {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        device?.let { openSerialPort(it) }
                    } else {
                        sendBroadcast(Intent(ACTION_USB_PERMISSION_NOT_GRANTED))
                    }
                }
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    if (serialPort == null) findSerialPortDevice()
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    closeSerialPort()
                    sendBroadcast(Intent(ACTION_USB_DISCONNECTED))
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        SERVICE_CONNECTED = true
        val filter = IntentFilter(ACTION_USB_PERMISSION).apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        ContextCompat.registerReceiver(this, usbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        findSerialPortDevice()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(usbReceiver)
        closeSerialPort()
        SERVICE_CONNECTED = false
    }

    fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    /**
     * Sends a frame to the reader; dropped while no port is open.
     */
    fun write(bytes: ByteArray) {
        serialPort?.write(bytes)
    }

    /**
     * Takes the first attached device the serial library can drive, and opens it at once when the
     * app already holds the permission, else asks for it.
     */
    private fun findSerialPortDevice() {
        val devices = usbManager.deviceList.values
        val found = devices.firstOrNull { UsbSerialDevice.isSupported(it) }
        device = found
        when {
            devices.isEmpty() -> sendBroadcast(Intent(ACTION_NO_USB))
            found == null -> sendBroadcast(Intent(ACTION_USB_NOT_SUPPORTED))
            usbManager.hasPermission(found) -> openSerialPort(found)
            else -> {
                // Mutable, so the system can add the grant result; explicit, as Android 14 wants.
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
                val permission = Intent(ACTION_USB_PERMISSION).setPackage(packageName)
                usbManager.requestPermission(found, PendingIntent.getBroadcast(this, 0, permission, flags))
            }
        }
    }

    private fun openSerialPort(usbDevice: UsbDevice) {
        sendBroadcast(Intent(ACTION_USB_PERMISSION_GRANTED))
        val port = UsbSerialDevice.createUsbSerialDevice(usbDevice, usbManager.openDevice(usbDevice))
        if (port == null || !port.open()) {
            Timber.e("UsbService: cannot open ${usbDevice.deviceName}")
            sendBroadcast(Intent(ACTION_USB_DEVICE_NOT_WORKING))
            return
        }
        port.setBaudRate(BAUD_RATE)
        port.setDataBits(UsbSerialInterface.DATA_BITS_8)
        port.setStopBits(UsbSerialInterface.STOP_BITS_1)
        port.setParity(UsbSerialInterface.PARITY_NONE)
        port.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF)
        port.read(UsbSerialInterface.UsbReadCallback { data ->
            handler?.obtainMessage(0, String(data))?.sendToTarget()
        })
        serialPort = port
    }

    private fun closeSerialPort() {
        serialPort?.close()
        serialPort = null
    }
}
