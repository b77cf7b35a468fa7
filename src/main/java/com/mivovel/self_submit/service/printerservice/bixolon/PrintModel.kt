/*
 * Defines the print jobs the printer service accepts: either a parameterless printer check, or a
 * receipt bundling queue and EDC responses, HN, time, date, logo strings and a logo bitmap.
 */
package com.mivovel.self_submit.service.printerservice.bixolon

import android.graphics.Bitmap

import com.mivovel.self_submit.api.model.EDCResponse
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse

sealed class PrintModel{
    object CheckInfoPrinter : PrintModel()
    class PrintReceipt(
        val dataQ: CheckQueueScanResponse,
        val dataEDC: EDCResponse,
        val logoHospital : String,
        val hnNumber : String,
        val time : String,
        val date : String,
        val logoQQ : Bitmap,
        val logoADS : String
    ) : PrintModel()

}
