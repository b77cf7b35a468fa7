package com.mivovel.self_submit.utils

import com.mivovel.self_submit.api.model.EDCResponse

/**
 * Reads a card reader reply into edc. Every "TT" pair is removed, then the text is cut at each
 * remaining "T"; a token's first character is the key of its field, and tokens with other keys are
 * ignored. citizenID is cleared first and keeps the first "1" token; the other fields are set only
 * by their own tokens. Returns false, leaving the other fields alone, for a reply that starts with
 * 0x02 and holds "ND": it carries no card data.
 */
fun readEdcReply(result: String, edc: EDCResponse): Boolean {
    edc.citizenID = ""
    val resultMsg = result.replace("TT", "")
    if ((resultMsg.contains("ND") || resultMsg.startsWith(0x06.toChar())) && resultMsg.startsWith(0x02.toChar())) {
        return false
    }
    resultMsg.split("T").forEach {
        if (it.isEmpty()) return@forEach
        when (it.first()) {
            '1' -> if (edc.citizenID.isEmpty()) edc.citizenID = fieldOf(it, true)
            '2' -> edc.firstName = fieldOf(it, false)
            '3' -> edc.lastName = fieldOf(it, false)
            '6' -> edc.healthCard = fieldOf(it, false)
            'A' -> edc.idLocation = fieldOf(it, true)
            'B' -> edc.locationName = fieldOf(it, true)
            'H' -> edc.privilegeCode1 = fieldOf(it, true)
            'I' -> edc.privilegeCode2 = fieldOf(it, true)
            'J' -> edc.privilegeName1 = fieldOf(it, true)
            'X' -> edc.privilegeName2 = fieldOf(it, true)
            'W' -> edc.privilegeID = fieldOf(it, true)
        }
    }
    return true
}

/**
 * Drops the three leading characters of a token and, when trimLast is set, its last character
 * too: "1AB1234X" gives "1234" with trimLast and "1234X" without. Too short a token gives "".
 */
private fun fieldOf(token: String, trimLast: Boolean): String {
    val end = if (trimLast) token.length - 1 else token.length
    return if (end >= 3) token.substring(3, end) else ""
}
