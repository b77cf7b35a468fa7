/*
 * Stateless string helpers: parse text into Boolean or Int values, rebuild day-month-year date
 * strings in slash-separated forms, turn hex text into bytes and zero-pad short ids.
 * convertFormatDate passes the month field to formatMonth, and printDate passes it to printMonth.
 * Both month helpers build a fresh lookup map on each call, so no state is kept between calls and
 * the call order does not matter. The date helpers index three fields directly, so an input with
 * fewer fields throws. A month the lookup misses appears as the text "null" inside the result.
 */
package com.mivovel.self_submit.converter

import org.joda.time.DateTime
import java.util.Locale

object UtilConvert {

    /**
     * Only the exact lowercase text "true" gives true; "True", " true" or any other value gives
     * false.
     */
    fun convertStringToBoolean(value: String): Boolean {
        if (value == "true") {
            return true
        }
        return false
    }

    fun convertStringToInt(value: String): Int {
        // Anything that fails the pattern returns 0, including the empty string; a decimal gives
        // its whole part. A digit run beyond Int range passes the pattern and then throws in toInt.
        if(value.matches(Regex("-?\\d+(\\.\\d+)?"))){
            return value.substringBefore('.').toInt()
        }
        return 0
    }

    /**
     * A space is checked before a dash, so "01 Jan 2024" becomes "01/01/2024" through
     * formatMonth's space branch. A dashed date keeps its field order: "2024-01-15" becomes
     * "2024/ม.ค./15". Separators must be single, because "01  Jan 2024" yields an empty month
     * field and the text "null". With neither separator the input comes back unchanged and
     * untrimmed.
     */
    fun convertFormatDate(date: String, lang: String): String {
        val temp = date.trim()
        if (temp.indexOf(' ') > 0) {
            val parts = temp.split(Regex(" ")).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The untrimmed original date is passed on, so formatMonth picks its branch from the
            // whole input. A leading or trailing space therefore sends a dashed date such as "
            // 2024-Jan-15" into the space branch as well, giving "01" instead of a Thai name.
            return parts[0] + "/" + formatMonth(
                date,
                parts[1],
                lang
            ) + "/" + parts[2]
        } else if (temp.indexOf('-') > 0) {
            val parts = temp.split(Regex("-")).dropLastWhile { it.isEmpty() }.toTypedArray()
            return parts[0] + "/" + formatMonth(
                date,
                parts[1],
                lang
            ) + "/" + parts[2]
        }
        return date
    }

    /**
     * The branch comes from the first of space, slash or dash found in date, then from the month's
     * length: three-letter English names or two-digit numbers. Only the space branch with a
     * three-letter name yields a two-digit number; every other match yields a Thai month
     * abbreviation. Lookups are case-sensitive, so "jan" returns null, as does any other length
     * such as "1". With no separator the month comes back unchanged.
     */
    fun formatMonth(date: String, month: String, lang: String): String? {
        val mapMonth2digit = HashMap<String, String>()
        if (date.contains(' ')) {
            when (month.length) {
                3 -> {
                    mapMonth2digit["Jan"] = "01"
                    mapMonth2digit["Feb"] = "02"
                    mapMonth2digit["Mar"] = "03"
                    mapMonth2digit["Apr"] = "04"
                    mapMonth2digit["May"] = "05"
                    mapMonth2digit["Jun"] = "06"
                    mapMonth2digit["Jul"] = "07"
                    mapMonth2digit["Aug"] = "08"
                    mapMonth2digit["Sep"] = "09"
                    mapMonth2digit["Oct"] = "10"
                    mapMonth2digit["Nov"] = "11"
                    mapMonth2digit["Dec"] = "12"
                    return mapMonth2digit[month]
                }
                2 -> {
                    mapMonth2digit["01"] = "ม.ค."
                    mapMonth2digit["02"] = "ก.พ."
                    mapMonth2digit["03"] = "มี.ค."
                    mapMonth2digit["04"] = "เม.ย."
                    mapMonth2digit["05"] = "พ.ค."
                    mapMonth2digit["06"] = "มิ.ย."
                    mapMonth2digit["07"] = "ก.ค."
                    mapMonth2digit["08"] = "ส.ค."
                    mapMonth2digit["09"] = "ก.ย."
                    mapMonth2digit["10"] = "ต.ค."
                    mapMonth2digit["11"] = "พ.ย."
                    mapMonth2digit["12"] = "ธ.ค."
                    return mapMonth2digit[month]
                }
                else -> return null
            }
        } else if (date.contains('/')) {
            when (month.length) {
                3 -> {
                    mapMonth2digit["Jan"] = "ม.ค."
                    mapMonth2digit["Feb"] = "ก.พ."
                    mapMonth2digit["Mar"] = "มี.ค."
                    mapMonth2digit["Apr"] = "เม.ย."
                    mapMonth2digit["May"] = "พ.ค."
                    mapMonth2digit["Jun"] = "มิ.ย."
                    mapMonth2digit["Jul"] = "ก.ค."
                    mapMonth2digit["Aug"] = "ส.ค."
                    mapMonth2digit["Sep"] = "ก.ย."
                    mapMonth2digit["Oct"] = "ต.ค."
                    mapMonth2digit["Nov"] = "พ.ย."
                    mapMonth2digit["Dec"] = "ธ.ค."
                    return mapMonth2digit[month]
                }
                2 -> {
                    mapMonth2digit["01"] = "ม.ค."
                    mapMonth2digit["02"] = "ก.พ."
                    mapMonth2digit["03"] = "มี.ค."
                    mapMonth2digit["04"] = "เม.ย."
                    mapMonth2digit["05"] = "พ.ค."
                    mapMonth2digit["06"] = "มิ.ย."
                    mapMonth2digit["07"] = "ก.ค."
                    mapMonth2digit["08"] = "ส.ค."
                    mapMonth2digit["09"] = "ก.ย."
                    mapMonth2digit["10"] = "ต.ค."
                    mapMonth2digit["11"] = "พ.ย."
                    mapMonth2digit["12"] = "ธ.ค."
                    return mapMonth2digit[month]
                }
                else -> return null
            }
        } else if (date.contains('-')) {
            when (month.length) {
                3 -> {
                    mapMonth2digit["Jan"] = "ม.ค."
                    mapMonth2digit["Feb"] = "ก.พ."
                    mapMonth2digit["Mar"] = "มี.ค."
                    mapMonth2digit["Apr"] = "เม.ย."
                    mapMonth2digit["May"] = "พ.ค."
                    mapMonth2digit["Jun"] = "มิ.ย."
                    mapMonth2digit["Jul"] = "ก.ค."
                    mapMonth2digit["Aug"] = "ส.ค."
                    mapMonth2digit["Sep"] = "ก.ย."
                    mapMonth2digit["Oct"] = "ต.ค."
                    mapMonth2digit["Nov"] = "พ.ย."
                    mapMonth2digit["Dec"] = "ธ.ค."
                    return mapMonth2digit[month]
                }
                2 -> {
                    mapMonth2digit["01"] = "ม.ค."
                    mapMonth2digit["02"] = "ก.พ."
                    mapMonth2digit["03"] = "มี.ค."
                    mapMonth2digit["04"] = "เม.ย."
                    mapMonth2digit["05"] = "พ.ค."
                    mapMonth2digit["06"] = "มิ.ย."
                    mapMonth2digit["07"] = "ก.ค."
                    mapMonth2digit["08"] = "ส.ค."
                    mapMonth2digit["09"] = "ก.ย."
                    mapMonth2digit["10"] = "ต.ค."
                    mapMonth2digit["11"] = "พ.ย."
                    mapMonth2digit["12"] = "ธ.ค."
                    return mapMonth2digit[month]
                }
                else -> return null
            }
        }
        return month
    }

    /**
     * Three-letter English names map to "01" through "12". Two-character input passes through only
     * if it is already "01" to "12", so "13", "1" or "jan" give null.
     */
    fun printMonth(monthIn: String): String? {
        var month = monthIn
        if ((month.length == 3)) {
            val mapMonth = HashMap<String, String>()
            mapMonth["Jan"] = "01"
            mapMonth["Feb"] = "02"
            mapMonth["Mar"] = "03"
            mapMonth["Apr"] = "04"
            mapMonth["May"] = "05"
            mapMonth["Jun"] = "06"
            mapMonth["Jul"] = "07"
            mapMonth["Aug"] = "08"
            mapMonth["Sep"] = "09"
            mapMonth["Oct"] = "10"
            mapMonth["Nov"] = "11"
            mapMonth["Dec"] = "12"
            return mapMonth[month]
        } else if (month.length == 2) {
            val mapMonth = HashMap<String, String>()
            mapMonth["01"] = "01"
            mapMonth["02"] = "02"
            mapMonth["03"] = "03"
            mapMonth["04"] = "04"
            mapMonth["05"] = "05"
            mapMonth["06"] = "06"
            mapMonth["07"] = "07"
            mapMonth["08"] = "08"
            mapMonth["09"] = "09"
            mapMonth["10"] = "10"
            mapMonth["11"] = "11"
            mapMonth["12"] = "12"
            return mapMonth[month]
        }
        return null
    }

    /**
     * Both language branches give the same result; only the separator decides the field order. "15
     * Jan 2567" in a year other than 2567 becomes "15/01/2024", and "2024-03-05" during 2024
     * becomes "05/03/2024" because the year is kept. A year field that is not a plain integer
     * throws NumberFormatException unless it equals the current year.
     */
    fun printDate(date: String, language: String): String? {
        var temp = date
        // The current year comes from the default time zone's clock and is compared as text, so
        // "02024" never matches and goes through the subtraction.
        val now = DateTime.now()
        val year: String = now.year.toString()
        val lang = language.lowercase(Locale.getDefault())
        // Years other than the current one are taken as Buddhist era (543 years ahead)
        if(lang == "th"){
            temp = temp.trim()
            if (temp.indexOf(' ') > 0) {
                val parts = temp.trim().split(Regex(" ")).dropLastWhile { it.isEmpty() }.toTypedArray()
                return parts[0] + "/" +
                        printMonth(
                            parts[1]
                        ) + "/" + ((if ((parts[2] == year)) parts[2] else (parts[2].toInt() - 543).toString()))
            } else if (temp.indexOf('-') > 0) {
                val parts = temp.trim().split(Regex("-")).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The dashed form is read year-first and rebuilt day-first, the same as in the
                // other language branch.
                return parts[2] + "/" +
                        printMonth(
                            parts[1]
                        ) + "/" + ((if ((parts[0] == year)) parts[0] else (parts[0].toInt() - 543).toString()))
            }
        } else {
            temp = temp.trim()
            if (temp.indexOf(' ') > 0) {
                val parts = temp.split(Regex(" ")).dropLastWhile { it.isEmpty() }.toTypedArray()
                return parts[0] + "/" + printMonth(
                    parts[1]
                ) + "/" + ((if ((parts[2] == year)) parts[2] else (parts[2].toInt() - 543).toString()))
            } else if (temp.indexOf('-') > 0) {
                val parts = temp.split(Regex("-")).dropLastWhile { it.isEmpty() }.toTypedArray()
                return parts[2] + "/" + printMonth(
                    parts[1]
                ) + "/" + ((if ((parts[0] == year)) parts[0] else (parts[0].toInt() - 543).toString()))
            }
        }
        // Input with neither separator comes back trimmed but otherwise unconverted.
        return temp
    }

    /**
     * Every lowercase "0x" and all whitespace are stripped, then each pair of characters is parsed
     * in base 16 into one byte. For example, "0x1A 2b" gives [26, 43], and "ff" gives -1 after
     * narrowing to a byte. A non-hex pair, including an uppercase "0X", throws
     * NumberFormatException.
     */
    fun stringTobytes(hexString: String): ByteArray {
        var hexString = hexString
        hexString = hexString.trim().replace("0x".toRegex(), "").replace("\\s+".toRegex(),"")
        val result = ByteArray(hexString.length / 2)
        var i = 0
        var j = 0
        while (i <= hexString.length - 1) {
            // When one character is left over, substring(i, i + 2) reads past the end, so an odd
            // count throws StringIndexOutOfBoundsException here before result is indexed.
            val strByte = hexString.substring(i, i + 2)
            result[j] = strByte.toInt(16).toByte()
            i += 2
            j++
        }
        return result
    }

    /**
     * Left-pads with zeros to four characters: "7" becomes "0007" and "1F" becomes "001F". An
     * empty id, or one of four or more characters, comes back unchanged, and the result is never
     * null.
     */
    fun hex4digits(id: String): String? {
        var result = id
        if (id.length == 1) {
            result = "000$id"
        } else if (id.length == 2) {
            result = "00$id"
        } else if (id.length == 3) {
            result = "0$id"
        }
        return result
    }
}
