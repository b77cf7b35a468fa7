/*
 * Describes one selectable language by code, label, version and link, each an empty string by
 * default and serializable as a whole.
 */
package com.mivovel.self_submit.api.model.language

import java.io.Serializable

data class MasterLanguageList(
    var code: String = "",
    var label:String = "",
    var version:String ="",
    var link:String = ""
): Serializable
