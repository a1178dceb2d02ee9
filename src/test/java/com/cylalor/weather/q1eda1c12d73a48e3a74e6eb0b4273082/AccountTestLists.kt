package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The texts of the rows a list shows. */
fun RecyclerView.texts(): List<String> = (0 until childCount).flatMap { allTexts(getChildAt(it)) }

private fun allTexts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { allTexts(v.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the row of a list that shows [text]. */
fun RecyclerView.clickRow(text: String) =
    (0 until childCount).map { getChildAt(it) }.first { row -> allTexts(row).contains(text) }.performClick()
