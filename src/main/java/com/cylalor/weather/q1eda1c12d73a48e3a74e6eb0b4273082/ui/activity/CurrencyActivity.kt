/*
 * Shows coin packages in a two-column grid and sends the tapped price to the checkout screen,
 * VipPayActivity. initData attaches the adapter before asking the view model for packages. The
 * observer maps each result into CurrencyPackageBean items. The price listener builds the checkout
 * intent from the tapped bean.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityCurrencyBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.CurrencyPackageBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.PurchaseCurrencyAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.PayViewModel

/**
 * 心动币充值页（COIN_RECHARGE 公告跳转）：心动币套餐同购买心动币弹窗，点价格去收银台
 */
class CurrencyActivity : BaseActivity<ActivityCurrencyBinding, PayViewModel>() {
    /**
     * One adapter instance: initData attaches it to the list and the observer fills it.
     */
    private val purchaseCurrencyAdapter = PurchaseCurrencyAdapter()

    override fun getViewBinding(): ActivityCurrencyBinding = ActivityCurrencyBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<PayViewModel> = PayViewModel::class.java

    override fun initData() {
        super.initData()
        binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.recyclerView.adapter = purchaseCurrencyAdapter
        viewModel.coinPackages()
    }

    override fun initObserver() {
        super.initObserver()
        // Each emission replaces the whole list instead of appending, so a repeated result shows
        // no duplicate packages.
        viewModel.coinPackagesResult.observe(this) { list -> purchaseCurrencyAdapter.setData(list.map { CurrencyPackageBean.from(it) }.toMutableList()) }
    }

    override fun initClick() {
        super.initClick()
        binding.ivBack.setOnClickListener { finish() }
        purchaseCurrencyAdapter.setOnPriceClickListener(object : PurchaseCurrencyAdapter.OnPriceClickListener {
            override fun onPriceClick(view: View, position: Int, dataBean: CurrencyPackageBean) {
                startActivity(Intent(this@CurrencyActivity, VipPayActivity::class.java).apply {
                    // Id and price travel as strings. The title is the coin count plus the coin
                    // unit, so coin 60 gives "60心动币". VipNewActivity sends V5_VIP where this sends
                    // V5_COIN.
                    putExtra("priceId", dataBean.id.toString())
                    putExtra("price", dataBean.price.toString())
                    putExtra("title", "${dataBean.coin}心动币")
                    putExtra("purchaseSource", "V5_COIN")
                })
            }
        })
    }
}
