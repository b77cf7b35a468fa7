package com.mivovel.self_submit.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.DialogFragment
import com.mivovel.self_submit.R

/**
 * A spinner shown while the app waits for the server or a device.
 */
class LoadingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireContext(), R.style.Dialog).apply {
            setContentView(R.layout.dialog_loading)
            setCanceledOnTouchOutside(false)
            window?.setGravity(Gravity.CENTER)
        }
}
