/*
 * Holds the main screen's heading, separator and input-button text, all empty by default.
 */
package com.mivovel.self_submit.api.model.language

import java.io.Serializable

data class ChildMainPage(
    var txt_topic_main: String = "",
    var txt_separator: String = "",
    var txt_btn_input_data: String = ""
) : Serializable
