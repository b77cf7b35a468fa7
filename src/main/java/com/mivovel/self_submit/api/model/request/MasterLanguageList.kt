/*
 * Describes one language entry with four strings, each empty by default.
 */
package com.mivovel.self_submit.api.model.request

import java.io.Serializable

data class MasterLanguageList(
        var code:String = "",
        var label:String = "",
        var version:String = "",
        var link: String = ""
) : Serializable
