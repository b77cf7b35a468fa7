/*
 * Shows a non-cancelable printer settings dialog whose labels and model section depend on
 * SharePrefs.printerName, and lets the user pick a printer model from the printer_model string
 * array. onCreate builds the window, wires the three buttons and seeds the NumberPicker with the
 * saved SharePrefs.printerModel; setText fills the labels there and again after each showDialog.
 * Every picker change is written straight to SharePrefs.printerModel, with no confirm step. Button
 * results go to the constructor listener: confirm sends an empty string and dismisses, info sends
 * "checkInfo" and leaves the dialog open, and close dismisses without calling it.
 */
package com.mivovel.self_submit.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs
import com.thekhaeng.pushdownanim.PushDownAnim
import com.thekhaeng.pushdownanim.PushDownAnim.MODE_SCALE

class PrinterSettingDialog(context: Context, private val listener: ((message: String) -> Unit)) : Dialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_printer_setting)
        // Clears the window's default background, so only what the layout itself draws is visible.
        window!!.decorView.setBackgroundResource(android.R.color.transparent)
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Back presses and outside touches do not close the dialog; only the close and confirm
        // buttons dismiss it.
        setCancelable(false)

        PushDownAnim.setPushDownAnimTo(
            findViewById(R.id.btnConfirm),
            findViewById(R.id.imageClose),
            findViewById(R.id.btnInfo)
        )
            .setScale(MODE_SCALE, 0.77f)

        setText()
        findViewById<ImageView>(R.id.imageClose).setOnClickListener(this)
        findViewById<Button>(R.id.btnConfirm).setOnClickListener(this)
        findViewById<Button>(R.id.btnInfo).setOnClickListener(this)


        // Finds the saved model's index in the array; if nothing matches, the position stays 0,
        // and if a name appears twice, the last match wins.
        val printerValue = context.resources.getStringArray(R.array.printer_model)
        var printerPosition = 0
        printerValue.forEachIndexed { index, s ->
            if (s == SharePrefs.printerModel) printerPosition = index
        }
        val np = findViewById<NumberPicker>(R.id.printerNamePicker)
        np.minValue = 0
        // The picker range covers each array entry, e.g. three models give values 0 to 2.
        np.maxValue = printerValue.size - 1
        np.displayedValues = printerValue
        np.wrapSelectorWheel = true
        np.value = printerPosition
        // Saves the new model as soon as the wheel moves, e.g. moving from index 0 to 1 stores
        // printerValue[1]; closing the dialog afterwards keeps that choice.
        findViewById<NumberPicker>(R.id.printerNamePicker).setOnValueChangedListener { picker, oldVal, newVal ->
            if (printerValue[newVal] != SharePrefs.printerModel) {
                SharePrefs.printerModel = printerValue[newVal]
            }
        }
    }

    fun showDialog(listener: (() -> Unit)) {
        // Labels depend on SharePrefs.printerName, so they are rebuilt on every show, once show has
        // built the layout.
        super.show()
        setText()
    }

    private fun setText() {
        findViewById<TextView>(R.id.titleSetting).text = context.getText(R.string.title_setting_printer)
        findViewById<TextView>(R.id.txtLeft1).text = context.getText(R.string.txt_printers)
        // Only an exact "BIXOLON" shows BIXOLON; any other value, including null or an empty
        // string, shows SEIKO.
        findViewById<TextView>(R.id.txtPrint).text = if (SharePrefs.printerName == "BIXOLON") "BIXOLON" else "SEIKO"

        // The model title and picker row are shown only for BIXOLON and removed from the layout
        // (GONE) otherwise.
        when (SharePrefs.printerName == "BIXOLON") {
            true -> {
                findViewById<TextView>(R.id.txtTitleModelPrinter).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layoutChildModel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtTitleModelPrinter).text =
                    context.getText(R.string.txt_model)
            }
            else -> {
                findViewById<RelativeLayout>(R.id.layoutChildModel).visibility = View.GONE
                findViewById<TextView>(R.id.txtTitleModelPrinter).visibility = View.GONE
            }
        }
        findViewById<Button>(R.id.btnConfirm).text = context.getText(R.string.txt_confirm)
    }

    override fun onClick(view: View) {
        // Matches the clicked view by equality against the views looked up again by id.
        when (view) {
            findViewById<ImageView>(R.id.imageClose) -> {
                dismiss()
            }

            findViewById<Button>(R.id.btnConfirm) -> {
                // An empty message tells the listener that the user confirmed.
                listener.invoke("")
                dismiss()
            }

            findViewById<Button>(R.id.btnInfo) -> {
                // The dialog is not dismissed here, so it stays open after the info request.
                listener.invoke("checkInfo")
            }

        }
    }
}
