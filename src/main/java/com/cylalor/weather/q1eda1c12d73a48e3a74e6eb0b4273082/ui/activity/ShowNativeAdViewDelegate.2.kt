package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

// 原生广告展示代理
class ShowNativeAdViewDelegate(adsViewModel: AdsViewModel, placementId: String) :
    NativeAdStateDelegate(
        adsViewModel,
        placementId
    )
