package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 广场页面-点击-关闭AI角色列表弹框-插屏
 */
class SelectRoleCloseIntersAdDelegate(
    viewModel: AdsViewModel,
    triggerPoint: String
) : IntersAdStateDelegate(
    viewModel = viewModel,
    triggerPoint = triggerPoint,
    isPreAd = true
)
