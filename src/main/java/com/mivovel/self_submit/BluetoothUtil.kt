package com.mivovel.self_submit

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter

object BluetoothUtil {

    /**
     * Switches the Bluetooth adapter on when it is off; does nothing on a device without one.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun startBluetooth() {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        if (!adapter.isEnabled) {
            adapter.enable()
        }
    }
}
