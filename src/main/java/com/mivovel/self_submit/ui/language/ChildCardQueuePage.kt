/*
 * Groups nine display strings for the queue page: topic, appointment and queue labels, button
 * captions and two footers.
 */
package com.mivovel.self_submit.ui.language

import java.io.Serializable

/**
 * Every field has a default, so an instance can be built with no arguments.
 */
data class ChildCardQueuePage(
    var txt_back_to_main: String = "",
    var txt_topic: String = "",
    var txt_appointment: String = "",
    var txt_queue_number: String = "",
    var txt_before_queue: String = "",
    var txt_btn_print_q: String = "",
    var txt_btn_back: String = "",
    var txt_first_footer: String = "",
    var txt_last_footer: String = ""
) : Serializable
