/*
 * Ties an interstitial ad delegate to one ad model and position id, with the base's other
 * arguments fixed as false, 0, null and true.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

internal class FeedbackCloseAdDelegate(
    model: AdsViewModel,
    posId: String
) : IntersAdStateDelegate(model, posId, false, 0, null, true)
