package com.mivovel.self_submit.api

import com.mivovel.self_submit.prefs.Const
import com.mivovel.self_submit.prefs.SharePrefs

/**
 * Where the app's API lives for the chosen server (SharePrefs.server).
 */
object URL {

    /**
     * The zone link the login answered for the chosen server, else the base-URL setting, else the
     * server's default host. Always ends with "/", as Retrofit needs.
     */
    val baseServer: String
        get() {
            val zoneLink = when (SharePrefs.server) {
                Const.SIT -> SharePrefs.zoneLinkSIT
                Const.UAT -> SharePrefs.zoneLinkUAT
                else -> SharePrefs.zoneLinkProduction
            }
            val url = zoneLink.ifEmpty { SharePrefs.baseUrl }.ifEmpty {
                when (SharePrefs.server) {
                    Const.SIT -> "https://sit-api.queue.example/"
                    Const.UAT -> "https://uat-api.queue.example/"
                    else -> "https://api.queue.example/"
                }
            }
            return if (url.endsWith("/")) url else "$url/"
        }

    val urlFileLanguage: String
        get() = baseServer + "language/master_language.json"
}
