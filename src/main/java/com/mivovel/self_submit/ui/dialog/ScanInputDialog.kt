/*
 * Full-screen, immersive dialog fragment that offers two ways forward: return to card scanning or
 * go to manual data entry. onCreateDialog builds the Dialog only once and caches it in mDialog, so
 * viewScanInput, with its click wiring and its 10-second auto-close timer, runs only on that first
 * build. onStart applies the enter/exit animation and full-screen size whenever the fragment
 * starts. Both buttons and the timer end in dismiss, and onDismiss forwards every dismissal to
 * observableDismiss.
 */
package com.mivovel.self_submit.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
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
import com.mivovel.self_submit.ui.main.HomeActivity
import com.mivovel.self_submit.ui.scanqueuue.InputDataQueueActivity
import com.thekhaeng.pushdownanim.PushDownAnim
import com.thekhaeng.pushdownanim.PushDownAnim.MODE_SCALE
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScanInputDialog(
    var observableDismiss: (() -> Unit)? = null
) : DialogFragment() {

    private var mDialog: Dialog? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Later calls return the cached Dialog as it is, without wiring it again.
        if (mDialog == null) {
            mDialog = Dialog(context!!, R.style.Dialog).apply {
                // Hides the status and navigation bars; sticky immersive mode lets a swipe show
                // them briefly before they hide again.
                window?.decorView?.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        )
                window?.decorView?.setBackgroundResource(R.color.alphaColorRaisinBlack)
                setContentView(R.layout.dialog_invavid_data)
                // Only outside touches are blocked here; the dialog stays cancelable.
                setCanceledOnTouchOutside(false)
                window?.setGravity(Gravity.CENTER)
                window?.decorView?.let { viewScanInput(it) }
            }

        }
        return mDialog!!
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the fragment's dialog window exists by then; the window fills the
        // screen in both directions.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogFragmentAnim
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    private fun viewScanInput(view: View) {
        PushDownAnim.setPushDownAnimTo(
            view.findViewById(R.id.btnScan),
            view.findViewById(R.id.btnInputData)
        ).setScale(MODE_SCALE, 0.87f)

        view.findViewById<TextView>(R.id.txtNotFound).text = "ไม่พบข้อมูลของคุณ"
        view.findViewById<TextView>(R.id.txtTitle).text = "กรุณาตรวจสอบความถูกต้องอีกครั้ง"
        view.findViewById<Button>(R.id.btnScan).text = "เสียบบัตรประชาชน"
        view.findViewById<TextView>(R.id.txtOr).text = "หรือ"
        view.findViewById<Button>(R.id.btnInputData).text = "กรอกข้อมูล"

        view.findViewById<Button>(R.id.btnScan).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens HomeActivity only when the host is some other activity; in every case the
                // dialog then closes.
                if (context !is HomeActivity)
                    startActivity(Intent(context, HomeActivity::class.java))
                dismiss()
            }

        })

        view.findViewById<Button>(R.id.btnInputData)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens InputDataQueueActivity only when the host is HomeActivity; from any
                    // other host, this button just closes the dialog.
                    if (context is HomeActivity)
                        startActivity(Intent(context, InputDataQueueActivity::class.java))
                    dismiss()
                }

            })

        // Close the dialog automatically after 10 seconds
        lifecycleScope.launch {
            // This runs in the fragment's lifecycleScope, so the pending dismiss is cancelled if
            // the fragment is destroyed first; it waits until the fragment is resumed.
            delay(10000)
            whenResumed { dismiss() }
        }
    }

    /**
     * Runs for button, timer and any other dismissal, so the callback may be invoked from each of
     * these paths.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        observableDismiss?.invoke()
    }
}
