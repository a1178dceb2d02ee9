package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * Interstitial for closing the unlock dialog unused; it starts the interstitial interval timer.
 */
class HaremGameListActivityUnlockCloseAd(
    model: AdsViewModel,
    triggerValue: String
) : IntersAdStateDelegate(model, triggerValue, startTimer = true)
