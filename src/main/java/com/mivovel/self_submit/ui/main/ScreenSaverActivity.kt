package com.mivovel.self_submit.ui.main

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.google.android.exoplayer2.util.Util
import com.orhanobut.hawk.Hawk
import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.printerservice.sunmi.ServiceConnectionAIDL
import com.mivovel.self_submit.service.startPrinterService
import com.mivovel.self_submit.ui.BaseActivity
import com.mivovel.self_submit.ui.login.LoginActivity

import kotlinx.android.synthetic.main.activity_screen_saver.*

class ScreenSaverActivity : BaseActivity() {

    companion object{
        const val STREAM_URL = "asset:///screen_saver.mp4"
    }

    override fun statusConnected(networkConnected: Boolean) {
        toolBarScreenSaver.statusNetWork(networkConnected)
        toolBarScreenSaver.findViewById<TextView>(R.id.txtPrinter).setOnLongClickListener(null)

    }

    override fun reloadFromNetwork() {

    }

    override fun setStatusPrinter(printerConnected: Boolean) {
        toolBarScreenSaver.setStatusPrinter(printerConnected)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_screen_saver)
        hideNavigation()

        val printername = SharePrefs.printerName

        // The stored name must be upper case to match; any other value falls through to the Sunmi
        // AIDL printer service.
        if (printername == "bixolon".toUpperCase()){
            startPrinterService(this)
        }else{
            ServiceConnectionAIDL.getInstance().initSunmiK1PrinterService(this) { result ->
                toolBarScreenSaver.setStatusPrinter(result)
            }
        }

        // Any tap on the screen saver closes it.
        screenSaver.setOnClickListener {
            finish()
        }

    }

    override fun onStart() {
        super.onStart()
        // Above API 23 the player is created in onStart and released in both onPause and onStop,
        // so releasePlayer must handle being called twice.
        if (Util.SDK_INT > 23) {
            initializePlayer(STREAM_URL, playerView, true)
        }
    }

    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT > 23) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            releasePlayer()
        }
    }

    private fun hideNavigation() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val decorView = window.decorView
        val uiOptions = 5894
        decorView.systemUiVisibility = uiOptions
    }

    // Arms a long press that asks before logging out. Confirming clears stored params, token and
    // cache, resets server and flavor, and returns to LoginActivity.
    fun logout(view: View) {
        view.setOnLongClickListener {

            val message = resources.getString(R.string.txt_logout).format(SharePrefs.userName)

            val alert = AlertDialog.Builder(this)
            alert.setMessage(message)
            // Positive is labelled no and only dismisses; negative, labelled yes, performs the
            // logout.
            alert.setPositiveButton(R.string.txt_no, null)
            alert.setNegativeButton(R.string.txt_yes) { _, _ ->
                SharePrefs.deleteParam()
                Hawk.delete("PREF_USER_TOKEN")
                SharePrefs.clearCacheFile()
                SharePrefs.server = 2
                SharePrefs.flavor = "V "
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                finish()
            }
            alert.setIcon(R.drawable.ic_warning)
            val dialog = alert.create()
            dialog.show()
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false

            // Returns false, so the long press is not reported as consumed.
            return@setOnLongClickListener false
        }

    }
}
