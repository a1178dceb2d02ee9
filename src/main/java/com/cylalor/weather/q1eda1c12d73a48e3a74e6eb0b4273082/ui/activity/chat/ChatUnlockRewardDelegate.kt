/*
 * Reward-video delegate for the renew-unlock dialog. Unlike its siblings, it passes 1 instead of 0
 * as the fifth base argument. On close it logs either a completion or a failure behaviour event,
 * and on failure it also asks NewUserGiftManage to show a gift dialog if one can be bought.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.NewUserGiftManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 解锁弹窗之看视频实现方案
 */
class ChatUnlockRewardDelegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    adChannel: String,
    loadingDialog: LoadingDialog?,
    onAdFinish: (Boolean) -> Unit,
) : RewardAdStateDelegate(
    model,
    adChannel,
    adGroupId,
    false,
    1,
    loadingDialog,
    onAdFinish,
) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Checked after super.onAdClose, so the base class has finished its close handling before
        // the outcome is read.
        if (isRewardArrived()) {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁视频完成",
                "",
                "",
                "首页",
                ""
            )
        } else {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁失败",
                "",
                "",
                "首页",
                ""
            )
            // Runs only on the failure path, after the failure event is logged, with ad_fail_chat
            // as the source tag.
            NewUserGiftManage.showGiftDialogIfPurchasable(activity, "ad_fail_chat")//广告失败
        }
    }
}
