@file:JvmName("UtilsKt")

package com.mivovel.self_submit.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout

import com.mivovel.self_submit.R
import com.mivovel.self_submit.prefs.Const
import com.mivovel.self_submit.prefs.SharePrefs

fun getVersion(context: Context): String {
    try {
        val pInfo: PackageInfo =
            context.packageManager.getPackageInfo(context.packageName, 0)
        val version = pInfo.versionName
        val versionSIT: String = context.resources.getString(R.string.versionSIT)
        val versionUAT: String = context.resources.getString(R.string.versionUAT)

        // The server saved with the login request takes precedence over the stored default
        var prmServer = 0
        // A saved login request's server overrides the stored default.
        prmServer = if (SharePrefs.loginRequest?.server != null){
            SharePrefs.loginRequest?.server!!
        }else{
            SharePrefs.server
        }
        // Server 0 shows the SIT string and 1 the UAT string. Any other value shows the installed
        // versionName.
        when (prmServer) {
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
        return ""
    }
}
