package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 广场页面-点击-观看AI角色列表弹框-激励视频
 */
class SelectRoleRewardAdDelegate(
    adGroupId: String,
    viewModel: AdsViewModel,
    triggerPoint: String,
    loadingDialog: LoadingDialog,
    callback: (rewardArrived: Boolean) -> Unit
) : RewardAdStateDelegate(
    viewModel = viewModel,
    triggerPoint = triggerPoint,
    adGroupId = adGroupId,
    loadingDialog = loadingDialog,
    callback = callback
)
