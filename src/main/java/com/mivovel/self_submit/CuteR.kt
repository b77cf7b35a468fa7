package com.mivovel.self_submit

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

/**
 * QR codes and barcodes drawn as bitmaps for the tickets.
 */
object CuteR {

    private const val QR_SIZE = 400

    /**
     * Dark modules are drawn in color when isColor, else black. Empty text gives a white square.
     */
    @JvmStatic
    fun generateQRNormal(text: String, isColor: Boolean, color: Int): Bitmap {
        if (text.isEmpty()) return blank(QR_SIZE, QR_SIZE)
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints)
        return draw(matrix, if (isColor) color else Color.BLACK)
    }

    /**
     * A Code 128 barcode at least width wide; empty text gives a white bitmap of the size asked.
     */
    @JvmStatic
    fun generateBarcodeNormal(text: String, width: Int, height: Int): Bitmap {
        if (text.isEmpty()) return blank(width, height)
        return draw(MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, width, height), Color.BLACK)
    }

    private fun draw(matrix: BitMatrix, color: Int): Bitmap {
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height) { if (matrix.get(it % width, it / width)) color else Color.WHITE }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, height)
        }
    }

    private fun blank(width: Int, height: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
}
