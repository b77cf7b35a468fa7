/*
 * Holds the EventBus payload of print jobs that PrinterService forwards to its PrinterManager.
 */
package com.mivovel.self_submit.service.printerservice.bixolon

data class PrinterWrapper(val prints: List<PrintModel>)
