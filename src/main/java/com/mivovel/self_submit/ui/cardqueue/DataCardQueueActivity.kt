/*
 * Shows a scanned queue ticket on a kiosk screen and prints it on a Bixolon or Sunmi printer.
 * onCreate reads the queue and EDC objects from the intent extras, fills the labels, and sets up
 * the buttons. For Bixolon, createQueueCard packs the data into a PrinterWrapper; the Sunmi path
 * hands the raw objects to the AIDL service. The FLAG extra decides how the screen closes: with
 * "resultEDC" it opens AlertcitiZenActivity, and onActivityResult then finishes this screen.
 * Otherwise it simply finishes. onStart also schedules a 30-second automatic finish and starts a
 * prompt sound.
 */
package com.mivovel.self_submit.ui.cardqueue

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.util.Util
import com.mivovel.self_submit.ImageFile
import com.mivovel.self_submit.R
import com.mivovel.self_submit.api.model.EDCResponse
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse
import com.mivovel.self_submit.converter.UtilConvert
import com.mivovel.self_submit.prefs.Const
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.printerservice.bixolon.PrintModel
import com.mivovel.self_submit.service.printerservice.bixolon.PrinterWrapper
import com.mivovel.self_submit.service.printerservice.sunmi.ServiceConnectionAIDL
import com.mivovel.self_submit.service.startPrinterService
import com.mivovel.self_submit.ui.BaseActivity
import com.mivovel.self_submit.ui.dialog.AlertPrintQueueDialog
import com.mivovel.self_submit.ui.dialog.AlertcitiZenActivity
import com.mivovel.self_submit.utils.DataQueUtils
import com.mivovel.self_submit.utils.toastLong
import com.thekhaeng.pushdownanim.PushDownAnim
import kotlinx.android.synthetic.main.activity_card_queue.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DataCardQueueActivity : BaseActivity() {

    /**
     * Holds the FLAG extra set in onCreate. Both the cancel button and the delayed print coroutine
     * read it, and only the value "resultEDC" leads to AlertcitiZenActivity.
     */
    private var dataFlag = ""

    override fun reloadFromNetwork() {}

    override fun statusConnected(networkConnected: Boolean) {
        toolBardataCard.statusNetWork(networkConnected)
    }

    override fun setStatusPrinter(printerConnected: Boolean) {
        toolBardataCard.setStatusPrinter(printerConnected)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_queue)

        // The stored printer name must be exactly "BIXOLON" to pick the Bixolon service. Any other
        // value, including an empty one, falls through to the Sunmi AIDL service, whose callback
        // updates the toolbar printer icon.
        if (SharePrefs.printerName == "bixolon".toUpperCase()) {
            startPrinterService(this)
        } else {
            ServiceConnectionAIDL.getInstance().initSunmiK1PrinterService(this) {
                toolBardataCard.setStatusPrinter(it)
            }
        }

        PushDownAnim.setPushDownAnimTo(
            btnCancelPrintQueue,
            btnPrintQueue,
        ).setScale(PushDownAnim.MODE_SCALE, 0.87f)

        back.text = "กลับสู่หน้าหลัก"

        // label
        txtTitle.text = SharePrefs.languageFile.card_queue_page.txt_topic
        txtLabel.text = SharePrefs.languageFile.card_queue_page.txt_queue_number
        btnCancelPrintQueue.text = SharePrefs.languageFile.card_queue_page.txt_btn_back
        btnPrintQueue.text = SharePrefs.languageFile.card_queue_page.txt_btn_print_q
        txtFooter1.text = SharePrefs.languageFile.card_queue_page.txt_first_footer
        txtFooter2.text = SharePrefs.languageFile.card_queue_page.txt_last_footer

        // These casts throw if an extra is missing or has another type, so every caller must put
        // all three extras, ARG_DATA_SCAN_QUEUE, ARG_DATA_EDC and FLAG, before starting this
        // screen.
        val dataQ = intent.getSerializableExtra("ARG_DATA_SCAN_QUEUE") as CheckQueueScanResponse
        val dataEDC = intent.getSerializableExtra("ARG_DATA_EDC") as EDCResponse
        dataFlag = intent.getStringExtra("FLAG") as String

        // click
        btnCancelPrintQueue.setOnClickListener {
            when (dataFlag) {
                "resultEDC" -> {
                    // Request code REQUESTCODE_ALERTCITIZEN makes onActivityResult finish this screen when
                    // AlertcitiZenActivity returns.
                    finish()
                    val intent = Intent(this, AlertcitiZenActivity::class.java)
                    startActivityForResult(intent, Const.REQUESTCODE_ALERTCITIZEN)
                }
                else -> finish()
            }
        }

        btnPrintQueue.setOnClickListener {
            // Removes its own listener on the first tap, so later taps do nothing and the ticket
            // cannot be queued twice while the screen is open.
            it.setOnClickListener(null)

            val dialogQueue = AlertPrintQueueDialog("print")
            dialogQueue.show(supportFragmentManager, "ALERT_PRINT")
            // Uses the same printer choice as onCreate, so the print goes to whichever service was
            // started there.
            if (SharePrefs.printerName == "bixolon".toUpperCase()) {
                printerQueue(createQueueCard(dataQ, dataEDC), isBixolonPrinterConnect)
            } else {
                ServiceConnectionAIDL.getInstance().setImagePrintFontThaiOREng(this,dataQ, dataEDC) {}
            }
            if ("prdSunmi" == "uatSunmi") {
                toastLong(
                    this, "citizenID: " + dataEDC.citizenID + "\n" +
                            "firstName: " + dataEDC.firstName + "\n" +
                            "healthCard: " + dataEDC.healthCard + "\n" +
                            "idLocation: " + dataEDC.idLocation + "\n" +
                            "locationName: " + dataEDC.locationName + "\n" +
                            "privilegeCode1: " + dataEDC.privilegeCode1 + "\n" +
                            "privilegeCode2: " + dataEDC.privilegeCode2 + "\n" +
                            "privilegeName1: " + dataEDC.privilegeName1 + "\n" +
                            "privilegeName1: " + dataEDC.privilegeName1 + "\n" +
                            "privilegeName2: " + dataQ.hn_code + "\n"
                )
            }
            // after 5 sec, close the print dialog and leave this screen if it is still shown; in
            // the background this waits until the screen is resumed
            lifecycleScope.launch {
                delay(5000)
                if (whenResumed { dialogQueue.isAdded }) {
                    when (dataFlag) {
                        "resultEDC" -> {
                            val intent = Intent(this@DataCardQueueActivity, AlertcitiZenActivity::class.java)
                            startActivityForResult(intent, Const.REQUESTCODE_ALERTCITIZEN)
                        }
                        else -> {
                            finish()
                        }
                    }
                    dialogQueue.dismiss()
                }

            }

        }

        back.setOnClickListener {
            finish()
        }

        // When logoHospital is unset or fails to load, Glide keeps showing the bundled
        // placeholder.
        Glide.with(this)
            .load(SharePrefs.logoHospital)
            .placeholder(R.drawable.logo_hospital)
            .into(logoHospital)

        stationName.text = dataQ.station_name ?: ""
        // The appointment line appears only for a non-null, non-empty timeslot; null and "" both
        // hide it.
        if (dataQ.appointment_timeslot?.isNotEmpty() == true) {
            txtAppointment.text = "นัดหมาย: ${dataQ.appointment_timeslot} น."
            txtAppointment.visibility = View.VISIBLE
        } else {
            txtAppointment.visibility = View.GONE
        }
        txtQueueNo.text = dataQ.queue_number ?: ""
        roomName.text = dataQ.room_name ?: ""
        txtWaitingQueue.text = "${SharePrefs.languageFile.card_queue_page.txt_before_queue} ${dataQ.queue_waiting}"
        // The HN row is hidden when splitRefNo gives null or empty. Otherwise it is called a
        // second time to build the label.
        if (DataQueUtils.splitRefNo(dataQ.hn_code).isNullOrEmpty()) {
            txtRefNo.visibility = View.GONE
        } else {
            txtRefNo.visibility = View.VISIBLE
            txtRefNo.text = "HN ${DataQueUtils.splitRefNo(dataQ.hn_code)}"
        }
        txtDate.text = UtilConvert.convertFormatDate(dataQ.queue_date, "th")
        txtTime.text = dataQ.queue_time ?: ""
    }

    /**
     * Builds a one-item PrinterWrapper for the Bixolon path. The receipt carries the logo and ads
     * file paths, not decoded bitmaps, plus the trimmed time, the formatted date and the bundled
     * queue icon.
     */
    private fun createQueueCard(dataQ: CheckQueueScanResponse, dataEDC: EDCResponse): PrinterWrapper {
        val printReceiptList = mutableListOf<PrintModel.PrintReceipt>()

        val imageFile = ImageFile()
        val pathSelf = Environment.getExternalStorageDirectory().absolutePath + "/QQ_Self_Submit/Logo/self_submit_logo_print.png"
        // call information
        val hn: String = DataQueUtils.splitRefNo(dataQ.hn_code)

        // Keeps only the first five characters, for example "09:30:15" becomes "09:30". A
        // non-empty queue_time shorter than five characters would throw here.
        val time = with(dataQ) {
            if (queue_time != "") {
                queue_time.substring(0, 5)
            } else ""
        }

        // Joins the printDate output, three spaces and the trimmed time, for example "<printed
        // date>   09:30". An empty queue_date gives "" even when a time exists.
        val date = with(dataQ) {
            if (queue_date != "") {
                UtilConvert.printDate(queue_date, "th") + "   " + time
            } else ""
        }
        val logoAds = BitmapFactory.decodeFile(imageFile.logoAds())
        val iconQueue = BitmapFactory.decodeResource(resources, R.drawable.logo_qq_bg)
        val pathAds = Environment.getExternalStorageDirectory().absolutePath + "/QQ_Self_Submit/Logo/queq_self_submit_logo_ads.png"
        // put the bracketed part of the room name on a new line
        with(dataQ) {
            // This changes the shared dataQ object in place, for example "Room 1 (OPD)" becomes
            // "Room 1\n(OPD)". The on-screen room name was set earlier, so it keeps the original
            // text.
            room_name = room_name.replace(" (", "\n(")
        }
        val ads = BitmapFactory.decodeFile(imageFile.logoAds())


        printReceiptList.add(
            PrintModel.PrintReceipt(
                dataQ,
                dataEDC,
                pathSelf,
                hn,
                time,
                date,
                iconQueue,
                pathAds

            )
        )
        return PrinterWrapper(printReceiptList)
    }

    fun logout(view: View) {
        armLogout(view)
    }

    /**
     * Reapplies the immersive flags each time the window regains focus, because system bars can
     * come back after a dialog or another window takes focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus)
            hideSystemUI()
    }

    private fun hideSystemUI() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Any result from AlertcitiZenActivity closes this screen, whatever its result code. Other
     * request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Const.REQUESTCODE_ALERTCITIZEN -> {
                finish()
            }
        }
    }

    /**
     * The 30-second finish runs in lifecycleScope, which is cancelled only on destroy. The
     * countdown therefore keeps running while the screen is stopped, and every onStart adds
     * another one.
     */
    override fun onStart() {
        super.onStart()
        lifecycleScope.launch {
            delay(30000)
            finish()
        }
        // The player is created in onStart and released in onStop only above API 23 (M), so the
        // two calls always stay paired under the same condition.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer("asset:///sound/woman_click_print_q.mp3",soundDataQ,false)
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }
}
