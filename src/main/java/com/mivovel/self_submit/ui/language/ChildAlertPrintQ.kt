/*
 * Holds four print messages (success, error, header and footer), each empty by default and
 * mutable.
 */
package com.mivovel.self_submit.ui.language

import java.io.Serializable

data class ChildAlertPrintQ(
    var txt_print_success: String = "",
    var txt_print_error: String = "",
    var txt_print_header: String = "",
    var txt_print_footer: String = ""
) : Serializable
