/*
 * Lists membership packages as tappable rows and opens VipPayActivity for the tapped one. initData
 * requests packages for a fixed code. The observer rebuilds one TextView per package, and each
 * row's click passes id, price, name and a VIP purchase source.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityVipNewBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.PayViewModel

/**
 * 会员开通页：列出会员套餐，选中的套餐去收银台（VipPayActivity）
 */
class VipNewActivity : BaseActivity<ActivityVipNewBinding, PayViewModel>() {
    override fun getViewBinding(): ActivityVipNewBinding = ActivityVipNewBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<PayViewModel> = PayViewModel::class.java

    override fun initData() {
        super.initData()
        viewModel.memberPackageList(MEMBER_PACKAGE_CODE)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.memberPackageListResult.observe(this) { list ->
            binding.packageList.removeAllViews()
            list.forEach { pkg ->
                binding.packageList.addView(TextView(this).apply {
                    // A null name shows only the price, so price 30 gives " ¥30".
                    text = "${pkg.packageName.orEmpty()} ¥${pkg.price}"
                    setPadding(24, 24, 24, 24)
                    setOnClickListener {
                        startActivity(Intent(this@VipNewActivity, VipPayActivity::class.java).apply {
                            putExtra("priceId", pkg.id.toString())
                            putExtra("price", pkg.price.toString())
                            // A null name is sent as an empty title.
                            putExtra("title", pkg.packageName ?: "")
                            putExtra("purchaseSource", "V5_VIP")
                        })
                    }
                })
            }
        }
    }

    override fun initClick() {
        super.initClick()
        binding.ivBack.setOnClickListener { finish() }
    }

    companion object {
        /**
         * Package code sent to memberPackageList.
         */
        private const val MEMBER_PACKAGE_CODE = "vipMember"
    }
}
