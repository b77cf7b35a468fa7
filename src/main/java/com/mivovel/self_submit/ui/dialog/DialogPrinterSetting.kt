/*
 * Lets the user pick a printer from the printer_name string array and saves the choice in
 * SharePrefs. onCreate builds the layout, routes the three buttons to onClick and fills the
 * picker. showDialog must be used to show it, because it sets the texts only after show. Each
 * picker change is saved at once, so confirm and close only decide what the caller is told.
 */
package com.mivovel.self_submit.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView

import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs
import com.thekhaeng.pushdownanim.PushDownAnim

class DialogPrinterSetting(context: Context, private val listener: (String) -> Unit) :
    Dialog(context), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custom_dialog_setting_printer)
        window!!.decorView.setBackgroundResource(android.R.color.transparent)
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // With cancel turned off, back presses and outside touches do nothing, so close and
        // confirm are the only ways the dialog dismisses itself.
        setCancelable(false)

        // All three clickable views shrink to 77% of their size while pressed.
        PushDownAnim.setPushDownAnimTo(
            findViewById<Button>(R.id.btnConfirm),
            findViewById<ImageView>(R.id.imageClose),
            findViewById<Button>(R.id.btnInfo)
        )
            .setScale(PushDownAnim.MODE_SCALE, 0.77f)
        findViewById<ImageView>(R.id.imageClose).setOnClickListener(this)
        findViewById<Button>(R.id.btnConfirm).setOnClickListener(this)
        findViewById<Button>(R.id.btnInfo).setOnClickListener(this)

        // The same array drives both the preselection and the change listener, so a picker index
        // always maps to data[index].
        val data = context.resources.getStringArray(R.array.printer_name)

        // Preselect the saved printer (last matching entry wins)
        var itemPosition: Int = 0
        // If no entry matches the saved name, itemPosition stays 0 and the first printer is shown;
        // with three names and the saved one at index 2, the picker opens on index 2.
        data.onEachIndexed { index, s ->
            if (s == SharePrefs.printerName) {
                itemPosition = index
            }
        }

        findViewById<NumberPicker>(R.id.printerNamePicker).minValue = 0
        findViewById<NumberPicker>(R.id.printerNamePicker).maxValue = data.size - 1
        findViewById<NumberPicker>(R.id.printerNamePicker).displayedValues = data
        // Wrapping lets scrolling past the last name come back to index 0.
        findViewById<NumberPicker>(R.id.printerNamePicker).wrapSelectorWheel = true
        findViewById<NumberPicker>(R.id.printerNamePicker).value = itemPosition
        findViewById<NumberPicker>(R.id.printerNamePicker).setOnValueChangedListener { picker, oldVal, newVal ->
            if (data[newVal] != SharePrefs.printerName) {
                SharePrefs.printerName = data[newVal]
            }
        }

    }

    fun showDialog(listener: () -> Unit) {
        // Texts are read from resources again on every show, once show has built the layout.
        super.show()
        setText()
    }

    private fun setText() {
        findViewById<TextView>(R.id.titleSetting).text =
            context.getText(R.string.title_setting_printer)
        findViewById<TextView>(R.id.txtLeft1).text = context.getText(R.string.txt_printers)
        findViewById<TextView>(R.id.txtPrint).text = context.getText(R.string.txt_bixolon)
        findViewById<TextView>(R.id.txtTitleModelPrinter).text = context.getText(R.string.txt_model)
        findViewById<Button>(R.id.btnConfirm).text = context.getText(R.string.txt_confirm)

    }

    /**
     * Each branch compares the clicked view with a fresh lookup of the same id in this layout.
     */
    override fun onClick(view: View) {
        when (view) {
            findViewById<ImageView>(R.id.imageClose) -> {
                dismiss()
            }
            findViewById<Button>(R.id.btnConfirm) -> {
                listener("")
                dismiss()
            }
            findViewById<Button>(R.id.btnInfo) -> {
                // Info reports "checkInfo" and leaves the dialog open.
                listener("checkInfo")
            }
        }
    }


}
