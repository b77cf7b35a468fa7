/*
 * Lists the three kinds of content that can be printed.
 */
package com.mivovel.self_submit.service.printerservice.bixolon

enum class PrintType {
    IMAGE,QR_CODE,BAR_CODE
}
