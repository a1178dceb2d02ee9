/*
 * Paints a TextView's text with a horizontal two-colour gradient set as the shader of the view's
 * own Paint.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

/** 文字渐变色 */
object GradientTextUtil {
    /** 粉色横向渐变，按文字宽度铺开 */
    fun applyPinkGradient(textView: TextView) {
        // Width is measured once from the current text, so call this after setting the text; later
        // text changes keep the old gradient span.
        val width = textView.paint.measureText(textView.text.toString())
        textView.paint.shader = LinearGradient(0f, 0f, width, 0f,
            Color.parseColor("#FF6FA5"), Color.parseColor("#FF3D7F"), Shader.TileMode.CLAMP)
        textView.invalidate()
    }
}
