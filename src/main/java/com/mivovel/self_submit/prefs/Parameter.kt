package com.mivovel.self_submit.prefs

import android.content.Context

import com.mivovel.self_submit.converter.UtilConvert
import com.mivovel.self_submit.utils.toastLong

/**
 * Applies a comma-separated "key:value" string to the receipt and print settings.
 */
object Parameter {

    fun setParam(param: String, context: Context){
        // A blank string changes no setting.
        if (param.isNotEmpty() && param.isNotBlank()){

            // Values cannot contain commas, because a comma always starts a new entry.
            val params = param.split(',')

            val hash = HashMap<String,String>()

            for (i in params){
                val d = i.split(':')

                val index = i.indexOf(":")

                var key = ""
                var value = ""

                // An entry with no colon, or one that starts with a colon, leaves the key empty
                // and falls through to the error toast.
                if (index > 0){
                   key = i.substringBefore(":")
                   value = i.substringAfter(":")

                   hash[key] = value
                }

                // Keys are matched exactly and are not trimmed, so " print_user:true" reaches the
                // else branch. When a key repeats, its last value wins.
                when(key){
                    "receipt_show_name" -> {
                        SharePrefs.setReceiptShowName(UtilConvert.convertStringToBoolean(value))
                    }
                    "receipt_show_room" -> {
                        SharePrefs.setReceiptShowRoom(value)
                    }
                    "queq_logo" -> {
                        SharePrefs.setQueqLogo(value)
                    }
                    "receipt_wait_queue" -> {
                        SharePrefs.setReceiptWaitQueue(UtilConvert.convertStringToBoolean(value))
                    }
                    "print_amount" -> {
                        SharePrefs.setPrintAmount(UtilConvert.convertStringToInt(value))
                    }
                    "bottom_img" -> {
                        SharePrefs.setAdsImage(value)
                    }
                    "bottom_text" -> {
                        SharePrefs.setAdsText(value)
                    }
                    "receipt_comment_line2" -> {
                        SharePrefs.setReceiptCommentLine2(value)
                    }
                    "receipt_comment_line1" -> {
                        SharePrefs.setReceiptCommentLine1(value)
                    }
                    "print_ref_no" -> {
                        SharePrefs.setPrintRefNo(value)
                    }
                    "print_user" -> {
                        SharePrefs.setPrintUser(UtilConvert.convertStringToBoolean(value))
                    }
                    "print_barcode" -> {
                        SharePrefs.setPrintBarcode(UtilConvert.convertStringToBoolean(value))
                    }
                    "receipt_style" -> {
                        SharePrefs.setReceiptStyle(value)
                    }
                    "receipt_show_qrcode" -> {
                        SharePrefs.setReceiptShowQRCode(UtilConvert.convertStringToBoolean(value))
                    }
                    "receipt_show_citizen_id" -> {
                        SharePrefs.setReceiptShowCitizenID(UtilConvert.convertStringToBoolean(value))
                    }
                    "receipt_show_department" -> {
                        SharePrefs.setReceiptShowDepartment(UtilConvert.convertStringToBoolean(value))
                    }

                    else -> {
                        // One toast is shown for each unknown entry, listing only the pairs parsed
                        // so far.
                        context.toastLong("your don't set parameter or error\n $hash")
                    }
                }



            }
        }
    }


}
