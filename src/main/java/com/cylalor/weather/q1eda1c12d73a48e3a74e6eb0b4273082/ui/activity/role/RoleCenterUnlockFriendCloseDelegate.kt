package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate for closing friend unlock, fixed to startTimer = true.
 */
class RoleCenterUnlockFriendCloseDelegate(
    model: AdsViewModel,
    adTrigger: String,
) : IntersAdStateDelegate(
    viewModel = model, triggerPoint = adTrigger, startTimer = true
) {

}
