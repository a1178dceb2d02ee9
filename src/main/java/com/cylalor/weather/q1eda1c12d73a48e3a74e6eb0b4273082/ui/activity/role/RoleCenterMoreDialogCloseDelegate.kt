package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate for closing the more-options dialog. It always runs with startTimer set to
 * true (the interstitial interval restarts on close), and all other behaviour comes from the base class.
 */
class RoleCenterMoreDialogCloseDelegate(
    model: AdsViewModel,
    adTrigger: String,
) : IntersAdStateDelegate(
    viewModel = model, triggerPoint = adTrigger, startTimer = true
) {

}
