/*
 * Rewarded-ad delegate for unlocking a friend entry. It hands all its ad arguments to
 * RewardAdStateDelegate, which calls onAdsRewardArrived. Its only addition is on close: if no
 * reward has arrived by then, it logs a failed-unlock behavior event tagged with the activity's
 * config id and AI name.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class RoleCenterUnlockFriendLookAdsDelegate(
    adGroupId: String,
    private val activity: RoleCenterActivity,
    model: AdsViewModel,
    adTrigger: String,
    adLoadingDialog: LoadingDialog,
    onAdsRewardArrived: (Boolean) -> Unit
) : RewardAdStateDelegate(
    model,
    adTrigger,
    adGroupId = adGroupId,
    loadingDialog = adLoadingDialog,
    callback = onAdsRewardArrived
) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // The base close handling runs first, and only then is the reward state checked.
        super.onAdClose(adEcpmInfo, transId)
        // Report a failed unlock when the ad was closed before the reward arrived
        if (!isRewardArrived()) {
            // The event text ends with the config id and the AI name; with aiAdConfigId 7 and no
            // details data it ends in "7-null".
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_FRIEND_EVENT.value,
                "other",
                "userClick",
                "精选页",
                BehaviorTrigger.AI_FRIEND_EVENT.desc,
                BehaviorTrigger.AI_FRIEND_EVENT.desc,
                "朋友圈解锁失败${activity.aiAdConfigId}-${activity.getAIDetailsData()?.aiName}",
                "启动页",
                ""
            )
        }
    }
}
