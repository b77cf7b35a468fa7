/*
 * Shows a full-screen, immersive alert screen with header and footer texts from the language file.
 * It starts the printer connection chosen by the stored printer name, plays an alert sound, and
 * closes itself after a tap or after 15 seconds. Printer and network status from the base activity
 * are passed on to the toolbar. The sound player is created in onStart and released in onStop
 * under the same SDK check, so the two calls stay paired.
 */
package com.mivovel.self_submit.ui.dialog

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Util
import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.startPrinterService
import com.mivovel.self_submit.service.printerservice.sunmi.ServiceConnectionAIDL
import com.mivovel.self_submit.ui.BaseActivity
import com.mivovel.self_submit.widget.ToolbarLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AlertcitiZenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.apply {
            setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        setContentView(R.layout.activity_alertciti_zen)

        //Start Printer
        if (SharePrefs.printerName == "bixolon".toUpperCase()) {
            startPrinterService(this)
        } else {
            ServiceConnectionAIDL.getInstance()
                .initSunmiK1PrinterService(this) {
                    findViewById<ToolbarLayout>(R.id.toolBarAlertCitizen).setStatusPrinter(it)
                }
        }

        findViewById<TextView>(R.id.txtTitleSuccess).text =
            SharePrefs.languageFile.alert_print_q.txt_print_header

        findViewById<TextView>(R.id.txtFooter).text =
            SharePrefs.languageFile.alert_print_q.txt_print_footer

        findViewById<ConstraintLayout>(R.id.alertCitizen).setOnClickListener {
            finish()
        }

    }

    override fun setStatusPrinter(printerConnected: Boolean) {
        findViewById<ToolbarLayout>(R.id.toolBarAlertCitizen).setStatusPrinter(printerConnected)
    }

    override fun statusConnected(networkConnected: Boolean) {
        findViewById<ToolbarLayout>(R.id.toolBarAlertCitizen).statusNetWork(networkConnected)
    }

    override fun reloadFromNetwork() {
    }

    fun logout(view: View) {
        armLogout(view)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive flags are reapplied each time the window regains focus, not just once when
        // the activity is created.
        if (hasFocus)
            hideSystemUI()
    }

    private fun hideSystemUI() {
        window.decorView.apply {
            systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN or // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    override fun onStart() {
        super.onStart()

        //Timer 15 Second
        lifecycleScope.launch {
            delay(15000L)
            finish()
        }

        //Alert Sound

        if (Util.SDK_INT > Build.VERSION_CODES.M)
            initializePlayer("asset:///sound/woman_alert_citizen.mp3", findViewById<PlayerView>(R.id.soundAlertPrintSuccess), false)
    }

    override fun onStop() {
        super.onStop()

        if (Util.SDK_INT > Build.VERSION_CODES.M)
            releasePlayer()
    }

}
