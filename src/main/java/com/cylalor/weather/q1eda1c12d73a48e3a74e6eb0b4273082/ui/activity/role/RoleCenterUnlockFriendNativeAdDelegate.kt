/*
 * Native-ad delegate that only passes its model and trigger into NativeAdStateDelegate, adding no
 * behaviour of its own.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class RoleCenterUnlockFriendNativeAdDelegate(
    model: AdsViewModel,
    adTrigger: String,
) : NativeAdStateDelegate(
    viewModel = model, triggerPoint = adTrigger
) {

}
