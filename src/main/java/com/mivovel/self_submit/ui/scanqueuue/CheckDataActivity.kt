/*
 * Runs the kiosk screen where a user enters a citizen ID, HN or passport number and is routed to
 * DataCardQueueActivity. Citizen IDs are checked, framed and written to the USB serial service. HN
 * and passport numbers go to InputDataQueueViewModel first. Serial replies arrive as the
 * RESULT_MESSAGE_SERIAL_PORT broadcast and queue results arrive through the LiveData observer in
 * onCreate. Both handlers share the card fields, dataAPI and edcResponse: the receiver fills the
 * fields, and dataAPI.qr_url decides whether another queue request is needed. An inactivity timer
 * restarted by runScreenSaver closes the screen after DELAY milliseconds.
 */
package com.mivovel.self_submit.ui.scanqueuue

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.android.exoplayer2.util.Util
import com.mivovel.self_submit.R
import com.mivovel.self_submit.api.model.EDCResponse
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse
import com.mivovel.self_submit.converter.UtilConvert
import com.mivovel.self_submit.prefs.Const
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.UsbService
import com.mivovel.self_submit.service.printerservice.sunmi.ServiceConnectionAIDL
import com.mivovel.self_submit.service.startPrinterService
import com.mivovel.self_submit.ui.BaseActivity
import com.mivovel.self_submit.ui.cardqueue.DataCardQueueActivity
import com.mivovel.self_submit.ui.dialog.AlertMessageDialog
import com.mivovel.self_submit.ui.dialog.AlertMessageErrorDialog
import com.mivovel.self_submit.utils.HexData
import com.mivovel.self_submit.utils.StateConnected
import com.mivovel.self_submit.ui.scanqueue.InputDataQueueViewModel
import com.mivovel.self_submit.utils.readEdcReply
import com.mivovel.self_submit.utils.validateThaiID
import com.thekhaeng.pushdownanim.PushDownAnim
import com.thekhaeng.pushdownanim.PushDownAnim.MODE_SCALE

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_input_data_queue.*

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

class CheckDataActivity : BaseActivity(), View.OnClickListener {

    /**
     * Fixed bytes that follow the leading 0x02 in every serial frame and come before the converted
     * input bytes; they count toward the checksum.
     */
    private val firtsData = byteArrayOf(
        0x00,
        0x61,
        0x36,
        0x30,
        0x30,
        0x30,
        0x30,
        0x30,
        0x30,
        0x30,
        0x30,
        0x30,
        0x31,
        0x30,
        0x38,
        0x30,
        0x30,
        0x30,
        0x31,
        0x1c,
        0x54,
        0x31,
        0x00,
        0x13
    )
    /**
     * Fixed bytes appended after the converted input bytes in every serial frame, just before the
     * checksum byte, and also covered by it.
     */
    private val endData = byteArrayOf(
        0x1c,
        0x55,
        0x31,
        0x00,
        0x20,
        0x32,
        0x30,
        0x32,
        0x30,
        0x30,
        0x38,
        0x32,
        0x33,
        0x39,
        0x31,
        0x37,
        0x33,
        0x34,
        0x34,
        0x30,
        0x32,
        0x30,
        0x39,
        0x32,
        0x35,
        0x1c,
        0x03
    )
    /**
     * Set once in onCreate from the TYPE_INPUT extra; because the extra is turned into a string
     * with toString, a missing extra becomes "null" and matches no when branch below.
     */
    private var typeInput: String = ""

    /**
     * Inactivity timeout in milliseconds used by runScreenSaver: 60000 ms closes the screen after
     * one minute without a restart.
     */
    private var DELAY: Long = 60000
    /**
     * Posts screenSaverRunnable on the main thread when the timer fires; onStop and onDestroy
     * remove any pending post.
     */
    private var handlerScreenSaver = Handler()
    /**
     * The current inactivity timer; runScreenSaver disposes it before starting a new one, so only
     * one countdown is active.
     */
    private var disposable: Disposable? = null


    /**
     * Card fields written back by resultSerialPort after readEdcReply succeeds; they seed the next
     * parse and are copied into edcResponse before the card screen opens.
     */
    private var citizenID: String = ""
    private var firstName: String = ""
    private var lastName: String = ""
    private var healthCard: String = ""
    private var idLocation: String = ""
    private var locationName: String = ""
    private var privilegeCode1: String = ""
    private var privilegeName1: String = ""
    private var privilegeCode2: String = ""
    private var privilegeID: String = ""
    private var privilegeName2: String = ""
    /**
     * One instance reused for every launch of the card screen; its fields are overwritten from the
     * card fields just before each launch.
     */
    private val edcResponse = EDCResponse()


    /**
     * Latest successful check-queue response; resultSerialPort reads its qr_url to choose between
     * a further queue request and opening the card screen.
     */
    private var dataAPI = CheckQueueScanResponse()
    //injectFeature
    private val inputDataScope: Scope = getKoin().getOrCreateScope(
        "data_queue_scan",
        TypeQualifier(CheckDataActivity::class)
    )
    /**
     * Created on first use and owned by this activity, so the observer in onCreate and the
     * requests in onClick and the receiver all use the same instance.
     */
    private val inputDataViewModel: InputDataQueueViewModel by lazy {
        inputDataScope.getViewModel<InputDataQueueViewModel>(owner = { ViewModelOwner.from(this) })
    }

    companion object {
        @JvmStatic
        fun open(activity: AppCompatActivity, typeInput: String) {
            val intent = Intent(activity, CheckDataActivity::class.java)
            intent.putExtra(TYPE_INPUT, typeInput)
            // Request code REQUEST_FRAGMENT_INPUT_DATA lets the caller recognise results coming from this screen.
            activity.startActivityForResult(intent, Const.REQUEST_FRAGMENT_INPUT_DATA)
        }
        const val TYPE_INPUT = "TYPE_INPUT"
    }

    override fun reloadFromNetwork(): Unit = Unit

    override fun setStatusPrinter(printerConnected: Boolean) {
        this.toolBarInputData.setStatusPrinter(printerConnected)
    }

    /*Callback Network*/
    override fun statusConnected(networkConnected: Boolean) {
        toolBarInputData.statusNetWork(networkConnected)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fullscreen is set before setContentView, and the listener below hides the bars again
        // whenever the system shows them.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
            .FLAG_FULLSCREEN
        )
        this.window.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                hideSystemUI()
            }
        }
        setContentView(R.layout.activity_input_data_queue)
        //Service Printer
        if (SharePrefs.printerName == "bixolon".toUpperCase()) {
            startPrinterService(this)
        } else {
            ServiceConnectionAIDL.getInstance().initSunmiK1PrinterService(this){
                    printerConnected -> toolBarInputData.setStatusPrinter(printerConnected)
            }
        }
        typeInput = intent?.getSerializableExtra(TYPE_INPUT).toString()

        setView()
        runScreenSaver()

        // Handles every check-queue result; it.inputType is the type string passed to
        // requestDataCheckQueue, so the branch depends on which caller sent the request.
        inputDataViewModel.getCheckQueueObservable().observe(this, Observer {
            when (it) {
                is StateConnected.Success -> {
                    // Stored before branching so that a later serial reply can still see this
                    // response's qr_url.
                    dataAPI = it.value
                    when (it.inputType) {
                        "HN" -> {
                            // This local citizenID shadows the field of the same name; only the
                            // response value is used for the frame.
                            val citizenID = it.value.citizen_id
                            if (!citizenID.isNullOrEmpty()) {
                                // Builds the same frame as checkInputCitizen: 0x02, then
                                // firtsData, the converted ID bytes and endData, then the XOR of
                                // everything after 0x02; the loading dialog stays open until
                                // resultSerialPort handles the reply.
                                val hexInput =
                                    HexData.str2Hex(citizenID)
                                val bytes = UtilConvert.stringTobytes(hexInput)
                                val frameBody = firtsData + bytes + endData
                                val data = byteArrayOf(0x02) + frameBody + checkSum(frameBody)
                                if (usbService != null) {
                                    runScreenSaver()
                                    usbService!!.write(data)
                                } else {
                                    dialogLoading.dismiss()
                                    AlertMessageDialog(
                                        resources.getString(R.string.txt_alert_usb_serial),
                                        resources.getString(R.string.txt_ok)
                                    ).show(supportFragmentManager, "ALERT_MESSAGE")
                                }
                            } else {
                                // With no citizen ID in the response, the card screen opens with
                                // the HN flag and whatever edcResponse already holds.
                                dialogLoading.dismiss()
                                nextDataCardActivity(
                                    it.value,
                                    edcResponse,
                                    DataCardQueueActivity::class.java,
                                    it.inputType
                                )
                            }
                        }
                        "PASSPOST" -> {
                            // Passport lookups skip the serial step and open the card screen with
                            // flag "scan".
                            dialogLoading.dismiss()
                            nextDataCardActivity(
                                dataAPI,
                                edcResponse,
                                DataCardQueueActivity::class.java,
                                "scan"
                            )

                        }
                        else -> {
                            // Reached by "inputData" requests from resultSerialPort; only a
                            // response carrying qr_url closes the loading dialog and moves on,
                            // filling edcResponse from the card fields.
                            val qrUrl = it.value.qr_url
                            if (!qrUrl.isNullOrEmpty()) {
                                dialogLoading.dismiss()
                                edcResponse.citizenID = citizenID
                                edcResponse.firstName = firstName
                                edcResponse.lastName = lastName
                                edcResponse.healthCard = healthCard
                                edcResponse.idLocation = idLocation
                                edcResponse.locationName = locationName
                                edcResponse.privilegeCode1 = privilegeCode1
                                edcResponse.privilegeCode2 = privilegeCode2
                                edcResponse.privilegeName1 = privilegeName1
                                edcResponse.privilegeName2 = privilegeName2

                                // Part of the card state is cleared after being copied, so the
                                // next serial reply does not start from this ID and location.
                                citizenID = ""
                                privilegeName1 = ""
                                privilegeName2 = ""
                                healthCard = ""
                                locationName = ""
                                idLocation = ""
                                nextDataCardActivity(
                                    it.value,
                                    edcResponse,
                                    DataCardQueueActivity::class.java,
                                    it.inputType
                                )

                            }
                        }
                    }

                }
                is StateConnected.Fail -> {
                    // A failed request closes the loading dialog and restarts the timer without
                    // any message.
                    runScreenSaver()
                    dialogLoading.dismiss()
                }
                is StateConnected.ErrorResponse -> {
                    runScreenSaver()
                    // The error text joins code and message, for example returnCode 500 and
                    // message "Error" give "500: Error".
                    var messageError =
                        it.returnCode.toString() + ": " + it.returnMessage
                    val alertMessage = AlertMessageErrorDialog(
                        messageError,
                        "\u00e0\u00b8\u2022\u00e0\u00b8\ufffd\u00e0\u00b8\u00a5\u00e0\u00b8\u2021"
                    )
                    alertMessage.observableConfirm = { alertMessage.dismiss() }
                    alertMessage.show(supportFragmentManager, "ALERT_DIALOG_ERROR")
                    dialogLoading.dismiss()
                }
            }
        })

    }

    /**
     * Chooses topic and hint text from the language file by typeInput; setText repeats the same
     * choice after a language change.
     */
    private fun setView() {

        when (typeInput) {
            "CITIZEN_ID" -> {
                txtTopic.text = SharePrefs.languageFile.input_data_page.txt_topic_citizen
                txtInputQueue.hint =
                    SharePrefs.languageFile.input_data_page.txt_citizen
            }
            "HN" -> {
                txtTopic.text = SharePrefs.languageFile.input_data_page.txt_topic_hn
                txtInputQueue.hint = SharePrefs.languageFile.input_data_page.txt_hn
            }
            "PASSPOST" -> {
                txtTopic.text = SharePrefs.languageFile.input_data_page.txt_topic_passport
                txtInputQueue.hint =
                    SharePrefs.languageFile.input_data_page.txt_input_passport
            }
        }

        //pushAnimation
        PushDownAnim.setPushDownAnimTo(
            backHome,
            btnChangeLang,
            sendData
        ).setScale(MODE_SCALE, 0.87f)

        btnClear.setOnClickListener(this)

        //Header
        backHome.text = SharePrefs.languageFile.input_data_page.txt_back_to_main
        backHome.setOnClickListener(this)

        //lang
        btnChangeLang.text = SharePrefs.langName
        btnChangeLang.setOnClickListener(this)

        //body
        sendData.text = SharePrefs.languageFile.input_data_page.txt_confirm
        sendData.setOnClickListener(this)

        txtInputQueue.setOnEditorActionListener { v, actionId, event ->
            if (event?.action == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_GO) {
                onClick(sendData)
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
            true
        }
        // Each touch on the page restarts the inactivity timer; returning false lets the touch
        // continue to the views below.
        inputPageData.setOnTouchListener { v, event ->
            runScreenSaver()
            false

        }

        //Run ScreenSaver
        inputPageData.setOnTouchListener { v, event ->
            runScreenSaver()
            false
        }
    }

    /**
     * Views are matched by identity against the layout's synthetic properties.
     */
    override fun onClick(v: View) {
        when {
            v === sendData -> {
                when (typeInput) {
                    "CITIZEN_ID" -> {
                        txtTopic.text =
                            SharePrefs.languageFile.input_data_page.txt_topic_citizen
                        checkInputCitizen()
                    }
                    "HN" -> {
                        txtTopic.text =
                            SharePrefs.languageFile.input_data_page.txt_topic_hn
                        if (txtInputQueue.text.toString().isNotEmpty()) {
                            // The "ALERT_SCAN_INPUT" tag is what onStop and resultSerialPort look
                            // up to decide whether the loading dialog is showing.
                            dialogLoading.show(supportFragmentManager, "ALERT_SCAN_INPUT")
                            inputDataViewModel.requestDataCheckQueue(
                                txtInputQueue.text.toString(),
                                SharePrefs.langCode,
                                "HN"
                            )
                        } else {
                            AlertMessageDialog(
                                SharePrefs.languageFile.alert_none_data.txt_alert_input_hn,
                                SharePrefs.languageFile.alert_none_data.txt_alert_ok
                            ).show(
                                supportFragmentManager,
                                "ALERT_MESSAGE"
                            )
                        }
                    }
                    "PASSPOST" -> {
                        txtTopic.text =
                            SharePrefs.languageFile.input_data_page.txt_topic_passport
                        if (txtInputQueue.text.toString().isNotEmpty()) {
                            dialogLoading.show(supportFragmentManager, "ALERT_SCAN_INPUT")
                            inputDataViewModel.requestDataCheckQueue(
                                txtInputQueue.text.toString(),
                                SharePrefs.langCode,
                                "PASSPOST"
                            )
                        } else {
                            AlertMessageDialog(
                                SharePrefs.languageFile.alert_none_data.txt_alert_input_hn,
                                SharePrefs.languageFile.alert_none_data.txt_alert_ok
                            ).show(
                                supportFragmentManager,
                                "ALERT_MESSAGE"
                            )
                        }

                    }
                }
                // set Mode
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            }

            v === backHome -> {
                val inputManager: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden before finish so it does not stay over the previous
                // screen.
                inputManager.hideSoftInputFromWindow(backHome.windowToken, 0)
                finish()
            }

            v === btnClear -> {
                txtInputQueue.text.clear()
            }
            v === btnChangeLang -> {
                // setText runs as the popup's callback, so labels are refreshed only after a
                // language has been chosen.
                showLangPopUp("ALERT_SCAN_INPUT", soundInput) { setText() }
            }
        }
    }

    /**
     * Refreshes button labels and the topic and hint for the current typeInput from the language
     * file now in SharePrefs.
     */
    private fun setText() {
        backHome.text = SharePrefs.languageFile.input_data_page.txt_back_to_main
        sendData.text = SharePrefs.languageFile.input_data_page.txt_confirm

        when (typeInput) {
            "CITIZEN_ID" -> {
                txtTopic.text = SharePrefs.languageFile.input_data_page.txt_topic_citizen
                txtInputQueue.hint =
                    SharePrefs.languageFile.input_data_page.txt_citizen
            }
            "HN" -> {
                txtTopic.text = SharePrefs.languageFile.input_data_page.txt_topic_hn
                txtInputQueue.hint = SharePrefs.languageFile.input_data_page.txt_hn
            }
            "PASSPOST" -> {
                txtTopic.text = SharePrefs.languageFile.input_data_page.txt_topic_passport
                txtInputQueue.hint =
                    SharePrefs.languageFile.input_data_page.txt_input_passport
            }
        }
    }

    /**
     * Sends a typed citizen ID to the serial device without calling the queue API first; the reply
     * is handled by resultSerialPort.
     */
    private fun checkInputCitizen() {
        // Exactly 13 characters are required before validateThaiID runs; a 12- or 14-character
        // entry shows txt_alert_input and restarts the timer.
        if (txtInputQueue.text.toString().length != 13) {
            AlertMessageDialog(
                SharePrefs.languageFile.alert_none_data.txt_alert_input,
                SharePrefs.languageFile.alert_none_data.txt_alert_ok
            ).show(
                supportFragmentManager,
                "ALERT_MESSAGE"
            )
            runScreenSaver()
            return
        }

        if (!validateThaiID(txtInputQueue.text.toString())) {
            AlertMessageDialog(
                SharePrefs.languageFile.alert_none_data.txt_alert_validate_citizen,
                SharePrefs.languageFile.alert_none_data.txt_alert_ok
            ).show(supportFragmentManager, "ALERT_MESSAGE")
            runScreenSaver()
            return
        }

        val hexInput =
            HexData.str2Hex(txtInputQueue.text.toString())
        // The hex string is converted with the felhr HexData helper here, while the HN path in
        // onCreate uses UtilConvert.stringTobytes.
        val bytes = com.felhr.utils.HexData.stringTobytes(hexInput)
        val frameBody = firtsData + bytes + endData
        val data = byteArrayOf(0x02) + frameBody + checkSum(frameBody)

        // The loading dialog is shown only when a write is attempted; without a USB service the
        // user sees the serial alert instead.
        if (usbService != null) {
            runScreenSaver()
            dialogLoading.show(supportFragmentManager, "ALERT_SCAN_INPUT")
            usbService?.write(data)
        } else {
            AlertMessageDialog(
                resources.getString(R.string.txt_alert_usb_serial),
                resources.getString(R.string.txt_ok)
            ).show(supportFragmentManager, "ALERT_MESSAGE")
        }
    }

    /**
     * XOR of every byte of content, starting from the first; for example 0x01, 0x03, 0x04 gives
     * 0x01 xor 0x03 = 0x02, then 0x02 xor 0x04 = 0x06. content must not be empty, because first()
     * throws on an empty array; the callers always pass firtsData and more.
     */
    private fun checkSum(content: ByteArray): Byte {
        var current = content.first()
        for (i in 1 until content.size) {
            current = (current.toInt() xor content[i].toInt()).toByte()
        }
        return current
    }

    private fun nextDataCardActivity(
        data: CheckQueueScanResponse,
        edcResponse: EDCResponse,
        activity: Class<*>,
        flag: String
    ) {
        // The extra keys "ARG_DATA_SCAN_QUEUE", "ARG_DATA_EDC" and "FLAG" are what the target
        // screen reads, and REQUESTCODE_DATACARD makes onActivityResult close this screen when it
        // returns.
        val intent = Intent(this@CheckDataActivity, activity)
        intent.putExtra("ARG_DATA_SCAN_QUEUE", data)
        intent.putExtra("ARG_DATA_EDC", edcResponse)
        intent.putExtra("FLAG", flag)
        startActivityForResult(intent, Const.REQUESTCODE_DATACARD)
    }

    /**
     * Runs when the inactivity timer fires and closes the screen.
     */
    private val screenSaverRunnable: Runnable = Runnable {
        finish()
    }

    /**
     * Restarts the countdown: any running timer is disposed, then a new DELAY timer waits on a new
     * thread and fires on the main thread. A call at 0 s and another at 30 s make the screen close
     * at 90 s, not 60 s.
     */
    private fun runScreenSaver() {
        disposable?.let {
            if (!it.isDisposed)
                it.dispose()
        }
        disposable = Observable.timer(DELAY, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Removing before posting keeps at most one pending finish in the handler queue.
                handlerScreenSaver.removeCallbacks(screenSaverRunnable)
                handlerScreenSaver.post(screenSaverRunnable)
                val inputManager: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(inputPageData.windowToken, 0)
            }
    }

    /**
     * Hides the system bars again whenever the window regains focus, for example after a dialog
     * closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        this.window.decorView.apply {
            // Immersive flags are applied only from API 24 (N) upward; on older versions this
            // method changes nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }
    }

    /**
     * REQUESTCODE_DATACARD is the request code used by nextDataCardActivity. Coming back from the card screen
     * therefore always closes this screen as well, whatever the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Const.REQUESTCODE_DATACARD) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Any text left from an earlier visit is cleared each time the screen comes back to the
        // front.
        txtInputQueue.text.clear()
        this.window.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                hideSystemUI()
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // The receiver is registered as not exported, so only broadcasts from inside the app reach
        // it; onStop unregisters it, keeping registration paired with onStart.
        ContextCompat.registerReceiver(
            this,
            resultSerialPort,
            IntentFilter("RESULT_MESSAGE_SERIAL_PORT"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        connectUSB()
        // The USB service is started and bound through usbConnection on every start; onStop and
        // onDestroy stop it.
        startService(UsbService::class.java, usbConnection, null)
    }

    override fun onPause() {
        super.onPause()
        // releasePlayer runs here only above API 23 (M); below that level it runs only from onStop
        // and onDestroy.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onStop() {
        // Dismisses the loading dialog only when it is actually shown under its tag.
        if (supportFragmentManager.findFragmentByTag("ALERT_SCAN_INPUT") != null) {
            dialogLoading.dismiss()
        }
        unregisterReceiver(mUsbReceiver)
        super.onStop()
        unregisterReceiver(resultSerialPort)

        // Removes a finish that may already be posted so that it does not run after the screen is
        // stopped.
        handlerScreenSaver.removeCallbacks(screenSaverRunnable)
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
        stopService(Intent(this, UsbService::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        handlerScreenSaver.removeCallbacks(screenSaverRunnable)
        // Ends the inactivity timer so that it cannot fire after the activity is destroyed.
        disposable?.dispose()

        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
        stopService(Intent(this, UsbService::class.java))
    }

    /**
     * Get Result Serial Port
     */
    private val resultSerialPort: BroadcastReceiver = object : BroadcastReceiver() {
        // Parses a serial reply into the card fields, then either asks the queue API with the
        // citizen ID or, when dataAPI already has a qr_url, opens the card screen directly.
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "RESULT_MESSAGE_SERIAL_PORT") {
                // The ID is cleared first, so the card built below starts with an empty ID and the
                // branches that follow run only if this reply supplies one.
                citizenID = ""

                val result = intent.extras?.getString("resultMessage")

                if (!result.isNullOrEmpty()) {
                    // The reply is read by readEdcReply, starting from the fields kept so far.
                    val card = EDCResponse(citizenID, firstName, lastName, idLocation, locationName, privilegeCode1,
                        privilegeName1, privilegeCode2, privilegeID, privilegeName2, healthCard)
                    // On a failed parse the card fields stay unchanged; the alert and timer
                    // restart happen only while the loading dialog is showing, and in both cases
                    // nothing further runs.
                    if (!readEdcReply(result, card)) {
                        if (supportFragmentManager.findFragmentByTag("ALERT_SCAN_INPUT") != null) {
                            dialogLoading.dismiss()
                            runScreenSaver()
                            var alertMessageDialog =
                                AlertMessageDialog(
                                    resources.getString(R.string.txt_alert_internet),
                                    resources.getString(R.string.txt_ok)
                                )
                            alertMessageDialog.show(supportFragmentManager, "ALERT_MESSAGE")
                            return
                        }
                        return
                    }
                    // All eleven parsed values are copied back so that later replies and
                    // edcResponse use them.
                    citizenID = card.citizenID; firstName = card.firstName; lastName = card.lastName
                    healthCard = card.healthCard; idLocation = card.idLocation; locationName = card.locationName
                    privilegeCode1 = card.privilegeCode1; privilegeCode2 = card.privilegeCode2
                    privilegeName1 = card.privilegeName1; privilegeName2 = card.privilegeName2; privilegeID = card.privilegeID
                    //CHECK QRCode
                    val qrUrl = dataAPI.qr_url
                    // For a typed citizen ID dataAPI holds no qr_url yet, so the ID is sent with
                    // type "inputData" and the observer's else branch continues; after an HN
                    // lookup that returned a qr_url, the card screen opens here instead.
                    if (qrUrl.isNullOrEmpty()) {
                        if (citizenID.isNotEmpty()) {
                            inputDataViewModel.requestDataCheckQueue(
                                citizenID,
                                SharePrefs.langCode,
                                "inputData"
                            )
                        }


                    } else {
                        // The loading dialog is closed even when the reply has no citizen ID and
                        // no screen is opened.
                        dialogLoading.dismiss()
                        if (citizenID != "") {
                            runScreenSaver()
                            edcResponse.citizenID = citizenID
                            edcResponse.firstName = firstName
                            edcResponse.lastName = lastName
                            edcResponse.healthCard = healthCard
                            edcResponse.idLocation = idLocation
                            edcResponse.locationName = locationName
                            edcResponse.privilegeCode1 = privilegeCode1
                            edcResponse.privilegeCode2 = privilegeCode2
                            edcResponse.privilegeName1 = privilegeName1
                            edcResponse.privilegeName2 = privilegeName2

                            nextDataCardActivity(
                                dataAPI,
                                edcResponse,
                                DataCardQueueActivity::class.java,
                                "scan"
                            )
                        }
                    }
                }
            }
        }
    }

}
