/*
 * Holds main-page text strings, each defaulting to empty, and is Serializable.
 */
package com.mivovel.self_submit.ui.language

import java.io.Serializable

data class ChildMainPage (
    var txt_topic_main : String = "",
    var txt_separator : String = "",
    var txt_insert_id_card : String = "",
    var txt_btn_input_data : String = ""

) : Serializable{
}
