package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.NewUserGiftManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 聊天页面 解锁聊天弹窗 点击解锁 激励视频广告
 */
class ChatUnlockRewardDelegate (adGroupId: String,
    private val activity: TwoChatActivity, model: AdsViewModel,
    adPosition: String,  dialog: LoadingDialog,  function: (isComplete: Boolean) -> Unit) :
    RewardAdStateDelegate( model, adPosition,adGroupId, false, 1, dialog, function){

    /**
     * The base close handling runs before the outcome is logged.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, verifyTransId: String?) {
        super.onAdClose(adEcpmInfo, verifyTransId)
        // A reward that never arrived, for example when the ad is closed early, logs the failure
        // event and offers the new-user gift dialog tagged "ad_fail_chat".
        if (isRewardArrived()){
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,"other","other","续费解锁弹窗","解锁视频完成","","","首页","")
        }else{
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,"other","other","续费解锁弹窗","解锁失败","","","首页","")
            NewUserGiftManage.showGiftDialogIfPurchasable(activity,"ad_fail_chat")
        }
    }
}
