package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityCreateRoleBinding

/**
 * 创建自定义角色页
 */
class CreateRoleActivity : BaseActivity<ActivityCreateRoleBinding, BaseViewModel>() {
    override fun getViewBinding(): ActivityCreateRoleBinding = ActivityCreateRoleBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
}
