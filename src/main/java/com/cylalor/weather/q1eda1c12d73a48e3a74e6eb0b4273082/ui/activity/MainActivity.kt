package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainBinding

/**
 * 首页
 */
class MainActivity : BaseActivity<ActivityMainBinding, BaseViewModel>() {
    override fun getViewBinding(): ActivityMainBinding = ActivityMainBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    // plain until the home screen's issue brings its tabs: AnnouncementJumpManage calls these on MainActivity
    fun switchToHomePopularityTab() {}

    fun switchToHaremFragment() {}
}
