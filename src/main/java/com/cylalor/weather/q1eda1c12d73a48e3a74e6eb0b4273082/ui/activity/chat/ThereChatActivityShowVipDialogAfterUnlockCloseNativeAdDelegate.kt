/*
 * A native ad delegate with no behaviour beyond NativeAdStateDelegate. It only forwards the ads
 * view model and trigger point.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class ThereChatActivityShowVipDialogAfterUnlockCloseNativeAdDelegate(
    viewModel: AdsViewModel,
    triggerPoint: String
) : NativeAdStateDelegate(
    viewModel,
    triggerPoint
)
