package com.mivovel.self_submit.service

import android.content.Context
import android.content.Intent
import com.mivovel.self_submit.service.printerservice.bixolon.PrinterService

/**
 * Starts the Bixolon PrinterService, which takes PrinterWrapper jobs from EventBus.
 */
fun startPrinterService(context: Context) {
    context.startService(Intent(context, PrinterService::class.java))
}

fun stopPrinterService(context: Context) {
    context.stopService(Intent(context, PrinterService::class.java))
}
