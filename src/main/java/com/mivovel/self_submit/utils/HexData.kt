package com.mivovel.self_submit.utils

object HexData {

    /**
     * The text's bytes as hex, two upper-case digits a byte with no separator: "12" gives "3132".
     */
    fun str2Hex(text: String): String =
        text.toByteArray().joinToString("") { "%02X".format(it.toInt() and 0xFF) }
}
