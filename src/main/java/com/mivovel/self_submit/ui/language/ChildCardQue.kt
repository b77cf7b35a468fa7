/*
 * Holds two queue-related print strings, empty by default.
 */
package com.mivovel.self_submit.ui.language

import java.io.Serializable

data class ChildCardQue(
    var print_queue_before: String = "",
    var print_txt_queue: String = ""
) : Serializable
