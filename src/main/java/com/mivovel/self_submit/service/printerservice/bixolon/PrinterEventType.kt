/*
 * Lists the power, cover, paper, online and job-progress states that PrinterStatus.PrinterEvent
 * carries.
 */
package com.mivovel.self_submit.service.printerservice.bixolon

enum class PrinterEventType {
    POWER_ON,
    POWER_OFF,
    COVER_OPEN,
    COVER_OK,
    RECEIPT_PAPER_EMPTY,
    RECEIPT_PAPER_OK,
    RECEIPT_PAPER_NEAR_EMPTY,
    PRINTER_OFF_LINE,
    PRINTER_ON_LINE,
    PRINTER_IDLE,
    PRINTER_PROCESS,
    PRINTER_DONE
}
