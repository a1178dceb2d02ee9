/*
 * Offers two ways to unlock: watching adCount reward ads or paying price coins. A way whose value
 * is zero or less has its button hidden. The dialog only reports taps; the caller plays the ads,
 * calls lookAdsAdd() after each one and hears completeLookAds() once enough are watched.
 * tipListener must be set before show(), because onCreate hands it the ad slot.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.DialogGlobalUnlockBinding

/**
 * 通用解锁弹窗：看 adCount 个广告，或花 price 心动币解锁（为 0 的方式不显示）
 */
class GlobalUnlockDialog(
    context: Context,
    private val title: String,
    private val desc: String,
    private val adCount: Int,
    private val price: Int
) : Dialog(context, R.style.FullScreenDialog) {
    var tipListener: TipListener? = null
    /**
     * Generated once per dialog, so every ad watched here and the final completion share the same
     * group id.
     */
    private val groupId = AdIdGenerator.generateIdForAdGroupId()
    private var lookedAds = 0
    private lateinit var binding: DialogGlobalUnlockBinding

    interface TipListener {
        fun completeLookAds(groupId: String)
        fun showNativeAdView(nativeAdView: FrameLayout?)
        fun lookAds(groupId: String)
        fun payCoin()
        fun close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogGlobalUnlockBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back presses and outside taps do not close the dialog. Its own close button dismisses it
        // and then reports close().
        setCancelable(false)
        binding.tvTitle.text = title
        binding.tvDesc.text = desc
        binding.btnLookAds.visibility = if (adCount > 0) View.VISIBLE else View.GONE
        binding.btnPayCoin.visibility = if (price > 0) View.VISIBLE else View.GONE
        binding.btnPayCoin.text = "${price}心动币解锁"
        showProgress()
        binding.btnLookAds.setOnClickListener { tipListener?.lookAds(groupId) }
        binding.btnPayCoin.setOnClickListener { tipListener?.payCoin() }
        binding.ivClose.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        tipListener?.showNativeAdView(binding.flNativeAd)
    }

    /** 看完一个广告；看够 adCount 个时回调 completeLookAds */
    fun lookAdsAdd() {
        // Reads binding, so it may only be called after the dialog has been shown once. With
        // adCount 3 the label goes 0/3, 1/3, 2/3, 3/3 and the third call fires completeLookAds.
        // Because the test is >=, every later call fires it again.
        lookedAds++
        showProgress()
        if (lookedAds >= adCount) tipListener?.completeLookAds(groupId)
    }

    private fun showProgress() {
        binding.btnLookAds.text = "看广告解锁（$lookedAds/$adCount）"
    }
}
