/*
 * Binds a native ad state delegate to one ad model and position id; every callback is left to the
 * base.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

internal class RetainNativeAdDelegate(
    model: AdsViewModel,
    posId: String
) : NativeAdStateDelegate(model, posId)
