/*
 * A full-screen kiosk screen where the user picks an ID type, switches language or goes back. Each
 * ID button opens CheckDataActivity with a type key. A one-shot Rx timer closes the screen after
 * 60 seconds; it starts in onCreate, restarts in onResume and is disposed in onStop. The printer
 * service is chosen in onCreate from SharePrefs.printerName. UsbService starts in onStart and
 * stops in onStop and onDestroy, and the labels come from SharePrefs.languageFile.
 */
package com.mivovel.self_submit.ui.scanqueuue

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import com.google.android.exoplayer2.util.Util
import com.mivovel.self_submit.prefs.Const
import com.orhanobut.hawk.Hawk
import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.UsbService
import com.mivovel.self_submit.service.printerservice.sunmi.ServiceConnectionAIDL
import com.mivovel.self_submit.service.startPrinterService
import com.mivovel.self_submit.ui.BaseActivity
import com.mivovel.self_submit.ui.login.LoginActivity
import com.thekhaeng.pushdownanim.PushDownAnim
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_input_data.*
import java.util.concurrent.TimeUnit

class InputDataQueueActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the pending inactivity timer; runScreenSaver disposes the previous one before
     * assigning a new one, so this field tracks at most one timer.
     */
    private var disposable: Disposable? = null

    /**
     * Posted to handlerScreenSaver when the timer fires, so the activity finishes on the main
     * thread.
     */
    val screenSaverRunnable: () -> Unit = { finish() }
    var handlerScreenSaver = Handler()

    /**
     * Inactivity timeout in milliseconds: 60000 ms is 60 seconds.
     */
    private val DELAY: Long = 60000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Whenever the system bars become visible again, they are hidden again straight away,
        // keeping the screen immersive.
        window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                hideSystemUI()
            }
        }
        setContentView(R.layout.activity_input_data)
        setView()
        runScreenSaver()

        //init printer
        if (SharePrefs.printerName == "bixolon".toUpperCase()) {
            startPrinterService(this)
        } else {
            //init printer
            ServiceConnectionAIDL.getInstance().initSunmiK1PrinterService(this) { isStatusPrinter ->
                toolBarTypeData.setStatusPrinter(isStatusPrinter)
            }
        }

    }

    /**
     * Called through BaseActivity with the network state; it only forwards the value to the
     * toolbar indicator.
     */
    override fun statusConnected(networkConnected: Boolean) {
        toolBarTypeData.statusNetWork(networkConnected)
    }

    override fun setStatusPrinter(printerConnected: Boolean) {
        toolBarTypeData.setStatusPrinter(printerConnected)
    }

    /**
     * Gives five views a press-down scale of 0.87 and wires them all to onClick. It then sets
     * their first texts from the current language file.
     */
    private fun setView() {
        PushDownAnim.setPushDownAnimTo(
            btnCitizenID,
            btnHN,
            btnPassport,
            txtLang,
            btnBack
        )
            .setScale(PushDownAnim.MODE_SCALE, 0.87f)

        btnCitizenID.setOnClickListener(this)
        btnHN.setOnClickListener(this)
        btnPassport.setOnClickListener(this)
        txtLang.setOnClickListener(this)

        txtTitle.text = SharePrefs.languageFile.input_data_page.txt_topic
        btnHN.text = SharePrefs.languageFile.input_data_page.txt_hn
        btnCitizenID.text = SharePrefs.languageFile.input_data_page.txt_citizen
        btnPassport.text = SharePrefs.languageFile.input_data_page.txt_passport
        txtLang.text = SharePrefs.langName

        btnBack.text = SharePrefs.languageFile.input_data_page.txt_back_to_main
        btnBack.setOnClickListener(this)

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        val decorView = window.decorView
        // The flags are applied only on API 24 (N) and above; on older versions this method
        // changes nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar

    }

    /**
     * Emits once after DELAY on a new thread and is observed on the main thread. Calling it again
     * restarts the full 60 seconds, because the old timer is disposed first.
     */
    private fun runScreenSaver() {
        disposable?.dispose()
        disposable = Observable.timer(DELAY, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Removing before posting keeps at most one finish request queued when the timer
                // fires again.
                handlerScreenSaver.removeCallbacks(screenSaverRunnable)
                handlerScreenSaver.post(screenSaverRunnable)

                // hide soft keyboard
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden using the window token of the inputPage view.
                imm.hideSoftInputFromWindow(inputPage.windowToken, 0)

            }
    }

    override fun onResume() {
        super.onResume()
        window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                hideSystemUI()
            }
        }
        // Restarts the countdown, so the 60 seconds are counted from each resume. setText then
        // re-applies labels in case the language changed while another screen was on top.
        runScreenSaver()
        setText()

    }

    override fun onPause() {
        super.onPause()
        // Release is limited to SDK above M (API 23), the same condition onStart uses to create
        // the player.
        if (Util.SDK_INT > Build.VERSION_CODES.M)
            releasePlayer()
    }

    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer("", soundSelectLanguage, false)
        }

        // Starts UsbService with usbConnection; onStop and onDestroy stop it with a plain Intent.
        startService(UsbService::class.java, usbConnection, null)
    }

    override fun onStop() {
        super.onStop()
        // Disposing here stops the timer from finishing the activity while it is in the
        // background; onResume starts a fresh one.
        disposable?.dispose()
        handlerScreenSaver.removeCallbacks(screenSaverRunnable)
        if (Util.SDK_INT > Build.VERSION_CODES.M)
            releasePlayer()
        stopService(Intent(this, UsbService::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        handlerScreenSaver.removeCallbacks(screenSaverRunnable)
        if (Util.SDK_INT > Build.VERSION_CODES.M)
            releasePlayer()
        stopService(Intent(this, UsbService::class.java))
    }

    override fun reloadFromNetwork() {

    }

    /**
     * Only registers a long-click listener on the given view; the dialog appears on a later long
     * press. The listener returns false, so the long click is not reported as consumed.
     */
    fun logout(view: View) {
        view.setOnLongClickListener {
            val logoutMessage =
                String.format(getString(R.string.txt_logout), SharePrefs.userName)
            val builder = AlertDialog.Builder(this)

            builder.setMessage(logoutMessage)
            builder.setPositiveButton(getString(R.string.txt_no), null)
            // "Yes" is placed on the negative button and "No" on the positive one, which has no
            // action. Confirming clears the stored params, token and cache, and resets the server
            // to Const.PRD. It also cancels a queued finish, then opens LoginActivity with
            // CLEAR_TOP and SINGLE_TOP before closing this screen.
            builder.setNegativeButton(getString(R.string.txt_yes)) { dialog, which ->
                SharePrefs.deleteParam()
                Hawk.delete("PREF_USER_TOKEN")
                SharePrefs.clearCacheFile()
                SharePrefs.server = Const.PRD
                SharePrefs.flavor = "V "

                handlerScreenSaver.removeCallbacks(screenSaverRunnable)

                startActivity(
                    Intent(this, LoginActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )

                finish()

            }
            builder.setIcon(R.drawable.ic_warning)
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
            // The buttons can be read only after show(), since the dialog creates them then. Both
            // captions keep their original case.
            val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE) as Button
            positiveButton?.isAllCaps = false
            val nagativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE) as Button
            nagativeButton?.isAllCaps = false
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request REQUESTCODE_DATACARD closes this screen, whatever the resultCode.
        if (requestCode == Const.REQUESTCODE_DATACARD) {
            finish()
        }
    }

    /**
     * Each ID button passes its own key: "CITIZEN_ID", "HN" or "PASSPOST". The language popup
     * calls setText once a choice is made, so the labels refresh without recreating the activity.
     */
    override fun onClick(v: View?) {
        when (v) {
            btnCitizenID -> {
                CheckDataActivity.open(this@InputDataQueueActivity, "CITIZEN_ID")
            }
            btnHN -> {
                CheckDataActivity.open(this@InputDataQueueActivity, "HN")
            }
            btnPassport -> {
                CheckDataActivity.open(this@InputDataQueueActivity, "PASSPOST")
            }
            txtLang -> {
                showLangPopUp("ALERT_SCAN_INPUT", soundSelectLanguage) {
                    setText()
                }
            }

            btnBack -> {
                finish()
            }
        }
    }

    /**
     * Repeats the text assignments from setView without touching the listeners, so it is safe to
     * call each time the language changes.
     */
    private fun setText() {
        txtTitle.text = SharePrefs.languageFile.input_data_page.txt_topic
        btnHN.text = SharePrefs.languageFile.input_data_page.txt_hn
        btnCitizenID.text = SharePrefs.languageFile.input_data_page.txt_citizen
        btnPassport.text = SharePrefs.languageFile.input_data_page.txt_passport
        btnBack.text = SharePrefs.languageFile.input_data_page.txt_back_to_main
        txtLang.text = SharePrefs.langName
    }
}
