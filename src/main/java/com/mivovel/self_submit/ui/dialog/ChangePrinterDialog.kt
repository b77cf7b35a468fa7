/*
 * Presents a full-width, centered choice between two printers, highlights the one currently
 * stored, and reports the tapped choice to the caller through callBackClick before dismissing.
 * onCreateDialog builds and caches the Dialog, and setView styles the buttons and wires their
 * clicks. onStart then sizes the window and sets its animation once the dialog window exists.
 */
package com.mivovel.self_submit.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs
import com.thekhaeng.pushdownanim.PushDownAnim

class ChangePrinterDialog(
        private val callBackClick: (String) -> Unit = {}
) : DialogFragment() {

    // Cached so that repeated onCreateDialog calls on the same fragment instance return the
    // already configured dialog instead of rebuilding its views and listeners.
    private var mDialog: Dialog? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        super.onCreateDialog(savedInstanceState)
        if (mDialog == null) {
            // context!! throws if the fragment is not attached when the dialog is created.
            mDialog = Dialog(context!!, R.style.Dialog)
            mDialog!!.window?.decorView?.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY


            with(mDialog!!)
            {
                setContentView(R.layout.dialog_select_printer)
                setCancelable(false)
                window?.setGravity(Gravity.CENTER)

                // The decor view is used as the lookup root, so setView finds the buttons from the
                // layout that was just set.
                window?.decorView?.let {
                    setView(it)
                }

            }
            return mDialog!!
        } else {
            return mDialog!!
        }

    }

    private fun setView(view: View): View {

        PushDownAnim.setPushDownAnimTo(
                view.findViewById<Button>(R.id.btnCloseDialog),
                view.findViewById(R.id.tvPrinterNameBixolon),
                view.findViewById(R.id.tvPrinterNameSunmi)
        ).setScale(PushDownAnim.MODE_SCALE, 0.87F)

        view.findViewById<TextView>(R.id.tvTitleDialog).text =
                "เลือกเครื่องพิมพ์"

        view.findViewById<Button>(R.id.tvPrinterNameBixolon).text =
                "Bixolon"

        view.findViewById<Button>(R.id.tvPrinterNameSunmi).text =
                "Sunmi"


        // Both sides are uppercased, so "Bixolon" and "BIXOLON" both highlight the Bixolon button;
        // any other value, including an empty name, highlights Sunmi.
        if (SharePrefs.printerName.toUpperCase() == "bixolon".toUpperCase()) {
            view.findViewById<Button>(R.id.tvPrinterNameBixolon).apply {
                setBackgroundResource(R.drawable.bg_input_stoke_green)
                setTextColor(ContextCompat.getColor(this.context, R.color.colorWhite))
            }
            view.findViewById<Button>(R.id.tvPrinterNameSunmi).apply {
                setBackgroundResource(R.drawable.bg_input_stoke_gray)
                setTextColor(ContextCompat.getColor(this.context, R.color.colorGrayX11))
            }
        } else {
            view.findViewById<Button>(R.id.tvPrinterNameBixolon).apply {
                setBackgroundResource(R.drawable.bg_input_stoke_gray)
                setTextColor(ContextCompat.getColor(this.context, R.color.colorGrayX11))
            }
            view.findViewById<Button>(R.id.tvPrinterNameSunmi).apply {
                setBackgroundResource(R.drawable.bg_input_stoke_green)
                setTextColor(ContextCompat.getColor(this.context, R.color.colorWhite))
            }
        }

        view.findViewById<Button>(R.id.btnCloseDialog).setOnClickListener {
            dismiss()
        }

        // The callback runs before dismiss, so the caller receives the choice while the dialog is
        // still showing.
        view.findViewById<Button>(R.id.tvPrinterNameBixolon).setOnClickListener {
            callBackClick.invoke("Bixolon")
            dismiss()
        }

        view.findViewById<Button>(R.id.tvPrinterNameSunmi).setOnClickListener {
            callBackClick.invoke("Sunmi")
            dismiss()
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.apply {
            attributes?.windowAnimations = R.style.DialogFragmentAnim
            // Width fills the screen and height wraps the content, replacing whatever size the
            // dialog style gives.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
    }

}
