/*
 * Native-ad state delegate whose view model and trigger value go directly to
 * NativeAdStateDelegate; no members are added or overridden.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class UnlockNativeAdDelegate(
    adsViewModel: AdsViewModel,
    adTriggerValue: String,
    ) :
    NativeAdStateDelegate(
        adsViewModel,
        adTriggerValue,
    ) {

}
