/*
 * Applies a settings string of comma-separated key:value pairs to SharePrefs, converting each
 * value to the type its property needs. Each entry is split at its first colon, matched by exact
 * key and written at once, so a later entry with the same key overwrites an earlier one. An
 * unmatched entry shows a long toast with the pairs parsed so far.
 */
package com.mivovel.self_submit.prefs

import android.content.Context

import com.mivovel.self_submit.converter.UtilConvert
import com.mivovel.self_submit.utils.toastLong

object Parameter {

    fun setParam(param: String, context: Context){
        if (param.isNotEmpty() && param.isNotBlank()){

            // Entries are not trimmed, so in "a:1, print_user:true" the second key is "
            // print_user" with a leading space and matches no branch.
            val params = param.split(',')

            val hash = HashMap<String,String>()

            for (i in params){
                val index = i.indexOf(":")

                var key = ""
                var value = ""

                // Only an entry whose colon is past position 0 gets a key: "print_amount:2" gives
                // print_amount and 2, while "abc" (index -1) or ":x" (index 0) keeps the empty key
                // and falls to the else branch.
                if (index > 0){
                   key = i.substringBefore(":")
                   // substringAfter splits at the first colon, so "bottom_text:a:b" keeps the
                   // value "a:b".
                   value = i.substringAfter(":")

                   hash[key] = value
                }

                when(key){
                    "receipt_show_name" -> {
                        SharePrefs.receiptShowName = UtilConvert.convertStringToBoolean(value)
                    }
                    "receipt_show_room" -> {
                        SharePrefs.receiptShowRoom = value
                    }
                    "queq_logo" -> {
                        SharePrefs.queqLogo = value
                    }
                    "receipt_wait_queue" -> {
                        SharePrefs.receiptWaitQueue = UtilConvert.convertStringToBoolean(value)
                    }
                    "print_amount" -> {
                        SharePrefs.printAmount = UtilConvert.convertStringToInt(value)
                    }
                    "bottom_img" -> {
                        SharePrefs.adsImage = value
                    }
                    "bottom_text" -> {
                        SharePrefs.adsText = value
                    }
                    "receipt_comment_line2" -> {
                        SharePrefs.receiptCommentLine2 = value
                    }
                    "receipt_comment_line1" -> {
                        SharePrefs.receiptCommentLine1 = value
                    }
                    "print_ref_no" -> {
                        SharePrefs.printRefNo = value
                    }
                    "print_user" -> {
                        SharePrefs.receiptShowUserName = UtilConvert.convertStringToBoolean(value)
                    }
                    "print_barcode" -> {
                        SharePrefs.printBarcode = UtilConvert.convertStringToBoolean(value)
                    }
                    "receipt_style" -> {
                        SharePrefs.receiptStyle = value
                    }
                    "receipt_show_qrcode" -> {
                        SharePrefs.receiptShowQRCode = UtilConvert.convertStringToBoolean(value)
                    }
                    "receipt_show_citizen_id" -> {
                        SharePrefs.receiptShowCitizenID = UtilConvert.convertStringToBoolean(value)
                    }
                    "receipt_show_department" -> {
                        SharePrefs.receiptShowDepartment = UtilConvert.convertStringToBoolean(value)
                    }

                    else -> {
                        // This runs once per bad or unknown entry, so several toasts can stack;
                        // the map shown holds only pairs read up to here, including the current
                        // one when it had a colon.
                        toastLong(context, "your don't set parameter or error\n $hash")
                    }
                }



            }
        }
    }


}
