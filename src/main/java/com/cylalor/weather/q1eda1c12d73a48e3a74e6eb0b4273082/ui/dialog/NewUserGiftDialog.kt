/*
 * Shows a starter pack offer. setPriceInfo() formats the price, original price and coin texts, and
 * they are copied into the views once, when the dialog is first created.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.DialogNewUserGiftBinding

/**
 * 新人礼包弹窗
 */
class NewUserGiftDialog(activity: Activity) : Dialog(activity, R.style.FullScreenDialog) {
    private var tipListener: TipListener? = null
    private var priceText = ""
    private var originalPriceText = ""
    private var coinText = ""

    interface TipListener {
        fun button()
        fun close()
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    /**
     * Call this before the first show; later calls change only the stored strings, not the views.
     * For price 6.0, original 30.0 and 600 coins, the texts read ¥6.00, 原价¥30.00 and 含600心动币.
     */
    fun setPriceInfo(price: Double, originalPrice: Double, coinAmount: Int) {
        priceText = "¥%.2f".format(price)
        originalPriceText = "原价¥%.2f".format(originalPrice)
        coinText = "含${coinAmount}心动币"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DialogNewUserGiftBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvPrice.text = priceText
        binding.tvOriginalPrice.text = originalPriceText
        binding.tvCoin.text = coinText
        // Buying does not dismiss. Close dismisses first and then reports close().
        binding.btnBuy.setOnClickListener { tipListener?.button() }
        binding.ivClose.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }
}
