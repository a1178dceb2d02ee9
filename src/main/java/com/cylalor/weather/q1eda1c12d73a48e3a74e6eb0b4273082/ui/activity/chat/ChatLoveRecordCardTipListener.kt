/*
 * Listener for the love-record card dialog. Its only callback, showNativeAdView, ignores the view
 * it receives.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.LoveRecordCardDialog

/**
 * 弹窗点击事件
 */
class ChatLoveRecordCardTipListener : LoveRecordCardDialog.TipListener {

    override fun showNativeAdView(nativeAdView: FrameLayout) {

    }
}
