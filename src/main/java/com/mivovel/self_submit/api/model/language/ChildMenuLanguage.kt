/*
 * Holds the one language-selection label, empty by default, as a Serializable value.
 */
package com.mivovel.self_submit.api.model.language

import java.io.Serializable

data class ChildMenuLanguage(
    var txt_select_language: String = ""
) : Serializable
