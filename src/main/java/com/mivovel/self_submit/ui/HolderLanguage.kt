/*
 * Holds the four views of one language row, found once per row: label, check icon, divider and
 * clickable container. This lets LanguageAdapter bind the row without looking the views up again.
 */
package com.mivovel.self_submit.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.mivovel.self_submit.R

class HolderLanguage(view: View) : RecyclerView.ViewHolder(view) {
    val item: TextView = view.findViewById(R.id.textLanguageLogin)
    val iconCheck : ImageView= view.findViewById(R.id.checkLanguage)
    val viewLine : View = view.findViewById(R.id.viewLine)
    val lineLangLogin : ConstraintLayout = view.findViewById(R.id.lineLangLogin)
}
