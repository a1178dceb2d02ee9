/*
 * Reward-ad delegate that adds no behaviour. It forwards its arguments to RewardAdStateDelegate
 * with a fixed false and 0, so the caller's onAdFinish lambda carries all follow-up work.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class ChatLookAdsRewardDelegate(
    adGroupId: String,
    model: AdsViewModel,
    adChannel: String,
    loadingDialog: LoadingDialog?,
    onAdFinish: (Boolean) -> Unit,
) : RewardAdStateDelegate(
    model,
    adChannel,
    adGroupId,
    false,
    0,
    loadingDialog,
    onAdFinish,
)
