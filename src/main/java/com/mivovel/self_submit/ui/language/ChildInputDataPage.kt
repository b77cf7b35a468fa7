/*
 * Holds mutable text labels for a page with HN, citizen and passport inputs; each label starts
 * empty until it is assigned.
 */
package com.mivovel.self_submit.ui.language

import java.io.Serializable

/**
 * Implements Serializable, so a whole set of labels can go through Java object serialization.
 */
data class ChildInputDataPage(
    var txt_topic: String = "",
    var txt_back_to_main: String = "",
    var txt_intput_hn: String = "",
    var txt_topic_citizen: String = "",
    var txt_input_citizen: String = "",
    var txt_hn: String = "",
    var txt_input_passport: String = "",
    var txt_topic_passport:String = "",
    var txt_passport: String = "",
    var txt_topic_hn: String = "",
    var txt_citizen: String = "",
    var txt_confirm: String = ""
): Serializable
