/*
 * Holds a serializable list of language entries that is empty by default.
 */
package com.mivovel.self_submit.api.model.language

import java.io.Serializable

data class MasterLangFileConfig(
    var lang: ArrayList<MasterLanguageList> = ArrayList()
) : Serializable
