/*
 * Top-level helpers with no shared state, for text checks, view margins, toasts, Thai ID
 * validation, wrapping long wording and config lookups. Only dataConfigLanguage and versionName
 * read stored settings, through Hawk and SharePrefs, and checkLength depends on the private
 * getLength to count visible Thai characters.
 */
package com.mivovel.self_submit.utils

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.mivovel.self_submit.R
import com.mivovel.self_submit.api.model.request.DataLanguageFile
import com.mivovel.self_submit.prefs.SharePrefs
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Matches the extension anywhere in the string, not only at its end.
 */
fun setBottomImg(paramBottom: String): Boolean {
    return paramBottom.contains(".png") || paramBottom.contains(".jpg")
}

fun setMarginView(view: View, marginTop: Int){
    // The cast throws unless the view already has LinearLayout.LayoutParams, so the view must sit
    // inside a LinearLayout.
    val lp : LinearLayout.LayoutParams = view.layoutParams as LinearLayout.LayoutParams
    lp.topMargin = marginTop
    view.layoutParams = lp
}

fun toastLong(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}

fun toastShort(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

// Thai national ID checksum: weights 13..2 over the first 12 digits
fun validateThaiID(text: String): Boolean {
    // Text needs at least 13 digits or this throws; the leading "0" puts the first digit at index
    // 1, so weights 14 - i run from 13 to 2.
    val idCard: String = "0$text"
    val arrThaiID: List<Int> = idCard.substring(0, 13).map { it.toString().toInt() }
    val checkDigit: String = text.substring(12, 13)

    val sumVal: Int = arrThaiID.reduceIndexed { i: Int, sum: Int, e: Int ->
        sum + e * (14 - i)
    }

    // This ranges from 1 to 11: a sum of 143 leaves remainder 0, giving 11, whose first character
    // "1" must match the check digit.
    val checkNumLastDigit: Int = 11 - ((sumVal % 11))
    return if (checkNumLastDigit == 10)
        checkDigit == "0"
    else
        checkNumLastDigit.toString()[0].toString() == checkDigit
}

fun dataConfigLanguage(
    context: Context,
): DataLanguageFile {
    val gson = Gson()
    val reader =  BufferedReader(InputStreamReader(context.assets.open("configLanguage/data_config_th.json")))
    val dataConfig:DataLanguageFile = reader.use { gson.fromJson(it, DataLanguageFile::class.java) }
    // The bundled Thai file is parsed on every call, but it is returned only when Hawk holds
    // nothing under this key.
    return Hawk.get("PREF_LANGUAGE_FILE")?:dataConfig
}

fun randomNumber(): String {
    // Returned as a string so any leading zeros among the six digits are kept.
    return List(6) { (0..9).random() }.joinToString("")
}

// Wraps long wording onto indented lines
fun checkLength(wording: String): String {
    var a = ""
    // Real newlines and the literal backslash-n sequence both split lines, and every piece, the
    // last included, is followed by a newline and a three-space indent.
    if (wording.contains("\n") || wording.contains("\\n")) {
        val bb = wording.split("\\n", "\n")
        bb.forEach {
            var line = it
            // A 60-character line counting 45 visible characters becomes its first 50 characters,
            // the indent, then its last 10 characters unchanged.
            if (it.length > 50 && getLength(it) >= 42) {
                val a = it.substring(0, 50) + "\n   "
                val b = it.substring(50)
                line = a.plus(checkLength(b))
            }
            a = a.plus(line).plus("\n   ")
        }
    } else if (wording.length > 50 && getLength(wording) >= 42) {
        val a = wording.substring(0, 50) + "\n   "
        val b = wording.substring(50)
        return a.plus(checkLength(b))
    } else return wording
    return a
}

// Counts characters, skipping Thai combining vowel and tone marks
private fun getLength(a: String): Int {
    // Counts one per character except the listed Thai marks, so a consonant plus a tone mark
    // counts as 1.
    var no = 0
    // split("") yields a leading empty element, dropped so that each piece is one character.
    a.split("").drop(1).take(a.length).forEach { s ->
        if (s != "ุ" &&
            s != "ู" &&
            s != "ิ" &&
            s != "ี" &&
            s != "ื" &&
            s != "ึ" &&
            s != "ั" &&
            s != "ํ" &&
            s != "่" &&
            s != "้" &&
            s != "๊" &&
            s != "๋" &&
            s != "์" &&
            s != "ฺ" &&
            s != "็"
        ) no++
    }
    return no
}

fun versionName(context: Context): String {
    // Both flavor keys end in a space, and any other flavor gets the literal fallback version.
    return when (SharePrefs.flavor) {
        "S " -> context.resources.getString(R.string.versionSIT)
        "U " -> context.resources.getString(R.string.versionUAT)
        else -> "1.1.6"
    }
}
