package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 广场页面-点击-AI角色列表弹框内部广告
 */
class SelectRoleNativeAdDelegate(
    viewModel: AdsViewModel,
    triggerPoint: String
) : NativeAdStateDelegate(
    viewModel = viewModel,
    triggerPoint = triggerPoint
)
