/*
 * Holds localized texts for alert dialogs and ID or HN input prompts. Every field defaults to an
 * empty string, so an instance can be made with no arguments, and it is Serializable so it can be
 * passed on.
 */
package com.mivovel.self_submit.ui.language

import java.io.Serializable

data class ChildAlertNoneData(
    var txt_data_not_found: String = "",
    var txt_dialog_ok: String = "",
    var txt_alert_dialog: String = "",
    var txt_alert_input: String = "",
    var txt_insert_id_card: String = "",
    var txt_separator: String = "",
    var txt_input_data: String = "",
    var txt_alert_validate_citizen: String = "",
    var txt_alert_ok: String = "",
    var txt_input_invalid_hn: String = "",
    var txt_alert_input_hn: String = "",
    var txt_scan: String = "",
): Serializable
