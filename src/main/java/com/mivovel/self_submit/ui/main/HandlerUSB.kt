package com.mivovel.self_submit.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.widget.Toast

import java.lang.ref.WeakReference

/**
 * Holds the activity weakly so a queued message does not keep it alive. Message 0 forwards the
 * text as a broadcast; 1 and 2 show a toast. Once the activity is gone, messages are dropped.
 */
class HandlerUSB(activity: Activity) : Handler() {
    private val mActivity: WeakReference<Activity> = WeakReference(activity)

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                val strInfo = msg.obj.toString()
                mActivity.get()?.sendBroadcast(Intent("RESULT_MESSAGE_SERIAL_PORT").apply {
                    putExtra("resultMessage", strInfo)
                })
            }
            1 -> mActivity.get()?.let { Toast.makeText(it, "CTS_CHANGE", Toast.LENGTH_LONG).show() }
            2 -> mActivity.get()?.let { Toast.makeText(it, "DSR_CHANGE", Toast.LENGTH_LONG).show() }
        }
    }
}
