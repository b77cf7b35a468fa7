package com.mivovel.self_submit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import kotlin.concurrent.thread
import timber.log.Timber

/**
 * The logo files kept in QQ_Self_Submit/Logo on external storage.
 */
class ImageFile {

    private val folder = File(Environment.getExternalStorageDirectory(), "QQ_Self_Submit/Logo")
    private val logoPrint = File(folder, "self_submit_logo_print.png")

    fun makeFolder() {
        folder.mkdirs()
    }

    /**
     * Downloads the print logo on a background thread; a failure is logged and leaves any earlier
     * file in place.
     */
    fun saveImage(url: String) {
        thread(name = "saveImage") {
            try {
                java.net.URL(url).openStream().use { input ->
                    logoPrint.outputStream().use { input.copyTo(it) }
                }
                Timber.d("saveImage: %s -> %s", url, logoPrint)
            } catch (e: Exception) {
                Timber.e(e, "saveImage: %s", url)
            }
        }
    }

    fun logoPrinterBitmap(): Bitmap? =
        if (logoPrint.exists()) BitmapFactory.decodeFile(logoPrint.absolutePath) else null

    fun logoAds(): String = File(folder, "queq_self_submit_logo_ads.png").absolutePath
}
