/*
 * Gathers a version string and one text section per screen or alert into a single Serializable
 * object; each section defaults to a newly constructed instance.
 */
package com.mivovel.self_submit.api.model.language

import java.io.Serializable

data class DataLanguageFile(
    var version: String = "",
    var login_page: ChildLoginPage = ChildLoginPage(),
    var menu_language: ChildMenuLanguage = ChildMenuLanguage(),
    var main_page: ChildMainPage = ChildMainPage(),
    var card_queue_page: ChildCardQueuePage = ChildCardQueuePage(),
    var input_data_page: ChildInputDataPage = ChildInputDataPage(),
    var alert_none_data: ChildAlertNoneData = ChildAlertNoneData(),
    var alert_print_q: ChildAlertPrintQ = ChildAlertPrintQ(),
    var card_queue: ChildCardQue = ChildCardQue(),
) : Serializable
