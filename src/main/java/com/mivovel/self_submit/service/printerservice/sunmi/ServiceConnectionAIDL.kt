/*
 * Prints queue tickets through an external printer service reached over AIDL. A singleton binds to
 * that service and keeps its interface, then builds each ticket by inflating a receipt layout,
 * filling it from the queue response, the EDC card data and SharePrefs settings, drawing it into a
 * bitmap and sending that bitmap to the printer. initSunmiK1PrinterService must run and report
 * true before printNormal can print. Connection state lives in two places: the exPrinterInterface
 * field and SharePrefs.printerConnected. Printing needs both, so before init or after
 * deInitSunmiK1PrinterService, printNormal only shows a toast.
 */
package com.mivovel.self_submit.service.printerservice.sunmi

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.IBinder
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.mivovel.self_submit.CuteR
import com.mivovel.self_submit.ImageFile
import com.mivovel.self_submit.R
import com.mivovel.self_submit.api.model.EDCResponse
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse
import com.mivovel.self_submit.converter.UtilConvert
import com.mivovel.self_submit.prefs.Const
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.utils.DataQueUtils
import com.mivovel.self_submit.utils.checkLength
import com.mivovel.self_submit.utils.setMarginView
import com.sunmi.extprinterservice.ExtPrinterService
import com.sunmi.peripheral.printer.InnerPrinterException

import java.util.Locale

import timber.log.Timber

/**
 * The private constructor and the companion's single instance make this a process-wide singleton,
 * so every caller shares one printer binding.
 */
class ServiceConnectionAIDL private constructor() {
    /**
     * The bound printer interface is set in onServiceConnected and cleared by a failed printerInit
     * or by deInitSunmiK1PrinterService. initSunmiK1PrinterService binds only while it is null,
     * and printNormal prints only while it is non-null.
     */
    private var exPrinterInterface: ExtPrinterService? = null

    companion object {
        /**
         * The instance is created eagerly when the companion is first used, so getInstance itself
         * never allocates.
         */
        private val instance = ServiceConnectionAIDL()
        fun getInstance(): ServiceConnectionAIDL = instance
    }

    /**
     * Each call builds a new ServiceConnection, but it binds only when no interface is held. If an
     * interface is already set, nothing is bound and callBackStatusPrinter is not invoked by this
     * call. The callback receives true only after printerInit succeeds, and false on a
     * RemoteException from init or on disconnection.
     */
    fun initSunmiK1PrinterService(context: Context, callBackStatusPrinter: (Boolean) -> Unit) {
        val connService: ServiceConnection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                // Only the stored flag changes here. Because printNormal checks this flag,
                // printing stops until onServiceConnected runs again and sets it back to true.
                SharePrefs.printerConnected = false
                callBackStatusPrinter.invoke(false)
                Timber.i("onServiceDisconnected: ${SharePrefs.printerConnected}")
            }

            // The interface is assigned before printerInit; a failed init clears it again, so a
            // later init call binds anew.
            override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                // asInterface wraps the binder so that calls to the remote printer go through the
                // generated AIDL stub.
                exPrinterInterface = ExtPrinterService.Stub.asInterface(service)
                try {
                    // The flag and the true callback come after this call, so a printer that
                    // throws during init is never reported as connected.
                    exPrinterInterface!!.printerInit()
                    SharePrefs.printerConnected = true
                    callBackStatusPrinter.invoke(true)
                    Timber.i("onServiceConnected: ${SharePrefs.printerConnected}")
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    exPrinterInterface = null
                    SharePrefs.printerConnected = false
                    callBackStatusPrinter.invoke(false)
                    Timber.i("onServiceConnected: ${SharePrefs.printerConnected}")
                }
            }
        }
        try {
            if (exPrinterInterface == null) {
                val intent = Intent()
                intent.setPackage("com.sunmi.extprinterservice")
                intent.action = "com.sunmi.extprinterservice.PrinterService"
                // BIND_AUTO_CREATE starts the printer service if it is not already running. The
                // result arrives later through connService, not at return, so exPrinterInterface
                // is still null when the log line below runs after a fresh bind.
                context.bindService(intent, connService, Context.BIND_AUTO_CREATE)
            }
            Timber.i("exPrinterInterface: $exPrinterInterface")
        } catch (e: Exception) {
            // Exceptions thrown while binding, for example when the service cannot be reached, are
            // logged here, and the callback is not invoked.
            Timber.e("initSunmiPrinterService: ${e.message}")
        }
    }

    /**
     * Only the held reference is dropped. After this, printNormal falls into its toast branch, and
     * the next initSunmiK1PrinterService call binds again because the field is null.
     */
    fun deInitSunmiK1PrinterService(context: Context) {
        try {
            if (null != exPrinterInterface) {
                exPrinterInterface = null
            }
        } catch (e: InnerPrinterException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one ticket and prints it. It inflates the receipt layout, shows or hides each row
     * according to the queue data, the EDC data and SharePrefs switches, renders the receipt
     * container to a bitmap, and hands it to printNormal. The callback runs after printNormal
     * returns, including when printNormal only showed the not-ready toast.
     */
    fun setImagePrintFontThaiOREng(
        context: Context,
        data: CheckQueueScanResponse,
        dataEDCResponse: EDCResponse,
        callback: () -> Unit
    ) {
        // The layout is inflated with no parent and is never attached to a window, so setRenderXML
        // has to measure and lay it out by hand before drawing.
        val receiptView =
            LayoutInflater.from(context)
                .inflate(R.layout.item_render_receipt_normal, null, false)

        val file = ImageFile()
        val imageLogo = file.logoPrinterBitmap()
        // decodeFile returns null when the path cannot be decoded. This bitmap is only used when
        // adsImage names a .png or .jpg file.
        val imageAds = BitmapFactory.decodeFile(file.logoAds())

        val receipt: LinearLayout = receiptView.findViewById(R.id.receipt_normal)

        val layoutQRCode: LinearLayout = receiptView.findViewById(R.id.layoutQRCode)

        val imgLogoHos: ImageView = receiptView.findViewById(R.id.imgLogoHospital)

        val barRefNo: ImageView = receiptView.findViewById(R.id.imgBarcodeRefNo)

        val txtRefNo: TextView = receiptView.findViewById(R.id.txtReceiptRefNo)

        val txtStation: TextView = receiptView.findViewById(R.id.txtReceiptStation)

        val txtCustomer: TextView = receiptView.findViewById(R.id.txtReceiptCustomer)

        val txtQ: TextView = receiptView.findViewById(R.id.txtReceiptQ)

        val barQ: ImageView = receiptView.findViewById(R.id.imgBarcodeQ)

        val txtTotal: TextView = receiptView.findViewById(R.id.txtQPrevious)

        val txtRoom: TextView = receiptView.findViewById(R.id.txtRoomName)

        val txtName: TextView = receiptView.findViewById(R.id.txtPatientName)

        val txtTel: TextView = receiptView.findViewById(R.id.txtPatientTel)

        val txtVN: TextView = receiptView.findViewById(R.id.txtPatientVN)

        val txtCitizen: TextView = receiptView.findViewById(R.id.txtPatientCitizen)

        val lineComment1: TextView = receiptView.findViewById(R.id.lineComment1)

        val txtLabel: TextView = receiptView.findViewById(R.id.txtSocialSecurity)

        val txtLabel2: TextView = receiptView.findViewById(R.id.txtSocialSecurity2)

        val txtHome: TextView = receiptView.findViewById(R.id.txtDatailSocialSecurity)

        val txtHome2: TextView = receiptView.findViewById(R.id.txtDatailSocialSecurity2)

        val txtHealthCard: TextView = receiptView.findViewById(R.id.txtHealthCard)

        val txtWarning1: TextView = receiptView.findViewById(R.id.txtCommentLine1)

        val imgQR: ImageView = receiptView.findViewById(R.id.imgQRCode)

        val txtWarning2: TextView = receiptView.findViewById(R.id.txtCommentLine2)

        val lineFooter: TextView = receiptView.findViewById(R.id.lineFooter)

        val lineComment2: TextView = receiptView.findViewById(R.id.lineComment2)

        val txtDate: TextView = receiptView.findViewById(R.id.txtTime)

        val txtUser: TextView = receiptView.findViewById(R.id.txtReceiptUserName)

        val imgLogoQueQ: ImageView = receiptView.findViewById(R.id.imgLogoQueQ)

        val lineAds: TextView = receiptView.findViewById(R.id.lineAds)

        val imgQRAds: ImageView = receiptView.findViewById(R.id.imgQRCodeAds)

        val txtAds: TextView = receiptView.findViewById(R.id.txtAds)

        // The ticket QR encodes a fixed URL prefix with data.qr_url appended. It is generated even
        // when receiptShowQRCode later hides the QR section.
        val bitmapQR = CuteR.generateQRNormal(
            "https://www.queq.me/QueqQRPortal?id=${data.qr_url}",
            false,
            Color.BLACK
        )
        // The ads QR encodes the adsImage setting text itself. It is shown only when that text
        // does not look like an image file name.
        val bitmapQRAds = CuteR.generateQRNormal(
            SharePrefs.adsImage,
            false,
            Color.BLACK
        )

        val bitmapLogoQueQ =
            BitmapFactory.decodeResource(context.resources, R.drawable.logo_qq)
        // The queue barcode is 250 by 50 pixels and encodes the queue number as text.
        val bitmapBarcodeQ = CuteR.generateBarcodeNormal(data.queue_number.toString(), 250, 50)

        // A null hn_code becomes an empty string, which leads to the branch that hides both
        // reference-number views.
        val refNo = DataQueUtils.splitRefNo(data.hn_code ?: "")
        val bitmapRefNo = CuteR.generateBarcodeNormal(refNo, 250, 50)

        imgLogoHos.setImageBitmap(imageLogo)

        if (refNo.isNotEmpty()) {
            // printRefNo selects the mode case-insensitively. "all" shows the barcode and the
            // text, "barcode" and "text" show one each, and any other value hides both.
            when (SharePrefs.printRefNo.lowercase(Locale.getDefault())) {
                "all" -> {
                    barRefNo.visibility = View.VISIBLE
                    barRefNo.setImageBitmap(bitmapRefNo)
                    setMarginView(
                        barRefNo, context.resources.getDimension(R.dimen.__5sdp).toInt()
                    )
                    txtRefNo.visibility = View.VISIBLE
                    txtRefNo.text = "เลขอ้างอิง: ${refNo.trim()}"
                    setMarginView(
                        txtRefNo, context.resources.getDimension(R.dimen.__15sdp).toInt()
                    )
                }
                "barcode" -> {
                    barRefNo.visibility = View.VISIBLE
                    barRefNo.setImageBitmap(bitmapRefNo)
                    setMarginView(
                        barRefNo, context.resources.getDimension(R.dimen.__5sdp).toInt()
                    )
                    txtRefNo.visibility = View.GONE
                }
                "text" -> {
                    barRefNo.visibility = View.GONE
                    txtRefNo.visibility = View.VISIBLE
                    txtRefNo.text = "เลขอ้างอิง: ${refNo.trim()}"
                    setMarginView(
                        txtRefNo, context.resources.getDimension(R.dimen.__15sdp).toInt()
                    )
                }
                else -> {
                    barRefNo.visibility = View.GONE
                    txtRefNo.visibility = View.GONE
                }
            }
        } else {
            barRefNo.visibility = View.GONE
            txtRefNo.visibility = View.GONE
        }

        if (SharePrefs.receiptShowDepartment) {
            val station = data.station_name ?: ""
            if (station.isNotEmpty()) {
                txtStation.visibility = View.VISIBLE
                // A "(" at index 0 does not count. For example, "OPD (Floor 2)" prints as "OPD"
                // and "(Floor 2)" on two lines, while "(Floor 2)" is left unchanged.
                if (station.indexOf("(") > 0) {
                    txtStation.text = station.replace(" (", "\n(")
                } else {
                    txtStation.text = station
                }
            } else {
                txtStation.visibility = View.GONE
            }
        } else {
            txtStation.visibility = View.GONE
        }
        if (!data.patient_type.isNullOrEmpty()) {
            txtCustomer.visibility = View.VISIBLE
            txtCustomer.text = data.patient_type
        } else {
            txtCustomer.visibility = View.GONE
        }

        // The queue number is always shown. Every other row on the ticket depends on data or
        // settings.
        txtQ.text = data.queue_number

        // The gap under the queue number follows what is shown there. The barcode gets a 20sdp
        // margin and the waiting count below it gets 10sdp. Without the barcode, the waiting count
        // sits closer with a 3sdp margin.
        if (SharePrefs.printBarcode) {
            barQ.visibility = View.VISIBLE
            barQ.setImageBitmap(bitmapBarcodeQ)
            setMarginView(
                barQ, context.resources.getDimension(R.dimen.__20sdp).toInt()
            )
            if (SharePrefs.receiptWaitQueue) {
                txtTotal.visibility = View.VISIBLE
                txtTotal.text = "คิวก่อนหน้าคุณ ${data.queue_waiting}"
                setMarginView(
                    txtTotal, context.resources.getDimension(R.dimen.__10sdp).toInt()
                )
            } else {
                txtTotal.visibility = View.GONE
            }
        } else {
            barQ.visibility = View.GONE
            if (SharePrefs.receiptWaitQueue) {
                txtTotal.visibility = View.VISIBLE
                txtTotal.text = "คิวก่อนหน้าคุณ ${data.queue_waiting}"
                setMarginView(
                    txtTotal, context.resources.getDimension(R.dimen.__3sdp).toInt()
                )
            } else {
                txtTotal.visibility = View.GONE
            }
        }

        if (!data.room_name.isNullOrEmpty()) {
            txtRoom.visibility = View.VISIBLE
            val room = data.room_name ?: ""
            // receiptShowRoom is matched case-insensitively. "show" moves a bracketed suffix onto
            // its own line, and "hide" removes the row. "only_assign" formats the name only when
            // it differs from the Thai "not yet assigned" text; when they match, the row stays
            // visible without setting its text. Any other value prints the name as is.
            when (SharePrefs.receiptShowRoom.lowercase(Locale.getDefault())) {
                "show" -> {
                    txtRoom.text = room.replace(" (", "\n(")
                }
                "hide" -> {
                    txtRoom.visibility = View.GONE
                }
                "only_assign" -> {
                    if (room != "ยังไม่กำหนดห้องตรวจ") {
                        txtRoom.text = room.replace(" (", "\n(")
                    }
                }
                else -> {
                    txtRoom.text = room
                }
            }
        } else {
            txtRoom.visibility = View.GONE
        }

        if (SharePrefs.receiptShowName) {
            txtName.visibility = View.VISIBLE
            txtName.text =
                "${dataEDCResponse.firstName} ${dataEDCResponse.lastName}"
        } else {
            txtName.visibility = View.GONE
        }

        if (SharePrefs.receiptCommentLine1.isNullOrEmpty()) {
            if (dataEDCResponse.idLocation.isNullOrEmpty() &&
                dataEDCResponse.privilegeName1.isNullOrEmpty() &&
                dataEDCResponse.privilegeName2.isNullOrEmpty()
            ) {
                if (SharePrefs.receiptShowQRCode) {
                    lineComment2.visibility = View.VISIBLE
                    lineComment2.text =
                        "__________________________________________________"
                    setMarginView(
                        lineComment2,
                        if (dataEDCResponse.citizenID.isNullOrEmpty())
                            context.resources.getDimension(R.dimen.__20sdp).toInt()
                        else
                            context.resources.getDimension(R.dimen.__10sdp).toInt()
                    )
                } else {
                    lineComment2.visibility = View.GONE
                }
            } else {
                lineComment2.visibility = View.VISIBLE
                lineComment2.text =
                    "__________________________________________________"
                setMarginView(
                    lineComment2,
                    if (dataEDCResponse.citizenID.isNullOrEmpty())
                        context.resources.getDimension(R.dimen.__20sdp).toInt()
                    else
                        context.resources.getDimension(R.dimen.__10sdp).toInt()
                )
            }
            txtWarning1.visibility = View.GONE
        } else {
            var wording = SharePrefs.receiptCommentLine1
            lineComment2.visibility = View.VISIBLE
            lineComment2.text = "__________________________________________________"
            setMarginView(
                lineComment2,
                if (dataEDCResponse.citizenID.isNullOrEmpty())
                    context.resources.getDimension(R.dimen.__20sdp).toInt()
                else
                    context.resources.getDimension(R.dimen.__10sdp).toInt()
            )
            // checkLength reshapes the wording, and a trailing newline plus three spaces (four
            // characters) is then cut off. For example, "abc\n   " becomes "abc", so no empty line
            // is printed.
            wording = checkLength(wording)
            if (wording.endsWith("\n   ")) {
                wording = wording.substring(0, wording.length - 4)
            }

            txtWarning1.visibility = View.VISIBLE
            txtWarning1.text = wording
        }

        // The citizen ID needs both a value from the card data and the receiptShowCitizenID
        // switch.
        if (!dataEDCResponse.citizenID.isNullOrEmpty()) {
            if (SharePrefs.receiptShowCitizenID) {
                txtCitizen.visibility = View.VISIBLE
                txtCitizen.text = dataEDCResponse.citizenID
            } else {
                txtCitizen.visibility = View.GONE
            }
        } else {
            txtCitizen.visibility = View.GONE
        }

        // The separator above the first privilege row uses the same 20sdp or 10sdp margin rule,
        // based on whether a citizen ID exists.
        if (!dataEDCResponse.privilegeName1.isNullOrEmpty()) {
            lineComment1.visibility = View.VISIBLE
            lineComment1.text =
                "__________________________________________________"
            setMarginView(
                lineComment1,
                if (dataEDCResponse.citizenID.isNullOrEmpty())
                    context.resources.getDimension(R.dimen.__20sdp).toInt()
                else
                    context.resources.getDimension(R.dimen.__10sdp).toInt()
            )
            txtLabel.visibility = View.VISIBLE
            txtLabel.text = dataEDCResponse.privilegeName1
        } else {
            txtLabel.visibility = View.GONE
            lineComment1.visibility = View.GONE
        }

        if (!dataEDCResponse.privilegeName2.isNullOrEmpty()) {
            txtLabel2.visibility = View.VISIBLE
            txtLabel2.text = dataEDCResponse.privilegeName2
        } else {
            txtLabel2.visibility = View.GONE
        }

        if (!dataEDCResponse.healthCard.isNullOrEmpty()) {
            txtHealthCard.visibility = View.VISIBLE
            txtHealthCard.text = dataEDCResponse.healthCard
        } else {
            txtHealthCard.visibility = View.GONE
        }

        // The row is shown when either the location id or the location name exists. Parentheses
        // are removed from the name, so id "10" with name "(Central)" prints "[10] Central".
        if (dataEDCResponse.idLocation.isNullOrEmpty() &&
            dataEDCResponse.locationName.isNullOrEmpty()
        ) {
            txtHome.visibility = View.GONE
        } else {
            txtHome.visibility = View.VISIBLE
            val home = dataEDCResponse.locationName.replace("(", "").replace(")", "")
            txtHome.text = "[${dataEDCResponse.idLocation}] $home"
        }

        if (SharePrefs.receiptShowQRCode) {
            layoutQRCode.visibility = View.VISIBLE

            imgQR.visibility = View.VISIBLE
            imgQR.setImageBitmap(bitmapQR)
            if (SharePrefs.receiptCommentLine2.isNullOrEmpty()) {
                txtWarning2.text =
                    "สแกนคิวอาร์โค้ดเพื่อเช็คสถานะคิวด้วย QueQ แล้วครั้งหน้าจองออนไลน์ได้เลย"
            } else {
                txtWarning2.text = SharePrefs.receiptCommentLine2
            }
        } else {
            layoutQRCode.visibility = View.GONE
        }

        // Only the first five characters of the time are kept, so "08:30:15" prints as "08:30".
        // When queue_date is empty, txtDate keeps the text from the layout.
        val timeSplit = if (data.queue_time != "") data.queue_time.substring(0, 5) else ""
        if (data.queue_date != "") {
            val date = UtilConvert.printDate(data.queue_date ?: "", "th")
            val timeData = "$date   $timeSplit"
            txtDate.text = timeData
        }

        if (SharePrefs.receiptShowUserName) {
            txtUser.visibility = View.VISIBLE
            txtUser.text = SharePrefs.userName
        } else {
            txtUser.visibility = View.GONE
        }

        // Unlike the other mode settings, queqLogo is compared exactly, so "Show" hides the logo.
        if (SharePrefs.queqLogo == "show") {
            imgLogoQueQ.setImageBitmap(bitmapLogoQueQ)
        } else {
            imgLogoQueQ.visibility = View.GONE
        }

        if (!SharePrefs.adsImage.isNullOrEmpty()) {
            lineAds.visibility = View.VISIBLE
            imgQRAds.visibility = View.VISIBLE
            txtAds.visibility = View.VISIBLE
            lineAds.visibility = View.VISIBLE
            lineAds.text =
                "__________________________________________________"
            // A value naming a .png or .jpg file shows the decoded ads file. Any other value is
            // printed as a QR code of the text itself.
            if (!setFooterImg(SharePrefs.adsImage)) {
                imgQRAds.setImageBitmap(bitmapQRAds)
            } else {
                imgQRAds.setImageBitmap(imageAds)
            }
            if (!SharePrefs.adsText.isNullOrEmpty()) {
                txtAds.text = SharePrefs.adsText
            } else {
                txtAds.text = "สแกนคิวอาร์โค้ดเพื่อเช็คสถานะคิวด้วย QueQ แล้วครั้งหน้าจองออนไลน์ได้เลย"
            }
        } else {
            lineAds.visibility = View.GONE
            imgQRAds.visibility = View.GONE
            txtAds.visibility = View.GONE
        }

        // Only the receipt_normal container is rendered, not the whole inflated view.
        val bitmap = setRenderXML(receipt)
        bitmap?.let {
            printNormal(it, context)
        }

        callback.invoke()
    }

    /**
     * Each of printAmount copies is centred, printed, fed one line and cut on its own; a count of
     * 0 or less prints nothing. This needs both the stored connection flag and a bound interface;
     * a printer service that fails during the print stops the remaining copies.
     */
    fun printNormal(bitmap: Bitmap, context: Context) {
        // The field is copied into a local val so the null check smart-casts it, and the loop
        // keeps using the same interface even if the field is cleared meanwhile.
        val exPrinterInterface = exPrinterInterface
        if (SharePrefs.printerConnected && exPrinterInterface != null) {
            val count = SharePrefs.printAmount
            try {
                for (i in 0 until count) {
                    exPrinterInterface.setAlignMode(Const.CENTER)
                    exPrinterInterface.printBitmap(bitmap, 0)
                    exPrinterInterface.lineWrap(1)
                    exPrinterInterface.cutPaper(Const.M_CUTTING_PAPER_FEED, 0)
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        } else {
            // The toast is the only signal of a missing printer. The caller's callback still runs
            // afterwards.
            Toast.makeText(
                context,
                "พิมพ์บัตรคิวไม่สำเร็จ \nเนื่องจากเครื่องพิมพ์ไม่พร้อมใช้งาน",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The test is a case-sensitive substring match anywhere in the text. "promo.jpg" matches,
     * while "promo.jpeg" and "PROMO.PNG" do not.
     */
    private fun setFooterImg(param: String): Boolean =
        param.contains(".png") || param.contains(".jpg")

    /**
     * UNSPECIFIED specs let the layout take its natural width and height. Laying it out at 0,0
     * with those sizes gives the draw call real bounds. createBitmap throws
     * IllegalArgumentException if either measured size is 0.
     */
    private fun setRenderXML(render: LinearLayout): Bitmap? {
        render.isDrawingCacheEnabled = true
        val widthSpec =
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val heightSpec =
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        render.measure(widthSpec, heightSpec)
        render.layout(0, 0, render.measuredWidth, render.measuredHeight)
        render.buildDrawingCache(true)

        val bitmap = Bitmap.createBitmap(
            render.measuredWidth, render.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // The canvas is filled white first so that transparent areas of the layout print as blank
        // paper rather than as transparent pixels.
        canvas.drawColor(Color.WHITE)
        render.draw(canvas)

        return bitmap
    }
}
