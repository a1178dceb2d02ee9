/*
 * Sets a foreground gradient with stops transparent, transparent and white, so the upper half
 * stays clear and the lower half fades to white.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.harem

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView

/**
 * 图片底部渐隐为白色（标题动图用）；false 去掉渐隐
 */
fun ImageView.setFadeFromBottom(fade: Boolean) {
    foreground = if (fade) GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.WHITE)) else null
}
