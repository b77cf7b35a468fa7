/*
 * Runs the home page. It starts the chosen printer service, keeps asking the USB card reader for a
 * card while the page is started, and sends a card's citizen ID to HomeViewModel. A success opens
 * DataCardQueueActivity with the server's answer and the card; an error or failure shows
 * ScanInputDialog and starts asking again once that dialog closes. Polling and the reply receiver
 * run from onStart to onStop, and the screen-saver timer runs from onResume to onPause. The Koin
 * scope that holds the view model is closed when the activity is destroyed.
 */
package com.mivovel.self_submit.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.mivovel.self_submit.R
import com.mivovel.self_submit.api.model.EDCResponse
import com.mivovel.self_submit.prefs.Const
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.UsbService
import com.mivovel.self_submit.service.printerservice.sunmi.ServiceConnectionAIDL
import com.mivovel.self_submit.service.startPrinterService
import com.mivovel.self_submit.ui.BaseActivity
import com.mivovel.self_submit.ui.cardqueue.DataCardQueueActivity
import com.mivovel.self_submit.ui.dialog.ScanInputDialog
import com.mivovel.self_submit.ui.scanqueuue.InputDataQueueActivity
import com.mivovel.self_submit.utils.StateConnected
import com.mivovel.self_submit.utils.readEdcReply
import com.thekhaeng.pushdownanim.PushDownAnim
import com.thekhaeng.pushdownanim.PushDownAnim.MODE_SCALE


import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.scope.viewModel
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The main page: a patient inserts an ID card, which the reader is asked about every few seconds,
 * or goes on to type a number. 60 s without a touch opens the screen saver.
 */
class HomeActivity : BaseActivity() {

    companion object {
        const val HOME_SCOPE = "HOME_SCOPE"
        private const val EDC_POLL_MILLIS = 3000L
    }

    /**
     * With the fixed id HOME_SCOPE, every HomeActivity shares one scope until a destroy closes it.
     * The qualifier must match appModule's scope name for HomeViewModel to resolve.
     */
    private val homeScope: Scope = getKoin().getOrCreateScope(HOME_SCOPE, named(HOME_SCOPE))
    private val homeViewModel: HomeViewModel by homeScope.viewModel(owner = { ViewModelOwner.from(this) })

    /**
     * The card of the reply whose citizen ID was sent; handed to the ticket screen on success.
     */
    private var edcResponse = EDCResponse()
    private var screenSaverJob: Job? = null
    private var edcPollJob: Job? = null

    /**
     * Nothing on this page is reloaded when the network comes back.
     */
    override fun reloadFromNetwork() = Unit

    override fun statusConnected(networkConnected: Boolean) {
        toolBarHome.statusNetWork(networkConnected)
    }

    override fun setStatusPrinter(printerConnected: Boolean) {
        toolBarHome.setStatusPrinter(printerConnected)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_home)
        // Only the exact name "BIXOLON" starts the Bixolon PrinterService. Any other value,
        // including the default "SUNMI", binds the Sunmi service, whose callback updates the
        // toolbar's printer status.
        if (SharePrefs.printerName == "BIXOLON") {
            startPrinterService(this)
        } else {
            ServiceConnectionAIDL.getInstance().initSunmiK1PrinterService(this) {
                toolBarHome.setStatusPrinter(it)
            }
        }
        // Because the scope is closed on destroy, the next HomeActivity creates a fresh one.
        lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) homeScope.close() })

        PushDownAnim.setPushDownAnimTo(btnInputData, txtLang).setScale(MODE_SCALE, 0.87f)
        btnInputData.setOnClickListener {
            startActivity(Intent(this, InputDataQueueActivity::class.java))
        }
        txtLang.setOnClickListener {
            // setText runs after a language is picked, so the new texts show here at once.
            showLangPopUp("ALERT_SCAN_INPUT", soundHome) { setText() }
        }

        homeViewModel.homeLiveData.observe(this, Observer {
            when (it) {
                is StateConnected.Success -> {
                    val intent = Intent(this, DataCardQueueActivity::class.java)
                    intent.putExtra(Const.ARG_DATA_SCAN_QUEUE, it.value)
                    intent.putExtra(Const.ARG_DATA_EDC, edcResponse)
                    intent.putExtra(Const.FLAG, "resultEDC")
                    startActivity(intent)
                }
                is StateConnected.ErrorResponse, is StateConnected.Fail -> {
                    // The reader is asked again once the dialog is gone, if this page still shows.
                    ScanInputDialog {
                        // This check matters because the dialog can close after onStop, when
                        // polling has to stay stopped.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) pollCardReader()
                    }.show(supportFragmentManager, "SCAN_INPUT_DIALOG")
                }
            }
        })
    }

    private fun setText() {
        val page = SharePrefs.languageFile.main_page
        txtTopic.text = page.txt_topic_main
        txtInsertIdCard.text = page.txt_insert_id_card
        txtSeparator.text = page.txt_separator
        btnInputData.text = page.txt_btn_input_data
        txtLang.text = SharePrefs.langName
    }

    /**
     * A reply with a citizen ID stops the asking and goes to the server; other replies (no card,
     * "ND") change nothing.
     */
    private val resultSerialPort: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val result = intent.getStringExtra("resultMessage")
            // A fresh EDCResponse is used for each reply, so a reply that fails to parse never
            // touches the stored edcResponse.
            val card = EDCResponse()
            if (result.isNullOrEmpty() || !readEdcReply(result, card) || card.citizenID.isEmpty()) return
            // Polling stops before the request so the reader is not asked again while the server
            // answers. The result dialog or the next onStart starts it again.
            edcPollJob?.cancel()
            edcResponse = card
            homeViewModel.requestDataCheckQueue(card.citizenID, SharePrefs.langCode, "resultEDC")
        }
    }

    private fun pollCardReader() {
        // Any running loop is cancelled first, so only one loop runs even when both onStart and
        // the dialog start polling.
        edcPollJob?.cancel()
        // The loop waits 3000 ms before each ask, so the first request goes out 3 s after start.
        // It ends with lifecycleScope or when edcPollJob is cancelled.
        edcPollJob = lifecycleScope.launch {
            while (true) {
                delay(EDC_POLL_MILLIS)
                requestEDC()
            }
        }
    }

    private fun runScreenSaver() {
        screenSaverJob?.cancel()
        screenSaverJob = lifecycleScope.launch {
            // Each call cancels the previous timer, so the screen saver opens only after this many
            // seconds without a touch.
            delay(Const.AUTO_SHOW_SCREEN_SAVER_SECONDS * 1000L)
            startActivity(Intent(this@HomeActivity, ScreenSaverActivity::class.java))
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        runScreenSaver()
    }

    override fun onStart() {
        super.onStart()
        // The receiver is not exported, so only this app's broadcasts can deliver reader replies.
        ContextCompat.registerReceiver(
            this,
            resultSerialPort,
            IntentFilter(Const.RESULT_MESSAGE_SERIAL_PORT),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        connectUSB()
        startService(UsbService::class.java, usbConnection, null)
        pollCardReader()
    }

    override fun onResume() {
        super.onResume()
        // Texts are set again on each return, so a language chosen on another screen shows here.
        setText()
        runScreenSaver()
    }

    override fun onPause() {
        super.onPause()
        // Stopping the timer on pause keeps the screen saver from opening over another page;
        // onResume starts it again.
        screenSaverJob?.cancel()
    }

    override fun onStop() {
        edcPollJob?.cancel()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so both receivers must have been registered since the last onStop.
        unregisterReceiver(mUsbReceiver)
        unregisterReceiver(resultSerialPort)
        super.onStop()
        stopService(Intent(this, UsbService::class.java))
    }

    // Arms a long press that asks before logging out, as on the other screens.
    fun logout(view: View) {
        armLogout(view)
    }
}
