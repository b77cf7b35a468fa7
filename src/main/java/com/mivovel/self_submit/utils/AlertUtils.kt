/*
 * Shows a one-button alert dialog with the given message, labelled from the language file held in
 * SharePrefs, and restyles that button after showing. alertDialogPositive can be dismissed freely;
 * alertDialogNegative cannot be cancelled and uses a negative button.
 */
package com.mivovel.self_submit.utils

import android.content.Context
import android.util.TypedValue
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs

fun alertDialogPositive(context:Context, message:String) {
    val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(SharePrefs.languageFile.alert_none_data.txt_alert_ok) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create()
    dialog.show()
    // The button is looked up only after show(), because the dialog builds its buttons when shown.
    val positive: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
    positive.isAllCaps = false
    // getDimension already returns pixels, so the PX unit avoids scaling the size a second time.
    positive.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen._14sdp))
}

fun alertDialogNegative(context:Context, message:String) {
    val dialog = AlertDialog.Builder(context)
            .setMessage(message).setCancelable(false)
            .setNegativeButton(SharePrefs.languageFile.alert_none_data.txt_alert_ok) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }.create()
    dialog.show()
    val negative: Button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
    negative.isAllCaps = false
    negative.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen._14sdp))
}
