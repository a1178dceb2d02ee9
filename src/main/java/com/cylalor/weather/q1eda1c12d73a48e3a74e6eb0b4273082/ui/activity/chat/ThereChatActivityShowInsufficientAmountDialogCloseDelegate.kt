/*
 * An interstitial delegate that adds nothing to IntersAdStateDelegate. It only forwards the ads
 * view model and trigger point.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

 class ThereChatActivityShowInsufficientAmountDialogCloseDelegate(
    viewModel: AdsViewModel,
    triggerPoint: String
) : IntersAdStateDelegate(
    viewModel,
    triggerPoint
)
