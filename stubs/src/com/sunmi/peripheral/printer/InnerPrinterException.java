package com.sunmi.peripheral.printer;

/** Stand-in for the Sunmi printer library's exception. */
public class InnerPrinterException extends Exception {
}
