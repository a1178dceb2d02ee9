package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityVipNewBinding

/**
 * 会员开通页
 */
class VipNewActivity : BaseActivity<ActivityVipNewBinding, BaseViewModel>() {
    override fun getViewBinding(): ActivityVipNewBinding = ActivityVipNewBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
}
