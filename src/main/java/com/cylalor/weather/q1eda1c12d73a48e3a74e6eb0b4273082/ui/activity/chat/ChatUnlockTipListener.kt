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
 * Handles the chat unlock dialog buttons: type 0 offers a reward-ad unlock, type 1 opens the VIP
 * page.
 */
class ChatUnlockTipListener(
    private val type: Int, //弹窗类型：0续费不足弹窗，1订阅引导弹窗
    private val activity: GroupChatActivity,
    private val aiId: String?,
    private val adGroupId: String,
) : ChatUnlockDialog.TipListener {
    /**
     * A type other than 0 or 1 makes this button do nothing.
     */
    override fun button1() {
        if (type == 1) {//订阅会员
            val intent = Intent(activity, VipNewActivity::class.java)
            activity.startActivity(intent)
        } else if (type == 0) {//广告解锁
            // A null aiId is sent as the text "null", because Kotlin's toString on null returns
            // that string.
            AdShowManager.showRewardAd(
                activity,
                object : RewardAdStateDelegate(
                    activity.adsViewModel,
                    adTriggerValue = AdTrigger.AI_AGAIN_UNLOCK.value,
                    adGroupId = adGroupId,
                    isRenewAd = false,
                    rewardType = 1,

                    loadingDialog = activity.loadingDialog,

                    onBeforeShowAd = {
                        activity.viewModel.contentAiAdUnlockDetailAdd(
                            aiId.toString(),
                            "continue",
                            adGroupId,
                            "continue_chat"
                        )
                    }
                ) {
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        // The base close handling runs first, so the reward result is read only
                        // after the ad has fully closed.
                        super.onAdClose(adEcpmInfo, transId)
                        // 让接入方在广告彻底关闭后，处理具体的弹窗逻辑
                        if (isRewardArrived()) {
                            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other",
                                "续费解锁弹窗", "解锁视频完成", "","","首页","")
                        }else{
                            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other",
                                "续费解锁弹窗", "解锁失败", "","","首页","")
                            // Only a failed unlock tries the gift offer, tagged "ad_fail_chat"; a
                            // completed one just logs success.
                            NewUserGiftManage.showGiftDialogIfPurchasable(
                                activity,
                                "ad_fail_chat"
                            )
                        }
                    }
                }, fullScreeVideo = false)
        }
    }

    override fun button2() {
        activity.showPurchaseCurrencyialog()
    }

    /**
     * For a type 0 dialog and a non-VIP user, closing shows the VIP dialog and returns without the
     * interstitial. Every other close shows the interstitial.
     */
    override fun close() {
        if (type == 0 && !App.isVIP()) {//续费弹窗关闭
            activity.showVipDialogAfterUnlockClose()
            return
        }
        //插屏广告
        AdShowManager.showIntersAd(activity = activity,
            callbackDelegate = object : IntersAdStateDelegate(
                activity.adsViewModel,
                AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                isNoNeedShowNextFullScreenAd = true
            ) {

            },
            fullScreeVideo = App.isVIP()
        )
    }

    /**
     * The container must be non-null; a null nativeAdView throws NullPointerException at the !!
     * before any ad is requested.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        AdShowManager.showNativeAd(activity = activity,
            container = nativeAdView!!,
            callbackDelegate = object : NativeAdStateDelegate(
                activity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ) {

            },
            fullScreeVideo = App.isVIP()
        )
    }

}
