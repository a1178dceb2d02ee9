package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 冒险页信息流委托
 */
class ShowNativeAdViewDelegate(
    model: AdsViewModel,
    placementId: String
) : NativeAdStateDelegate(
    viewModel = model,
    triggerPoint = placementId
)
