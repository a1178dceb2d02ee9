/*
 * Ties a native ad state handler to the given view model and trigger point, adding nothing to what
 * NativeAdStateDelegate does.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class UnlockDialogNativeAdDelegate(
    model: AdsViewModel,
    adId: String
) : NativeAdStateDelegate(
    viewModel = model,
    triggerPoint = adId
)
