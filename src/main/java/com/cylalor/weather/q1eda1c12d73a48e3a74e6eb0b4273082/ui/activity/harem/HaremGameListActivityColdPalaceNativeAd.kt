/*
 * Native ad delegate used by the cold palace confirm dialog, passing the view model and trigger
 * straight to NativeAdStateDelegate.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class HaremGameListActivityColdPalaceNativeAd(
    model: AdsViewModel,
    triggerValue: String
) : NativeAdStateDelegate(model, triggerValue)
