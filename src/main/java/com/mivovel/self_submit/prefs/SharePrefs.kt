/*
 * Keeps the app's settings as delegated properties backed by Hawk, plus the login request saved as
 * a JSON file on external storage. Each Pref delegate reads Hawk on every get and writes it on
 * every set, so nothing is cached here. deleteParam removes the ticket-setting keys so those
 * properties read as their defaults again. clearCacheFile deletes the file that readFileLogin
 * reads and writeFileLogin fills. Hawk has to be initialized, as SelfSubmit.onCreate does, before
 * any property is read.
 */
package com.mivovel.self_submit.prefs

import android.content.Context
import android.os.Environment
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.mivovel.self_submit.api.model.request.DataLanguageFile
import com.mivovel.self_submit.api.model.request.LoginRequest
import com.mivovel.self_submit.api.model.request.MasterLangFileConfig
import com.mivovel.self_submit.api.model.request.ParameterRequest
import com.mivovel.self_submit.api.model.response.LoginResponse
import com.orhanobut.hawk.Hawk
import java.io.File
import java.io.IOException
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import timber.log.Timber

/**
 * The app's settings, each kept in Hawk under its Const.PREF_* key; a setting never written reads
 * as its default. Java reads them as SharePrefs.INSTANCE.getX().
 */
object SharePrefs {

    /**
     * Nothing is stored until a set. While the key is absent, each get returns the default given
     * here.
     */
    private class Pref<T>(private val key: String, private val default: T) : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T = Hawk.get(key, default)
        // Hawk deletes the key when the value is null.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            Hawk.put(key, value)
        }
    }

    // language
    var languageFile by Pref(Const.PREF_LANGUAGE_FILE, DataLanguageFile())
    var masterLangList by Pref(Const.PREF_MASTER_LANG_LIST, MasterLangFileConfig())
    /**
     * paramRequest sends this code with the token.
     */
    var langCode by Pref(Const.PREF_LANG, "th")
    var langName by Pref(Const.PREF_LANG_NAME, "ภาษาไทย")
    var versionLang by Pref(Const.PREF_VERSION_LANG, "")

    // login; a missing login request reads as an empty one, whose server is null
    var loginRequest by Pref<LoginRequest?>(Const.PREF_LOGIN_REQUEST_JSON, LoginRequest())
    /**
     * The default is null, so callers get null until a login response has been saved.
     */
    var loginResponse by Pref<LoginResponse?>(Const.PREF_LOGIN_RESPONSE_JSON, null)
    var userToken by Pref(Const.PREF_USER_TOKEN, "")
    var userName by Pref(Const.PREF_USER_NAME, "")
    /**
     * Both read 0 until a value is stored.
     */
    var staffID by Pref(Const.PREF_STAFF_ID, 0)
    var stationId by Pref(Const.PREF_STATION_ID, 0)
    var stationName by Pref(Const.PREF_STATION_NAME, "")
    var stationList by Pref(Const.PREF_STATION_LIST, JsonArray())
    var hospitalName by Pref(Const.PREF_HOSPITAL_NAME, "")
    var logoHospital by Pref(Const.PREF_LOGO_HOSPITAL, "")

    // server: 0 SIT, 1 UAT, 2 PRD
    var server by Pref(Const.PREF_SERVER, Const.PRD)
    var serverName by Pref(Const.PREF_SERVER_NAME, "")
    var flavor by Pref(Const.PREF_FLAVOR, "V ")
    /**
     * URL.baseServer falls back to this only when the zone link for the chosen server is empty.
     */
    var baseUrl by Pref(Const.PREF_BASE_URL, "")
    /**
     * URL.baseServer reads only the link that matches server.
     */
    var zoneLinkSIT by Pref(Const.PREF_ZONE_LINK_SIT, "")
    var zoneLinkUAT by Pref(Const.PREF_ZONE_LINK_UAT, "")
    var zoneLinkProduction by Pref(Const.PREF_ZONE_LINK_PRD, "")

    // devices
    var printerName by Pref(Const.PREF_PRINTER_NAME, "SUNMI")
    var printerModel by Pref(Const.PREF_PRINTER_MODEL, "")
    var printerConnected by Pref(Const.PREF_PRINTER_CONNECTED, false)
    var isNetworkConnected by Pref(Const.PREF_NETWORK_CONNECTED, false)
    /**
     * Unlike the others, this one is keyed by a literal string and reads null until set.
     */
    var typeKeyboard by Pref<Int?>("PREF_TYPE_KEYBOARD", null)

    // ticket settings (Parameter.setParam)
    var param by Pref(Const.PREF_PARAM, "")
    var receiptStyle by Pref(Const.PREF_RECEIPT_STYLE, "normal")
    var receiptShowName by Pref(Const.PREF_RECEIPT_SHOW_NAME, false)
    var receiptShowRoom by Pref(Const.PREF_RECEIPT_SHOW_ROOM, "")
    var receiptShowQRCode by Pref(Const.PREF_RECEIPT_SHOW_QR_CODE, false)
    var receiptShowCitizenID by Pref(Const.PREF_RECEIPT_SHOW_CITIZENID, false)
    var receiptShowDepartment by Pref(Const.PREF_RECEIPT_SHOW_DEPARTMENT, false)
    var receiptShowUserName by Pref(Const.PREF_PRINT_USER, false)
    var receiptWaitQueue by Pref(Const.PREF_RECEIPT_WAIT_QUEUE, false)
    var receiptCommentLine1 by Pref(Const.PREF_RECEIPT_COMMENT_LINE_1, "")
    var receiptCommentLine2 by Pref(Const.PREF_RECEIPT_COMMENT_LINE_2, "")
    var receiptLogoPrint by Pref(Const.PREF_RECEIPT_LOGO_PRINT, "")
    var receiptAmount by Pref(Const.PREF_RECEIPT_AMOUNT, 0)
    var printAmount by Pref(Const.PREF_PRINT_AMOUNT, 1)
    var printRefNo by Pref(Const.PREF_PRINT_REF_NO, "")
    var printBarcode by Pref(Const.PREF_PRINT_BARCODE, false)
    var queqLogo by Pref(Const.PREF_PRINT_QUE_LOGO, "")
    var adsText by Pref(Const.PREF_ADS_TEXT, "")
    var adsImage by Pref(Const.PREF_ADS_IMAGE, "")

    /**
     * Drops every setting that Parameter.setParam writes.
     */
    fun deleteParam() {
        // These 16 keys are deleted, so for example printAmount then reads 1 and receiptStyle
        // reads "normal". param, receiptLogoPrint and receiptAmount are not in the list and keep
        // their values.
        listOf(
            Const.PREF_RECEIPT_SHOW_NAME, Const.PREF_RECEIPT_SHOW_ROOM, Const.PREF_PRINT_QUE_LOGO,
            Const.PREF_RECEIPT_WAIT_QUEUE, Const.PREF_PRINT_AMOUNT, Const.PREF_ADS_IMAGE,
            Const.PREF_ADS_TEXT, Const.PREF_RECEIPT_COMMENT_LINE_1, Const.PREF_RECEIPT_COMMENT_LINE_2,
            Const.PREF_PRINT_REF_NO, Const.PREF_PRINT_USER, Const.PREF_PRINT_BARCODE,
            Const.PREF_RECEIPT_STYLE, Const.PREF_RECEIPT_SHOW_QR_CODE,
            Const.PREF_RECEIPT_SHOW_CITIZENID, Const.PREF_RECEIPT_SHOW_DEPARTMENT
        ).forEach { Hawk.delete(it) }
    }

    /**
     * Removes the login file, so the next start does not log in by itself.
     */
    fun clearCacheFile() {
        // File.delete returns false without throwing when the file is absent, so this call does
        // nothing when no login is saved.
        loginFile().delete()
    }

    fun writeFileLogin(context: Context, loginRequest: LoginRequest) {
        val file = loginFile()
        try {
            // Creates the QQ_Self_Submit folder first, since writeText cannot create it. Only an
            // IOException is caught and logged.
            file.parentFile?.mkdirs()
            file.writeText(Gson().toJson(loginRequest))
        } catch (e: IOException) {
            Timber.e(e, "writeFileLogin: %s", file)
        }
    }

    fun readFileLogin(context: Context): LoginRequest? {
        val file = loginFile()
        // Returns null when no file exists.
        return if (file.exists()) Gson().fromJson(file.readText(), LoginRequest::class.java) else null
    }

    /**
     * Built from the token and language code as stored at the moment of the call.
     */
    fun paramRequest(context: Context) = ParameterRequest(userToken, langCode)

    /**
     * Write, read and delete all use this path: user_auth.txt in QQ_Self_Submit, the folder that
     * also holds ImageFile's Logo folder.
     */
    private fun loginFile() = File(Environment.getExternalStorageDirectory(), "QQ_Self_Submit/user_auth.txt")
}
