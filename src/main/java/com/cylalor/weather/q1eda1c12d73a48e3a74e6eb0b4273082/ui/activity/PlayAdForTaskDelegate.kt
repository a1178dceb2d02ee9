package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 任务中心激励广告播放代理，结果交由 [onRewardArrived] 回调。
 */
class PlayAdForTaskDelegate(
    placementId: String,
    model: AdsViewModel,
    eventName: String,
    dialog: LoadingDialog,
    onRewardArrived: (Boolean) -> Unit
) : RewardAdStateDelegate(
    model,
    eventName,
    placementId,
    false,
    0,
    dialog,
    onRewardArrived
)
