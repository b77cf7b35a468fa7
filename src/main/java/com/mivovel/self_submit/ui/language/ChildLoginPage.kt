/*
 * Holds mutable login-page labels, each empty until set, and is Serializable for Java object
 * serialization.
 */
package com.mivovel.self_submit.ui.language

import java.io.Serializable

data class ChildLoginPage(
    var txt_topic_login: String = "",
    var txt_user_name: String = "",
    var txt_password: String = "",
    var txt_station_code: String = "",
    var txt_btn_login: String = ""
): Serializable
