package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityVipPayBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.GiftPayResultHolder

/**
 * 收银台：展示 extras 里的套餐。这里不接支付，订单始终未支付，返回 RESULT_CANCELED
 */
class VipPayActivity : BaseActivity<ActivityVipPayBinding, BaseViewModel>() {
    override fun getViewBinding(): ActivityVipPayBinding = ActivityVipPayBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initData() {
        super.initData()
        binding.tvTitle.text = intent.getStringExtra("title")
        binding.tvPrice.text = "¥" + (intent.getStringExtra("price") ?: "")
    }

    override fun initClick() {
        super.initClick()
        binding.btnPay.setOnClickListener { ToastUtil.showMessage("支付未完成") }
        binding.ivBack.setOnClickListener { finish() }
    }

    override fun finish() {
        setResult(RESULT_CANCELED)
        if (intent.getStringExtra("purchaseSource") == "giftNewUser") GiftPayResultHolder.result.value = false
        super.finish()
    }
}
