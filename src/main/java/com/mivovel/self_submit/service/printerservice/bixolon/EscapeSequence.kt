/*
 * Maps an integer selection index to a printer escape sequence, built by appending a short code to
 * the two-character prefix in ESCAPE_CHARACTERS. The prefix is a mutable var that is read on every
 * call, so reassigning it changes every sequence returned afterwards. Indexes outside 0 to 33
 * yield an empty string instead of failing.
 */
package com.mivovel.self_submit.service.printerservice.bixolon

object EscapeSequence {
    // ESC '|' prefix of the POS printer escape sequences
    var ESCAPE_CHARACTERS = String(byteArrayOf(27, '|'.toByte()))


    // Returns the escape sequence for the selected position, or an empty string if there is none
    fun getString(selectedPosition: Int): String {
        // The indexes run from 0 to 33 without gaps. For example, getString(8) returns the prefix
        // plus "!bC", the "!" form of index 7; pairs 9/10 and 11/12 follow the same pattern.
        return when (selectedPosition) {
            0 -> ESCAPE_CHARACTERS + "N"

            1 -> ESCAPE_CHARACTERS + "aM"

            2 -> ESCAPE_CHARACTERS + "bM"

            3 -> ESCAPE_CHARACTERS + "cM"

            4 -> ESCAPE_CHARACTERS + "lA"

            5 -> ESCAPE_CHARACTERS + "cA"

            6 -> ESCAPE_CHARACTERS + "rA"

            7 -> ESCAPE_CHARACTERS + "bC"
            8 -> ESCAPE_CHARACTERS + "!bC"

            9 -> ESCAPE_CHARACTERS + "uC"
            10 -> ESCAPE_CHARACTERS + "!uC"

            11 -> ESCAPE_CHARACTERS + "rvC"
            12 -> ESCAPE_CHARACTERS + "!rvC"
            13 -> ESCAPE_CHARACTERS + "1C"

            14 -> ESCAPE_CHARACTERS + "2C"

            15 -> ESCAPE_CHARACTERS + "3C"

            16 -> ESCAPE_CHARACTERS + "4C"
            // Indexes 17 to 24 put a digit before "hC", and 25 to 32 put one before "vC". The
            // digit is the index minus 16 or minus 24, so 19 gives "3hC" and 27 gives "3vC".
            17 -> ESCAPE_CHARACTERS + "1hC"

            18 -> ESCAPE_CHARACTERS + "2hC"
            19 -> ESCAPE_CHARACTERS + "3hC"
            20 -> ESCAPE_CHARACTERS + "4hC"
            21 -> ESCAPE_CHARACTERS + "5hC"
            22 -> ESCAPE_CHARACTERS + "6hC"
            23 -> ESCAPE_CHARACTERS + "7hC"
            24 -> ESCAPE_CHARACTERS + "8hC"

            25 -> ESCAPE_CHARACTERS + "1vC"
            26 -> ESCAPE_CHARACTERS + "2vC"
            27 -> ESCAPE_CHARACTERS + "3vC"
            28 -> ESCAPE_CHARACTERS + "4vC"
            29 -> ESCAPE_CHARACTERS + "5vC"
            30 -> ESCAPE_CHARACTERS + "6vC"
            31 -> ESCAPE_CHARACTERS + "7vC"
            32 -> ESCAPE_CHARACTERS + "8vC"


            33 -> ESCAPE_CHARACTERS + "dM"

            else -> ""
        }
    }

}
