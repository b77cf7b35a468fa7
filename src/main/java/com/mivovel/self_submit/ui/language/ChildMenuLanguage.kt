/*
 * Holds the language-menu prompt text, empty by default, as Serializable data.
 */
package com.mivovel.self_submit.ui.language

import java.io.Serializable

data class ChildMenuLanguage(
    var txt_select_language : String = ""
) : Serializable {
}
