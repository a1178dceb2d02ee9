package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.NewUserGiftManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatUnlockDialog

/**
 * type 0 offers a reward ad to unlock and type 1 opens the VIP page. Any other value makes button1
 * do nothing.
 */
class ChatUnlockTipListener(private val type: Int, private val activity: PlotChatActivity, private val aiId: String, private val adGroupId: String) :
    ChatUnlockDialog.TipListener {

    //按钮1
    override fun button1() {
        // 0看广告解锁 1 前往充值会员
        if (type == 1) {
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
        } else if (type == 0) {
            // 激励广告
            AdShowManager.showRewardAd(activity, object: RewardAdStateDelegate(activity.adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, adGroupId, false, 1, activity.loadingDialog,
                {
                    // This lambda goes in the delegate's last constructor slot. It records the
                    // continue-chat unlock for this aiId and ad group.
                    activity.viewModel.contentAiAdUnlockDetailAdd(aiId.toString(), "continue", adGroupId, "continue_chat")
                }){
                override fun onAdClose(ad: AdEcpmInfo?, transId: String?) {
                    // The base close handling runs before the outcome is logged.
                    super.onAdClose(ad, transId)
                    // The video counts as complete only if the reward arrived. Otherwise a failure
                    // is logged and the new-user gift dialog may be offered with source
                    // "ad_fail_chat".
                    if (isRewardArrived()) {
                        activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other", "续费解锁弹窗", "解锁视频完成", "", "","首页", "")
                    } else {
                        activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other", "续费解锁弹窗", "解锁失败", "", "", "首页", "")
                        NewUserGiftManage.showGiftDialogIfPurchasable(activity,"ad_fail_chat")
                    }
                }
            }, false)
        }
    }

    //按钮2
    override fun button2() {
        activity.showPurchaseCurrencyialog()
    }

    //关闭弹窗
    override fun close() {
        // A non-VIP who closes an ad-unlock tip gets the VIP dialog instead of an interstitial.
        // VIPs and type 1 get the interstitial.
        if (type == 0 && !App.isVIP()) {
            activity.showVipDialogAfterUnlockClose()
        } else {
            // 插页广告
            AdShowManager.showIntersAd(
                activity,
                object : IntersAdStateDelegate(
                    adsViewModel = activity.adsViewModel,
                    adTrigger = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                    shouldShowInsufficientAmount = true
                ) {}, App.isVIP()
            )
        }
    }

    // 设置原生广告
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // nativeAdView must not be null, because the !! throws NullPointerException here. The VIP
        // flag is passed through to showNativeAd.
        AdShowManager.showNativeAd(activity,  nativeAdView!!,  //Tip弹窗底部原生
            object : NativeAdStateDelegate(adsViewModel = activity.adsViewModel, adTrigger = AdTrigger.AI_TIP_DIALOG_BOTTOM.value){}, App.isVIP())
    }
}
