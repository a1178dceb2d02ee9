/*
 * Sets typefaces across a view tree, either one type for every TextView under a view or a type for
 * each TextView taken from its tag.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * 字体工具：0 常规，1 中粗，2 粗体；作用于 view 及其所有子 TextView
 */
object FontManager {
    fun applyFont(view: View?, type: Int = 0) {
        when (view) {
            is TextView -> view.typeface = when (type) {
                1 -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
                2 -> Typeface.DEFAULT_BOLD
                else -> Typeface.DEFAULT
            }
            is ViewGroup -> for (i in 0 until view.childCount) applyFont(view.getChildAt(i), type)
        }
    }

    /** 按 tag（"0"/"1"/"2"）给 view 树里打了标记的 TextView 设字体 */
    fun applyFontByTag(view: View?) {
        val type = (view?.tag as? String)?.toIntOrNull()
        // Tags that are not strings or not numbers are skipped; a number other than 1 or 2 falls
        // back to the default typeface.
        if (view is TextView && type != null) applyFont(view, type)
        if (view is ViewGroup) for (i in 0 until view.childCount) applyFontByTag(view.getChildAt(i))
    }
}
