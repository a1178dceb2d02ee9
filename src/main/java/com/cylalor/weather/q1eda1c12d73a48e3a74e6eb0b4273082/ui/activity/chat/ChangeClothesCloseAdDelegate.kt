package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * Adds nothing to IntersAdStateDelegate beyond its own type; both arguments pass straight through.
 */
class ChangeClothesCloseAdDelegate internal constructor(
    adsViewModel: AdsViewModel,
    adUnitId: String
) : IntersAdStateDelegate(
    viewModel = adsViewModel,
    triggerPoint = adUnitId
)
