/*
 * Shows a message with a single confirm button in a full-screen dialog that a touch outside does
 * not close. The message and button text are fixed at construction; by default they come from the
 * language file as it is at that moment. When pressed, the button runs the listener if one is set,
 * then dismisses the dialog.
 */
package com.mivovel.self_submit.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs

/**
 * A message with one button that closes it. Made with no arguments it asks for the input, in the
 * language file's words.
 */
class AlertMessageDialog(
    private val message: String = SharePrefs.languageFile.alert_none_data.txt_alert_input,
    private val textButton: String = SharePrefs.languageFile.alert_none_data.txt_alert_ok
) : DialogFragment() {

    /**
     * Stays null until setClickConfirm is called; until then the button only closes the dialog.
     */
    private var clickConfirm: (() -> Unit)? = null

    /**
     * Runs when the button is pressed, before the dialog closes.
     */
    fun setClickConfirm(listener: () -> Unit) {
        clickConfirm = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireContext(), R.style.Dialog).apply {
            // Hides the status and navigation bars so that opening the dialog does not bring them
            // back. With sticky immersive mode, a swipe shows them only briefly.
            window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            setContentView(R.layout.dialog_alert_message)
            setCanceledOnTouchOutside(false)
            // The !! throws if dialog_alert_message has no tvMessage or no buttonConfirm.
            findViewById<TextView>(R.id.tvMessage)!!.text = message
            findViewById<Button>(R.id.buttonConfirm)!!.apply {
                text = textButton
                setOnClickListener {
                    clickConfirm?.invoke()
                    this@AlertMessageDialog.dismiss()
                }
            }
        }

    override fun onStart() {
        super.onStart()
        // Sets the window animation, full width, height fitted to the content, and centring on the
        // dialog's window.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogFragmentAnim
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }
}
