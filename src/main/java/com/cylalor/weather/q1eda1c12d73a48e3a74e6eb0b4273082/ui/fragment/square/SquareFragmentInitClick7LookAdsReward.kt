package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 广场页面-点击-观看AI角色列表弹框-激励视频
 */
class SquareFragmentInitClick7LookAdsReward(
    adGroupId: String,
    viewModel: AdsViewModel,
    buyCoinTrigger: String,
    loadingDialog: LoadingDialog,
    rewardFun: (isArrRd: Boolean) -> Unit
) : RewardAdStateDelegate(
    viewModel = viewModel,
    triggerPoint = buyCoinTrigger,
    adGroupId = adGroupId,
    loadingDialog = loadingDialog,
    callback = rewardFun
)
