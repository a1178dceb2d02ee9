/*
 * Passes an AdsViewModel and a page name to NativeAdStateDelegate, with the page name as
 * triggerPoint, and adds no behaviour of its own.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class NativeAdViewDelegate(
    adsViewModel: AdsViewModel,
    pageName: String
) : NativeAdStateDelegate(
    viewModel = adsViewModel,
    triggerPoint = pageName
)
