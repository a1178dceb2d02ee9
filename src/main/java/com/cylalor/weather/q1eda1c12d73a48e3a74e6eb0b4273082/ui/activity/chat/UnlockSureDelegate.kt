/*
 * Runs the unlock dialog's reward video through RewardAdStateDelegate and, when the ad closes,
 * logs a completed or failed behavior event through the chat activity's view model. onReward
 * records a valid reward in isComplete and onAdClose reads it, so the logged outcome depends on
 * the reward callback arriving before the close callback.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

import android.os.Bundle

/**
 * 解锁弹窗 确认 激励视频广告
 */
class UnlockSureDelegate(adGroupId: String, lookAdNum:Int,
    private val activity: TwoChatActivity, model: AdsViewModel,
adPosition: String,dialog: LoadingDialog,function: (isComplete: Boolean) -> Unit) :
    RewardAdStateDelegate(model, adPosition,adGroupId, false, lookAdNum, dialog,function){
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isComplete){
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,"other","other","续费解锁弹窗","解锁视频完成","","","首页","")
        }else{
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,"other","other","续费解锁弹窗","解锁失败","","","首页","")
        }
    }

    /**
     * Starts false and is never reset in this class, so once a valid reward sets it, every later
     * close logs completion.
     */
    var isComplete :Boolean = false
    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        // An invalid reward leaves the flag as it was.
        if (isRewardValid){
            this.isComplete =true
        }
    }


}
