/*
 * Pulls fields out of a record string whose parts are separated by the literal token ";comma;",
 * and builds a version label whose prefix and number depend on the server setting. The name, phone
 * and code helpers each read one fixed position and return empty when the record has too few parts
 * or more than four. getVersion uses the server from the login request when it has one, otherwise
 * the stored server.
 */
package com.mivovel.self_submit.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.google.gson.JsonArray
import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.Const
import com.mivovel.self_submit.prefs.SharePrefs

object DataQueUtils {
    fun splitRefNo(refNo: String): String {
        var value = ""

        if (refNo.isNotEmpty()) {
            // For example, "A;comma;B" gives "A", and input without the token comes back whole.
            val parts = refNo.split(";comma;")
            value = parts[0]
        }

        return value
    }

    fun splitName(data: String): String {
        var name = ""

        if (data.isNotEmpty()) {
            val parts = data.split(";comma;")
            val count = parts.size

            // The name is the second part, so "A;comma;B" gives "B", while five or more parts give
            // empty.
            name = when (count) {
                1 -> ""
                2 -> parts[1]
                3 -> parts[1]
                4 -> parts[1]
                else -> ""
            }
        }

        return name
    }

    fun splitPhoneNo(data: String): String {
        var phoneNo = ""
        // There is no empty check here, but an empty string splits into one part and so still
        // yields empty.
        val parts = data.split(";comma;")
        val count = parts.size

        phoneNo = when (count) {
            1 -> ""
            2 -> ""
            3 -> parts[2]
            4 -> parts[2]
            else -> ""
        }

        return phoneNo
    }

    fun splitVNCode(data: String): String {
        var vnCode = ""

        if (data.isNotEmpty()) {
            val parts = data.split(";comma;")
            val count = parts.size

            vnCode = when (count) {
                1 -> ""
                2 -> ""
                3 -> ""
                4 -> parts[3]
                else -> ""
            }
        }

        return vnCode
    }

    fun stationListOnline(stationList: JsonArray){
    }

}

fun getVersion(context: Context): String {
    try {
        val pInfo: PackageInfo =
            context.packageManager.getPackageInfo(context.packageName, 0)
        val version = pInfo.versionName
        val versionSIT: String = context.resources.getString(R.string.versionSIT)
        val versionUAT: String = context.resources.getString(R.string.versionUAT)

        val server = if (SharePrefs.loginRequest?.server != null){
            SharePrefs.loginRequest?.server!!
        }else{
            SharePrefs.server
        }
        // SIT and UAT read their version from string resources, and any other server uses the
        // installed versionName with a V prefix.
        when (server) {
            Const.SIT -> {
                return "S $versionSIT"
            }
            Const.UAT -> {
                return "U $versionUAT"
            }
            else -> {
                return "V $version"
            }
        }
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        // The label is empty when the package lookup fails.
        return ""
    }
}
