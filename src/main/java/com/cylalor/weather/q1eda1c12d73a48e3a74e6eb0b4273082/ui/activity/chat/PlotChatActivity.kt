/*
 * Runs a chat room opened by room id, reusing the room chat base and supplying its own unlock,
 * low-balance, purchase and VIP notice dialogs. The room id comes from the launching intent and
 * must be set before the base initData runs. The unlock dialog listener handles each button in one
 * of three ways: it opens the VIP page, shows a reward ad whose callback records an ad unlock for
 * the first role, or shows an interstitial on close. When a non-VIP user closes an ad-type dialog,
 * the VIP notice dialog is shown instead of the interstitial.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.NewUserGiftManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ArrearsNoticeDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 剧情聊天房间（roomId，进入剧情后）：剧情的角色与已有的对话
 */
class PlotChatActivity : RoomChatActivity() {
    /**
     * Id of the first role as text; with no roles or a null role id it is the empty string, and
     * the unlock record then carries that empty id.
     */
    override val unlockIds get() = roles.firstOrNull()?.roleId?.toString() ?: ""
    /**
     * Same literal that ChatUnlockTipListener passes as the source of the unlock record.
     */
    override val unlockSource = "continue_chat"

    override fun initData() {
        // Read before super so the base setup sees the room id; a missing extra leaves it empty
        // rather than null.
        roomId = intent.getStringExtra("roomId") ?: ""
        super.initData()
    }

    override fun showChatUnlocDialog(type: Int) {
        val dialog = ChatUnlockDialog(this, type)
        // A new ad group id is made each time the dialog opens, and the reward ad and the unlock
        // record share it. unlockIds is read at this point, so later changes to the role list do
        // not reach this listener.
        dialog.tipListener = ChatUnlockTipListener(type, this, unlockIds, AdIdGenerator.generateIdForAdGroupId())
        dialog.show()
    }

    /**
     * The base dialog supplies adGroupId and lookAdNum when the user confirms, and onDone is
     * passed through as the reward delegate's completion callback.
     */
    override fun showUnlockDialog() = openUnlockDialog(
        UnlockCloseDelegate(adsViewModel, closeTrigger), UnlockNativeAdDelegate(adsViewModel, nativeTrigger)
    ) { adGroupId, lookAdNum, onDone ->
        UnlockSureRewardDelegate(adGroupId, lookAdNum, this, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog, onDone)
    }

    override fun showInsufficientAmountDialog() = openInsufficientAmountDialog(
        InsufficientAmountCloseDelegate(adsViewModel, closeTrigger), InsufficientAmountNativeAdDelegate(adsViewModel, nativeTrigger)
    )

    override fun showPurchaseCurrencyialog() =
        openPurchaseCurrencyDialog(PurchaseCurrencyCloseDelegate(adsViewModel, closeTrigger))

    /**
     * Called from ChatUnlockTipListener.close only when a type 0 dialog is closed by a non-VIP
     * user.
     */
    override fun showVipDialogAfterUnlockClose() {
        val dialog = ArrearsNoticeDialog(this)
        dialog.setTipListener(VipDialogTipListener(dialog, this))
        dialog.show()
    }

    /**
     * Type 1 dialogs offer the VIP page and type 0 dialogs offer a reward ad; button1 does nothing
     * for any other type.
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
                        // This is the reward delegate's callback, and it records a "continue"
                        // unlock for aiId with this dialog's ad group id. The 1 before
                        // loadingDialog fills the slot that UnlockSureRewardDelegate fills with
                        // lookAdNum.
                        activity.viewModel.contentAiAdUnlockDetailAdd(aiId, "continue", adGroupId, "continue_chat")
                    }){
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        // The base close handling runs before the outcome is read and logged.
                        super.onAdClose(adEcpmInfo, transId)
                        if (isRewardArrived()) {
                            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other", "续费解锁弹窗", "解锁视频完成", "", "","首页", "")
                        } else {
                            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other", "续费解锁弹窗", "解锁失败", "", "", "首页", "")
                            // Only the failure path offers the new-user gift dialog, tagged
                            // ad_fail_chat.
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
            // VIP users, and type 1 dialogs, reach the interstitial call with the VIP flag passed
            // along.
            if (type == 0 && !App.isVIP()) {
                activity.showVipDialogAfterUnlockClose()
            } else {
                // 插页广告
                AdShowManager.showIntersAd(
                    activity,
                    object : IntersAdStateDelegate(
                        viewModel = activity.adsViewModel,
                        triggerPoint = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                    ) {}, App.isVIP()
                )
            }
        }

        // 设置原生广告
        override fun showNativeAdView(nativeAdView: FrameLayout?) {
            // nativeAdView is asserted non-null, so a null container throws here.
            AdShowManager.showNativeAd(activity,  nativeAdView!!,  //Tip弹窗底部原生
                object : NativeAdStateDelegate(viewModel = activity.adsViewModel, triggerPoint = AdTrigger.AI_TIP_DIALOG_BOTTOM.value){}, App.isVIP())
        }
    }

    // Listener for the VIP notice dialog shown after the unlock dialog is closed.
    class VipDialogTipListener(val arrearsNoticeDialog: ArrearsNoticeDialog, val activity: PlotChatActivity) : ArrearsNoticeDialog.TipListener {


        /**
         * Closing the VIP notice shows an interstitial under the same trigger as closing the
         * unlock dialog.
         */
        override fun close() {
            AdShowManager.showIntersAd(activity,
                object : IntersAdStateDelegate(activity.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value) {},
                App.isVIP())
        }

        override fun button() {
            // The notice is dismissed before the VIP page starts, so it is not left open behind
            // it.
            arrearsNoticeDialog.dismiss()
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
        }

        override fun showNativeAdView(nativeAdView: FrameLayout?) {
            AdShowManager.showNativeAd(
                activity,
                nativeAdView!!,
                object : NativeAdStateDelegate(activity.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {},
                App.isVIP()
            )
        }
    }

    /**
     * Tracks the reward outcome in its own flag rather than calling isRewardArrived, and logs the
     * completion or failure event when the ad closes; unlike ChatUnlockTipListener, it offers no
     * gift dialog on failure.
     */
    private class UnlockSureRewardDelegate(
        adGroupId: String,
        lookAdNum: Int,
        private val activity: PlotChatActivity,
        adsViewModel: AdsViewModel,
        adTrigger: String,
        loadingDialog: LoadingDialog,
        callback: (Boolean) -> Unit

    ) : RewardAdStateDelegate(
        adsViewModel,
        adTrigger,
        adGroupId,
        false,
        lookAdNum,
        loadingDialog,
        callback
    ) {

        /**
         * Starts false and becomes true only in onReward with a valid reward; nothing in this
         * class resets it.
         */
        var isComplete = false

        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
            super.onAdClose(adEcpmInfo, transId)

            // An ad closed before any valid reward callback logs the failure event.
            if (isComplete) {
                activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other", "续费解锁弹窗", "解锁视频完成", "", "","首页", "")
            } else {
                activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other", "续费解锁弹窗", "解锁失败", "", "", "首页", "")
            }
        }

        override fun onReward(
            adEcpmInfo: AdEcpmInfo?,
            transId: String?,
            isRewardValid: Boolean,
            rewardType: Int,
            extraInfo: Bundle?
        ) {
            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
            // An invalid reward leaves the flag unchanged, so an earlier valid reward on the same
            // delegate still counts.
            if (isRewardValid) {
                isComplete = true
            }
        }
    }
}
