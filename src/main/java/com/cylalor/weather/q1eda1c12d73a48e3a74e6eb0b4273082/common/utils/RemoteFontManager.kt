/*
 * Applies font files from filesDir/fonts to TextViews and keeps each loaded Typeface in a map
 * keyed by file name.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.graphics.Typeface
import android.widget.TextView
import java.io.File

/**
 * 远程字体：已下载到 filesDir/fonts 的字体文件套用到 TextView；文件不在时保持系统字体
 */
object RemoteFontManager {
    private val cache = mutableMapOf<String, Typeface>()

    fun applyFont(textView: TextView, fileName: String) {
        val file = File(textView.context.filesDir, "fonts/$fileName")
        // Only successful loads are cached, so a missing file is checked again on every call and
        // the view keeps its current typeface.
        val typeface = cache[fileName] ?: file.takeIf { it.isFile }?.let { Typeface.createFromFile(it) }?.also { cache[fileName] = it }
        typeface?.let { textView.typeface = it }
    }
}
