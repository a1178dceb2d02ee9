/*
 * Shows a chat picture enlarged in an 800×1000 pixel image view, with the shared close button and
 * ad slot below it. Each time the dialog is shown, the ad slot is passed to tipListener.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil

/**
 * 聊天图片大图；原生广告位在 show 时交给 tipListener
 */
class ChatPictureDialog(context: Context, val url: String) : PlainDialog<Nothing>(context) {
    /**
     * PlainDialog is typed as Nothing here, so the inherited listener cannot be set and this field
     * carries the ad callback instead. Set it before show().
     */
    var tipListener: TipListener? = null
    val imageView = ImageView(context)

    init {
        panel.addView(imageView, 800, 1000)
        GlideUtil.loadImage(context, url, imageView)
        closeAndAdSlot()
    }

    override fun onShown() {
        tipListener?.showNativeAdView(nativeAdView)
    }

    interface TipListener {
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    companion object {
        /** 存储权限申请结果；大图页不申请权限，没有要处理的请求 */
        fun onStoragePermissionResult(requestCode: Int, grantResults: IntArray) {}
    }
}
