/*
 * Serializable data class of a page's text properties; all have defaults, so it can be built
 * without arguments.
 */
package com.mivovel.self_submit.api.model.language

import java.io.Serializable

data class ChildInputDataPage(
	var txt_back_to_main: String = "",
	var txt_intput_hn: String = "",
	var txt_topic_citizen: String = "",
	var txt_hn: String = "",
	var txt_citizen: String = "",
	var txt_confirm: String = "",
): Serializable
