/*
 * Shows a title, a message and a progress button that asks the listener to play an ad for this
 * dialog's group id. The caller reports each watched ad through lookAdsAdd(). At adCount the
 * dialog closes itself quietly and reports completeLookAds(); any other dismissal reports close().
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator

/**
 * 看广告任务提示：标题、内容与“看广告（n/adCount）”按钮；每看完一个调 lookAdsAdd，看够时回调 completeLookAds
 */
class LookAdsTipDialog(context: Context, title: String, content: String, private val adCount: Int) :
    PlainDialog<LookAdsTipDialog.TipListener>(context) {
    private val groupId = AdIdGenerator.generateIdForAdGroupId()
    private var lookedAds = 0
    private val lookAdsButton: TextView

    init {
        text(title)
        text(content)
        lookAdsButton = button(progress()) { listener?.lookAds(groupId) }
        closeAndAdSlot()
    }

    private fun progress() = "看广告（$lookedAds/$adCount）"

    fun lookAdsAdd() {
        lookedAds++
        lookAdsButton.text = progress()
        // With adCount 2, the second call shows (2/2), dismisses and then fires completeLookAds.
        // Dismissing first sets quiet, so onClosed skips close().
        if (lookedAds >= adCount) {
            dismissQuietly()
            listener?.completeLookAds(groupId)
        }
    }

    /**
     * Never reset, so once the task completes, no later dismiss reports close().
     */
    private var quiet = false

    /** 任务完成时关闭：不算作用户关闭 */
    private fun dismissQuietly() {
        quiet = true
        dismiss()
    }

    override fun onShown() {
        listener?.showNativeAdView(nativeAdView)
    }

    override fun onClosed() {
        if (!quiet) listener?.close()
    }

    interface TipListener {
        fun close()
        fun lookAds(groupId: String)
        fun completeLookAds(groupId: String)
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
