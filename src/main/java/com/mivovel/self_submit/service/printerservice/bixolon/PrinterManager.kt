package com.mivovel.self_submit.service.printerservice.bixolon

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.bixolon.printer.BixolonPrinter
import com.mivovel.self_submit.BixolonPrinterApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Drives the Bixolon printer through BixolonPrinterApi for PrinterService: connects to the bonded
 * addresses in turn until one answers, reports the SDK's connection state to the observer, and
 * prints the jobs it is given.
 */
class PrinterManager(
    private val context: Context,
    private val scope: CoroutineScope,
    private val printerName: String
) {
    private val printerApi = BixolonPrinterApi(context)
    private var addresses: List<String> = emptyList()
    private var addressIndex = 0
    private var connecting = false
    private var observer: ((PrinterStatus) -> Unit)? = null

    /**
     * The SDK reports to this handler: what 1 is a state change, arg1 2 connected, 0 not connected.
     * A failed attempt moves on to the next address; each is tried once.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == BixolonPrinter.MESSAGE_STATE_CHANGE && (msg.arg1 == BixolonPrinter.STATE_CONNECTED || msg.arg1 == BixolonPrinter.STATE_NONE)) {
            val connected = msg.arg1 == BixolonPrinter.STATE_CONNECTED
            observer?.invoke(PrinterStatus.PrinterConnected(connected))
            if (connecting && !connected && ++addressIndex < addresses.size) {
                connectCurrent()
            } else {
                connecting = false
            }
        }
        false
    }

    fun setMutableAddress(addresses: List<String>) {
        this.addresses = addresses.filter { it.isNotEmpty() }
    }

    fun connect() {
        printerApi.setHandelBixolon(handler)
        addressIndex = 0
        connectCurrent()
    }

    private fun connectCurrent() {
        addresses.getOrNull(addressIndex)?.let {
            Timber.d("PrinterManager: connect $it")
            connecting = true
            printerApi.connect(it)
        }
    }

    fun setObservableStatusPrinter(observer: (PrinterStatus) -> Unit) {
        this.observer = observer
    }

    fun printModel(prints: List<PrintModel>) {
        prints.forEach { print ->
            when (print) {
                is PrintModel.PrintReceipt -> BixolonPrinterApi.printQueue(
                    context,
                    print.dataQ,
                    print.dataQ.qr_url,
                    print.hnNumber,
                    "${print.dataEDC.firstName} ${print.dataEDC.lastName}".trim()
                )
                is PrintModel.CheckInfoPrinter -> scope.launch(Dispatchers.IO) {
                    val address = addresses.getOrNull(addressIndex) ?: ""
                    BixolonPrinterApi.printText("Printer: $printerName\n", 0, 0, 0)
                    BixolonPrinterApi.printText("Address: $address\n\n\n", 0, 0, 0)
                }
            }
        }
    }

    fun disconnect() {
        connecting = false
        printerApi.disconnect()
    }
}
