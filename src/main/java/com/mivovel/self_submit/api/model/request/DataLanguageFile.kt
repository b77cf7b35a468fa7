/*
 * Holds one full set of interface text, grouped into child objects from the ui.language package,
 * plus a version string, and can be passed around as java.io.Serializable.
 */
package com.mivovel.self_submit.api.model.request

import com.mivovel.self_submit.ui.language.ChildAlertNoneData
import com.mivovel.self_submit.ui.language.ChildAlertPrintQ
import com.mivovel.self_submit.ui.language.ChildCardQue
import com.mivovel.self_submit.ui.language.ChildCardQueuePage
import com.mivovel.self_submit.ui.language.ChildInputDataPage
import com.mivovel.self_submit.ui.language.ChildLoginPage
import com.mivovel.self_submit.ui.language.ChildMainPage
import com.mivovel.self_submit.ui.language.ChildMenuLanguage

import java.io.Serializable

/**
 * Every property has a default, so an instance can be built with no arguments, starting with an
 * empty version and a fresh child object in each section. Java serialization also writes each
 * child object, so those types must be serializable as well.
 */
data class DataLanguageFile(
        var version:String = "",
        var login_page:ChildLoginPage = ChildLoginPage(),
        var menu_language:ChildMenuLanguage = ChildMenuLanguage(),
        var main_page:ChildMainPage = ChildMainPage(),
        var card_queue_page:ChildCardQueuePage = ChildCardQueuePage(),
        var input_data_page: ChildInputDataPage = ChildInputDataPage(),
        var alert_none_data: ChildAlertNoneData = ChildAlertNoneData(),
        var alert_print_q: ChildAlertPrintQ = ChildAlertPrintQ(),
        var card_queue: ChildCardQue = ChildCardQue()
) : Serializable
