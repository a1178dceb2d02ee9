/*
 * A reward ad delegate for the chat unlock dialog that passes its arguments, with fixed false and
 * 1 values, to RewardAdStateDelegate. It then extends the close callback to record whether the
 * video completed.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.NewUserGiftManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class ThereChatActivityShowChatUnlocDialogRewardDelegate(
    adGroupId: String,
    private val activity: ThereChatActivity,
    viewModel: AdsViewModel,
    adPlace: String,
    dialogToClose: LoadingDialog,
    onVideoCompleted: (Boolean) -> Unit,
) : RewardAdStateDelegate(
    viewModel,
    adPlace,
    adGroupId,
    false,
    1,
    dialogToClose,
    onVideoCompleted
) {
    /**
     * The base close handling runs first, and then the outcome comes from the base class's
     * isRewardArrived(). If a reward arrived, a completion behaviour event is recorded. Otherwise
     * a failure event is recorded and the new-user gift dialog may be offered.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isRewardArrived() ) {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁视频完成",
                "", "", "首页", ""
            )
        } else {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁失败",
                "", "", "首页", ""
            )
            // This is reached only on the failure branch, with "ad_fail_chat" as the source tag.
            // NewUserGiftManage decides whether the dialog actually shows.
            NewUserGiftManage.showGiftDialogIfPurchasable(activity,"ad_fail_chat")
        }
    }
}
