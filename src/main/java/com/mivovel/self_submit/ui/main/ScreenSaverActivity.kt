/*
 * Shows a full-screen view that plays the bundled screen_saver.mp4 asset and closes itself when
 * the screenSaver view is tapped. onCreate hides the system bars and connects to a printer service
 * chosen from the saved printer name. It then mirrors printer and network status into
 * toolBarScreenSaver through the BaseActivity callbacks. The player is set up in onStart and
 * released in onPause and onStop, but only above API 23.
 */
package com.mivovel.self_submit.ui.main

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.google.android.exoplayer2.util.Util
import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.printerservice.sunmi.ServiceConnectionAIDL
import com.mivovel.self_submit.service.startPrinterService
import com.mivovel.self_submit.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_screen_saver.*

class ScreenSaverActivity : BaseActivity() {

    companion object{
        const val STREAM_URL = "asset:///screen_saver.mp4"
    }

    override fun statusConnected(networkConnected: Boolean) {
        toolBarScreenSaver.statusNetWork(networkConnected)
        // Clears any long-press handler on the toolbar's printer label each time network status is
        // reported.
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
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_screen_saver)
        hideNavigation()

        val printername = SharePrefs.printerName

        // The comparison is case-sensitive against the upper-cased name, so only an exact
        // upper-case match starts the service from startPrinterService; any other saved name goes
        // to the AIDL service instead.
        if (printername == "bixolon".toUpperCase()){
            startPrinterService(this)
        }else{
            // The callback reports whether the printer connected and updates the toolbar status
            // directly.
            ServiceConnectionAIDL.getInstance().initSunmiK1PrinterService(this) { result ->
                toolBarScreenSaver.setStatusPrinter(result)
            }
        }

        screenSaver.setOnClickListener {
            finish()
        }

    }

    override fun onStart() {
        super.onStart()
        // Only above API 23 (M) is the player set up here; on older versions this activity never
        // calls initializePlayer itself.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer(STREAM_URL, playerView, true)
        }
    }

    override fun onPause() {
        super.onPause()
        // releasePlayer runs here and again in onStop when the activity leaves the screen.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    private fun hideNavigation() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // IMMERSIVE_STICKY lets a swipe show the bars briefly; they hide again on their own
        // without these flags being set again.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    // Arms a long press that asks before logging out (BaseActivity.armLogout).
    fun logout(view: View) {
        armLogout(view)
    }
}
