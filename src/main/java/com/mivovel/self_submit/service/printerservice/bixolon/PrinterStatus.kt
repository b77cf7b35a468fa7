/*
 * Defines the states the printer manager reports: connection changes, typed events, JavaPOS
 * errors, two exception wrappers and Unknown. PrinterService handles the first three explicitly.
 */
package com.mivovel.self_submit.service.printerservice.bixolon

sealed class PrinterStatus {
    class PrinterConnected(val isConnect: Boolean) : PrinterStatus()
    data class PrinterEvent(val eventType: PrinterEventType) : PrinterStatus()
    class Error(val error: jpos.events.ErrorEvent) : PrinterStatus()
    class WarningEvent(val warning: javax.xml.transform.TransformerException) : PrinterStatus()
    class FatalError(val fatalError: javax.xml.transform.TransformerException) : PrinterStatus()
    object Unknown : PrinterStatus()
}
