package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * UnlockDialog 关闭按钮插屏（非激励）
 */
class UnlockDialogCloseAdDelegate(
    model: AdsViewModel,
    adId: String
) : IntersAdStateDelegate(
    viewModel = model,
    triggerPoint = adId
)
