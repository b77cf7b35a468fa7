/*
 * Holds the login screen's text labels, each defaulting to an empty string so the class builds
 * without arguments.
 */
package com.mivovel.self_submit.api.model.language

import java.io.Serializable

data class ChildLoginPage(
    var txt_topic_login: String = "",
    var txt_user_name: String = "",
    var txt_password: String = "",
    var txt_station_code: String = "",
    var txt_btn_login: String = ""
) : Serializable
