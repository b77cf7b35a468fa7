/*
 * Dialog fragment where the user types a server name, which is upper-cased and passed to
 * observableServer; submitting does not close the dialog, so the caller decides what follows.
 * onCreateDialog caches the Dialog in mDialog, and on each later call it wires the cached dialog
 * again through viewDialogServer, which also clears the input. onStart sizes it to full width and
 * content height. Close clears the field and dismisses, and onDismiss forwards to
 * observableDismiss.
 */
package com.mivovel.self_submit.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.mivovel.self_submit.R
import com.thekhaeng.pushdownanim.PushDownAnim
import com.thekhaeng.pushdownanim.PushDownAnim.MODE_SCALE
import java.util.Locale

class SelectServerDialog(
    private val selectServer: String? = null
) : DialogFragment() {

    private var mDialog: Dialog? = null
    var observableDismiss: (() -> Unit)? = null
    var observableServer : ((server: String) -> Unit)? = null
    var observableConfirm : (() -> Unit)? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // The first call builds the dialog; the else branch reuses it but re-runs
        // viewDialogServer, resetting the listeners and clearing the text each time.
        if (mDialog == null) {
            mDialog = Dialog(context!!, R.style.Dialog).apply {
                window?.decorView?.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        )
                setContentView(R.layout.dialog_select_server)
                setCanceledOnTouchOutside(false)
                window?.setGravity(Gravity.CENTER)
                window?.decorView?.let { viewDialogServer(it) }
            }

        } else {
            mDialog?.apply {
                setCanceledOnTouchOutside(false)
                window?.setGravity(Gravity.CENTER)
                window?.decorView?.let { viewDialogServer(it) }
            }
        }
        return mDialog!!
    }

    /**
     * Applied on every start: full width, content height, centred, with the dialog animation.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes?.windowAnimations = R.style.DialogFragmentAnim
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    private fun viewDialogServer(view: View) {
        PushDownAnim.setPushDownAnimTo(
            view.findViewById(R.id.buttonSubmit),
            view.findViewById(R.id.btnClose)
        ).setScale(MODE_SCALE, 0.87f)

        // The field starts empty each time the views are wired.
        view.findViewById<EditText>(R.id.tvInputServer)
            .setText("")

        view.findViewById<Button>(R.id.buttonSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Locale.ROOT keeps the result independent of the device language, e.g. "dev1"
                // becomes "DEV1"; an empty field still sends "".
                observableServer?.invoke(
                    view.findViewById<EditText>(R.id.tvInputServer).text.toString().uppercase(
                        Locale.ROOT)
                )
            }
        })

        view.findViewById<Button>(R.id.btnClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clears the text before dismissing so the cached dialog opens empty next time.
                view.findViewById<EditText>(R.id.tvInputServer)
                    .setText("")
                dismiss()
            }
        })

    }

    /**
     * Called for every dismissal, including the close button.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        observableDismiss?.invoke()
    }

}
