/*
 * Carries text for print success and error messages and for a printed header and footer; each
 * field defaults to an empty string.
 */
package com.mivovel.self_submit.api.model.language

import java.io.Serializable

data class ChildAlertPrintQ(
	var txt_print_success: String = "",
	var txt_print_error: String = "",
	var txt_print_header: String = "",
	var txt_print_footer: String = ""
) : Serializable
