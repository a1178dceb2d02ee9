/*
 * Shows an optional image, loaded through GlideUtil into a new ImageView only when imageUrl is
 * non-empty. Then come the text and a button that only closes the dialog.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.harem

import android.content.Context
import android.widget.ImageView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 限时副本未开启：提示文案与活动图
 */
class FubenDialog(context: Context, text: String, imageUrl: String?) : PlainDialog<Any>(context) {
    init {
        if (!imageUrl.isNullOrEmpty()) {
            GlideUtil.loadImage(context, imageUrl, ImageView(context).also { panel.addView(it) })
        }
        text(text)
        button("我知道了") { dismiss() }
    }
}
