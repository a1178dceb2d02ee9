/*
 * Handles the rewarded video shown from the first-unlock dialog and turns its outcome into
 * progress or failure. onReward runs before onAdClose and sets isComplete when the reward is
 * valid. On close, that flag picks which behavior event is reported through MainActivity's view
 * model and whether the dialog advances or fails. Nothing in this class clears the flag, so one
 * valid reward also counts for any later close on the same instance.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.os.Bundle

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home.FirstUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 激励视频广告代理类
 * 用于首次解锁弹窗
 */
internal class FirstUnlockRewardDelegate(
    private val activity : MainActivity,
    private val dialog: FirstUnlockDialog,
    model: AdsViewModel,
    unitCode: String,
    adEventId:String,
    adEcpm:Int,
    loadingDialog: LoadingDialog
) : RewardAdStateDelegate(model, unitCode, adEventId, true, adEcpm, loadingDialog){

    //用户是否已领取奖励
    var isComplete : Boolean = false

    /**
     * The base class handles the reward first. Only a valid reward sets the flag, so an invalid
     * one leaves the later close on the failure branch.
     */
    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        if (isRewardValid){
            isComplete=true
        }
    }

    /**
     * The branch depends only on isComplete, so a close with no valid reward before it, such as a
     * skipped video, reports an unlock failure.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isComplete){
            //激励视频完成时，上报进度更新并更新弹窗进度
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_ADS_PROGRESS_UPDATE.value,
                "other",
                "userInto",
                "前置广告页",
                "前置进度更新",
                "","","首页",""
            )
            // The dialog advances only after the success event has been queued.
            dialog.addAds()
        }else{
            //未完成时，上报解锁失败
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_ADS_FAIL.value,
                "other",
                "other",
                "前置广告页",
                "解锁失败",
                "","","首页",""
            )
            dialog.fail()
        }
    }
}
