/*
 * Carries text strings for alert dialogs and for data-input, ID-card and scan prompts; each
 * defaults to empty, and the class is Java-serializable.
 */
package com.mivovel.self_submit.api.model.language

import java.io.Serializable

data class ChildAlertNoneData(
	var txt_data_not_found: String = "",
	var txt_dialog_ok: String = "",
	var txt_alert_dialog: String = "",
	var txt_alert_input: String = "",
	var txt_insert_id_card: String = "",
	var txt_separator: String = "",
	var txt_input_data: String = "",
	var txt_ok: String = "",
	var txt_scan: String = ""
) : Serializable
