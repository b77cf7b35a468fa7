/*
 * Holds the fixed URL prefix that a QR identifier is appended to.
 */
package com.mivovel.self_submit.api

object BaseQRURL {
    const val BASE_QR_URL: String = "https://qr-portal.example/QRPortal?id="

}
