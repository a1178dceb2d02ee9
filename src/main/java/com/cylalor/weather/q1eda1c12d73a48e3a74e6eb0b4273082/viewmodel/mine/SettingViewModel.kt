package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.mine

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel

/**
 * 设置页：各行只做跳转，不发请求
 */
class SettingViewModel : BaseViewModel()
