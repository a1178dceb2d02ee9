/*
 * Runs a checkout as a chain of three view-model requests linked through LiveData. The pay button
 * asks for payment methods, and the chosen method starts a payment whose data goes to PaySdk. The
 * SDK callback then starts a result query by order number. Each step fires only when the previous
 * observer receives data, so the observers from initObserver must be registered before the button
 * is tapped. The price id and purchase source are read from the intent at payment time, not stored
 * in fields.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.PayEntranceMethodData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityVipPayBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.GiftPayResultHolder
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PaymentMethodDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.PayViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.wxapi.PaySdk

/**
 * 收银台：展示 extras 里的套餐；立即支付取支付方式（PaymentMethodDialog），以所选方式发起支付交给支付 SDK，
 * 再向服务端查询支付结果。这里没有支付能到账，订单始终未支付，返回 RESULT_CANCELED
 */
class VipPayActivity : BaseActivity<ActivityVipPayBinding, PayViewModel>() {
    private val adsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(): ActivityVipPayBinding = ActivityVipPayBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<PayViewModel> = PayViewModel::class.java

    override fun initData() {
        super.initData()
        binding.tvTitle.text = intent.getStringExtra("title")
        // A missing price extra leaves only the currency sign, so the label shows "¥" rather than,
        // say, "¥9.9".
        binding.tvPrice.text = "¥" + (intent.getStringExtra("price") ?: "")
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.getPaymentMethodV3Result.observe(this) { showPaymentMethodDialog(it) }
        // The server query runs only from the SDK callback and uses payment.orderNo, so nothing is
        // looked up until PaySdk calls back.
        viewModel.initiationOfPaymentsV3Result.observe(this) { payment ->
            PaySdk.pay(this, payment.payChannel, payment.payInfo) { viewModel.queryPaymentResult(payment.orderNo) }
        }
        // Any emitted query result, whatever it contains, shows this same toast, and the page is
        // neither closed nor given RESULT_OK here.
        viewModel.queryPaymentResultResult.observe(this) { ToastUtil.showMessage("支付未完成") }
        viewModel.apiException.observe(this) { ToastUtil.showMessage(it.msg) }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initClick() {
        super.initClick()
        // Each tap starts a fresh method request, and each response opens a dialog of its own.
        binding.btnPay.setOnClickListener { viewModel.getPaymentMethodV3() }
        binding.ivBack.setOnClickListener { finish() }
    }

    private fun showPaymentMethodDialog(methods: List<PayEntranceMethodData>) {
        val dialog = PaymentMethodDialog(this, methods.toMutableList())
        dialog.tipListener = object : PaymentMethodDialog.TipListener {
            override fun button() {
                // The channel is read before dismiss. priceId and purchaseSource then come
                // straight from the launching intent, and a missing extra is passed on as null.
                val payChannel = dialog.getSelectedPayChannel()
                dialog.dismiss()
                viewModel.initiationOfPaymentsV3(intent.getStringExtra("priceId"), payChannel, intent.getStringExtra("purchaseSource"))
            }

            // Closing the dialog does nothing else, so the user stays on this page.
            override fun close() {}

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // The !! throws NullPointerException if the dialog supplies no container.
                AdShowManager.showNativeAd(
                    this@VipPayActivity, nativeAdView!!, NativeAdViewDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP()
                )
            }
        }
        dialog.show()
    }

    override fun finish() {
        setResult(RESULT_CANCELED)
        // Whichever path leads to finish, a launch with source "giftNewUser" posts false to
        // GiftPayResultHolder for anything observing it.
        if (intent.getStringExtra("purchaseSource") == "giftNewUser") GiftPayResultHolder.result.value = false
        super.finish()
    }
}
