/*
 * Groups one text section per screen or alert under a version string, each starting as a newly
 * constructed instance so that no field is null.
 */
package com.mivovel.self_submit.ui.language

class LanguageConfigFile {
    var version: String = ""
    var loginPage: ChildLoginPage = ChildLoginPage()
    var menuLanguage: ChildMenuLanguage = ChildMenuLanguage()
    var mainPage: ChildMainPage = ChildMainPage()
    var cardQueuePage: ChildCardQueuePage = ChildCardQueuePage()
    var inputDataPage: ChildInputDataPage = ChildInputDataPage()
    var alertNoneData: ChildAlertNoneData = ChildAlertNoneData()
    var alertPrintQ: ChildAlertPrintQ = ChildAlertPrintQ()
}
