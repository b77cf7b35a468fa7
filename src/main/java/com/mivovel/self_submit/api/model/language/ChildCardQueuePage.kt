/*
 * Groups one page's mutable text properties into a single Serializable object.
 */
package com.mivovel.self_submit.api.model.language

import java.io.Serializable

/**
 * All properties have defaults, so Kotlin also generates a no-argument constructor.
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
