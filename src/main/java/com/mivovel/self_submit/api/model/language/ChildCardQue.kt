/*
 * Carries two queue-printing text strings, each empty by default and Java-serializable.
 */
package com.mivovel.self_submit.api.model.language

import java.io.Serializable

data class ChildCardQue(
	var print_queue_before: String = "",
	var print_txt_queue: String = ""
) : Serializable
