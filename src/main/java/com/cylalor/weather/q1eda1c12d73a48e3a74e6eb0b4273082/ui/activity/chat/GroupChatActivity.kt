/*
 * Runs a group chat room opened with a roomId extra, building on RoomChatActivity and using its
 * roles, viewModel, adsViewModel and loadingDialog. Each unlock, low-balance and purchase dialog
 * is wired to ad delegates that carry this screen's trigger values. ChatUnlockTipListener handles
 * the buttons of the continue-chat dialog: type 1 opens the VIP page, and type 0 plays one reward
 * ad whose callback records the unlock. When each reward ad closes, a completion or failure event
 * is logged depending on whether a valid reward arrived first.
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
 * 群聊房间（roomId，自建场景进入）
 */
class GroupChatActivity : RoomChatActivity() {
    /**
     * This is a getter, so it is read again on every access and follows the current roles; with no
     * roles it yields an empty string.
     */
    override val unlockIds get() = roles.firstOrNull()?.roleId?.toString() ?: ""
    override val unlockSource = "continue_chat"

    override fun initData() {
        // Set before super.initData() so the base initialisation already has this room; a missing
        // extra becomes an empty string rather than null.
        roomId = intent.getStringExtra("roomId") ?: ""
        super.initData()
    }

    override fun showChatUnlocDialog(type: Int) {
        val dialog = ChatUnlockDialog(this, type)
        // A new ad group id is made each time the dialog is shown, so every ad started from one
        // dialog reports under the same group.
        dialog.tipListener = ChatUnlockTipListener(type, this, roles.firstOrNull()?.roleId?.toString(), AdIdGenerator.generateIdForAdGroupId())
        dialog.show()
    }

    /**
     * openUnlockDialog receives a factory rather than a delegate, so each reward ad it starts gets
     * a fresh UnlockSureRewardDelegate with its own isComplete flag, built from the group id, ad
     * count and onDone that the dialog passes in.
     */
    override fun showUnlockDialog() = openUnlockDialog(
        UnlockCloseDelegate(adsViewModel, closeTrigger), UnlockNativeAdDelegate(adsViewModel, nativeTrigger)
    ) { adGroupId, lookAdNum, onDone ->
        UnlockSureRewardDelegate(adGroupId, lookAdNum, this, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog, onDone)
    }

    override fun showInsufficientAmountDialog() = openInsufficientAmountDialog(
        InsufficientAmountCloseDelegate(adsViewModel, closeTrigger), InsufficientAmountNativeAdDelegate(adsViewModel, nativeTrigger)
    )

    override fun showPurchaseCurrencyialog() = openPurchaseCurrencyDialog(PurchaseCurrencyCloseDelegate(adsViewModel, closeTrigger))

    override fun showVipDialogAfterUnlockClose() {
        val dialog = ArrearsNoticeDialog(this)
        dialog.setTipListener(GroupChatVipDialogTipListener(dialog, this))
        dialog.show()
    }

    /**
     * Maps the ChatUnlockDialog buttons to actions and keeps the dialog's ad group id, so the ad,
     * the unlock record and the logged events all share it.
     */
    class ChatUnlockTipListener(
        private val type: Int, //弹窗类型：0续费不足弹窗，1订阅引导弹窗
        private val activity: GroupChatActivity,
        private val aiId: String?,
        private val adGroupId: String,
    ) : ChatUnlockDialog.TipListener {
        override fun button1() {
            if (type == 1) {//订阅会员
                val intent = Intent(activity, VipNewActivity::class.java)
                activity.startActivity(intent)
            } else if (type == 0) {//广告解锁
                // One non-pre-load ad is watched, and on reward the callback records a "continue"
                // unlock for the first role under source "continue_chat", the same value as
                // unlockSource.
                AdShowManager.showRewardAd(
                    activity,
                    object : RewardAdStateDelegate(
                        activity.adsViewModel,
                        triggerPoint = AdTrigger.AI_AGAIN_UNLOCK.value,
                        adGroupId = adGroupId,
                        isPreAd = false,
                        lookAdNum = 1,

                        loadingDialog = activity.loadingDialog,

                        callback = {
                            activity.viewModel.contentAiAdUnlockDetailAdd(
                                aiId.toString(),
                                "continue",
                                adGroupId,
                                "continue_chat"
                            )
                        }
                    ) {
                        // super runs first, so the base delegate finishes its close handling
                        // before isRewardArrived() decides which event to log; only the failure
                        // path also offers the new-user gift, tagged "ad_fail_chat".
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            // 让接入方在广告彻底关闭后，处理具体的弹窗逻辑
                            if (isRewardArrived()) {
                                activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other",
                                    "续费解锁弹窗", "解锁视频完成", "","","首页","")
                            }else{
                                activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other",
                                    "续费解锁弹窗", "解锁失败", "","","首页","")
                                NewUserGiftManage.showGiftDialogIfPurchasable(
                                    activity,
                                    "ad_fail_chat"
                                )
                            }
                        }
                    }, isVIP = false)
            }
        }

        override fun button2() {
            activity.showPurchaseCurrencyialog()
        }

        /**
         * A non-VIP user closing the type 0 dialog gets the VIP notice instead of an interstitial.
         * Every other close shows an interstitial and passes the current VIP state.
         */
        override fun close() {
            if (type == 0 && !App.isVIP()) {//续费弹窗关闭
                activity.showVipDialogAfterUnlockClose()
                return
            }
            //插屏广告
            AdShowManager.showIntersAd(activity = activity,
                delegate = object : IntersAdStateDelegate(
                    activity.adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value) {

                },
                isVIP = App.isVIP()
            )
        }

        /**
         * The container must not be null; a null one throws NullPointerException before any ad is
         * requested.
         */
        override fun showNativeAdView(nativeAdView: FrameLayout?) {
            AdShowManager.showNativeAd(activity = activity,
                container = nativeAdView!!,
                delegate = object : NativeAdStateDelegate(
                    activity.adsViewModel,
                    AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                ) {

                },
                isVIP = App.isVIP()
            )
        }

    }

    /**
     * Passes its arguments straight through to RewardAdStateDelegate with isPreAd fixed to false,
     * and adds logging after the ad closes.
     */
    class UnlockSureRewardDelegate(
        adGroupId: String?,
        lookAdNum: Int,
        private val activity: GroupChatActivity,
        adsViewModel: AdsViewModel,
        adTriggerValue: String,
        loadingDialog: LoadingDialog,
        callback: (Boolean) -> Unit
    ) :
        RewardAdStateDelegate(
            adsViewModel,
            adTriggerValue,
            adGroupId,
            isPreAd = false,
            lookAdNum,
            loadingDialog,
            callback
        ) {
        /**
         * Starts false and is only ever set to true, so once any valid reward arrives during this
         * delegate's life the close is logged as complete.
         */
        var isComplete: Boolean = false

        override fun onReward(
            adEcpmInfo: AdEcpmInfo?,
            transId: String?,
            isRewardValid: Boolean,
            rewardType: Int,
            extraInfo: Bundle?
        ) {
            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
            // An invalid reward leaves the flag as it was, so an ad closed without a valid reward
            // is logged as a failure.
            if (isRewardValid) {
                isComplete = true
            }
        }

        /**
         * Unlike ChatUnlockTipListener, a failure here only logs the event and does not offer the
         * new-user gift.
         */
        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
            super.onAdClose(adEcpmInfo, transId)
            // 让接入方在广告彻底关闭后，处理具体的弹窗逻辑
            if (isComplete) {
                activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other",
                    "续费解锁弹窗", "解锁视频完成", "","","首页","")
            }else{
                activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other",
                    "续费解锁弹窗", "解锁失败", "","","首页","")
            }
        }
    }
}
