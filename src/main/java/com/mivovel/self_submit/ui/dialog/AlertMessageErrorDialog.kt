/*
 * Message dialog that shows a title and either a confirm button or, when there is no button text,
 * closes itself after a delay. The dialog is built once in onCreateDialog and then reused.
 * findView sets up the view from textButton and showButtonClose, so both must be set before the
 * dialog is created. Callers attach observableConfirm to hear confirm taps and observableDismiss
 * to hear every dismissal.
 */
package com.mivovel.self_submit.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import com.mivovel.self_submit.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AlertMessageErrorDialog(private val title: CharSequence = "", private var textButton : String? = null) : DialogFragment() {

    /**
     * Cached so that repeated onCreateDialog calls return the same Dialog without rebuilding its
     * content.
     */
    private var mDialog: Dialog? = null
    var observableConfirm: (() -> Unit)? = null
    var observableDismiss : (() -> Unit)? = null
    /**
     * Read only when textButton is null; true skips the three-second auto-dismiss.
     */
    var showButtonClose = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (mDialog == null) {
            mDialog = Dialog(context!!, R.style.Dialog)
            mDialog?.apply {
                window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

                setContentView(R.layout.dialog_alert_error)
                setCanceledOnTouchOutside(false)
                window?.apply {
                    setGravity(Gravity.CENTER)
                }
                window?.decorView?.apply {
                    findView(this)
                }
            }

        }
        return mDialog!!
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes?.windowAnimations = R.style.DialogFragmentAnim
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    private fun findView(view: View) {
        if (textButton == null){
            view.findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
            if (!showButtonClose){
                // whenResumed holds the dismiss until the fragment is resumed, so a dialog that is
                // in the background at three seconds closes once it returns; destroying the
                // lifecycle cancels the wait.
                lifecycleScope.launch {
                    delay(3000)
                    whenResumed { this@AlertMessageErrorDialog.dismiss() }
                }
            }
        }else {
            view.findViewById<Button>(R.id.buttonConfirm).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.buttonConfirm).text = textButton
            // observableConfirm runs before dismiss, and onDismiss then calls observableDismiss,
            // so a confirm tap fires both callbacks in that order.
            view.findViewById<Button>(R.id.buttonConfirm).setOnClickListener{
                observableConfirm?.invoke()
                this.dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tvTitle).text = title
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        observableDismiss?.invoke()
    }


}
