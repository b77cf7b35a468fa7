/*
 * A vertical toolbar view that inflates its own layout, fills in the app flavor plus version name
 * and the stored hospital name, and shows printer and network status icons. A long press on the
 * printer label opens a settings dialog. Its callback either posts a check-info print job on the
 * EventBus or restarts the printer service. setStatusPrinter and statusNetWork update the icons.
 */
package com.mivovel.self_submit.widget

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.SharePrefs
import com.mivovel.self_submit.service.printerservice.bixolon.PrintModel
import com.mivovel.self_submit.service.printerservice.bixolon.PrinterWrapper
import com.mivovel.self_submit.ui.dialog.PrinterSettingDialog
import com.mivovel.self_submit.ui.login.LoginActivity
import com.mivovel.self_submit.utils.versionName
import com.mivovel.self_submit.service.startPrinterService
import com.mivovel.self_submit.service.stopPrinterService

import org.greenrobot.eventbus.EventBus

class ToolbarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        // Passing true for attachToRoot adds the inflated children directly to this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true)
        run {
            val version = findViewById<TextView>(R.id.txtVersion)
            version.text = SharePrefs.flavor + versionName(context)
        }
        run {
            val txtPlaceName = findViewById<TextView>(R.id.txtPlaceName)
            txtPlaceName.text = SharePrefs.hospitalName
            txtPlaceName.setSingleLine(true)
            txtPlaceName.maxLines = 1
            txtPlaceName.ellipsize = TextUtils.TruncateAt.END
        }

        findViewById<TextView>(R.id.txtPrinter).setOnLongClickListener {
            val dialogPrinterSetting = PrinterSettingDialog(context) { value ->
                if (value == "checkInfo") {
                    EventBus.getDefault().post(printInfo())
                } else {
                    // restart the printer service after a short delay
                    stopPrinterService(context)
                    // Handler() binds to the current thread's looper, which is the main thread
                    // inside this click listener, so the service starts there 1000 ms after the
                    // stop call.
                    Handler().postDelayed({
                        startPrinterService(context)
                    }, 1000)
                }
            }
            dialogPrinterSetting.show()
            // Returning true marks the long click as consumed.
            true
        }
    }

    var isPrinterConnected: Boolean = false
        set(value) {
            findViewById<ImageView>(R.id.imgIconPrinter).setImageResource(
                if (value)
                    R.drawable.icon_printer_connect
                else
                    R.drawable.icon_printer_not_connect
            )
            field = value
        }


    /**
     * Wraps a single CheckInfoPrinter job in a one-item queue.
     */
    internal fun printInfo(): PrinterWrapper {
        val printQueue = ArrayList<PrintModel>()
        printQueue.add(
            PrintModel.CheckInfoPrinter
        )
        return PrinterWrapper(printQueue)
    }

    fun statusNetWork(networkConnect: Boolean) {
        findViewById<ImageView>(R.id.imgIconWifi).setImageResource(
            if (networkConnect)
                R.drawable.ic_wifi_connect
            else
                R.drawable.ic_wifi_not_connect
        )
        // On the login screen the app label and place name are hidden on every call, and nothing
        // here makes them visible again.
        if (context is LoginActivity) {
           findViewById<TextView>(R.id.txtApp).visibility = GONE
           findViewById<TextView>(R.id.txtPlaceName).visibility = GONE
        }
    }

    fun setStatusPrinter(printerConnected: Boolean) {
        // Goes through the property setter so the printer icon changes too.
        isPrinterConnected = printerConnected
    }
}
