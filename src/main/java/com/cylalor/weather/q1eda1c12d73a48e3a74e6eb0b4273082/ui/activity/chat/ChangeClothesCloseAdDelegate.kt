package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate that, unlike the native ones here, passes clickToKwaiWhenShowAd = true to
 * its base.
 */
class ChangeClothesCloseAdDelegate internal constructor(
    adsViewModel: AdsViewModel,
    adUnitId: String
) : IntersAdStateDelegate(
    viewModel = adsViewModel,
    triggerPoint = adUnitId
)
