/*
 * Runs a two-person scene room in which the user chats with selected roles. It takes its scene
 * from openScene before the base setup runs and shows an interstitial as soon as that setup ends.
 * Unlock ids come from the scene's first chat entry, and the unlock, low-balance, purchase and VIP
 * notice dialogs are wired to delegate classes specific to this room. The unlock dialog listener
 * opens the VIP page, shows a reward ad that records an ad unlock on its callback, or shows a
 * close interstitial; when a non-VIP user closes an ad-type dialog, the VIP notice opens instead.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.NewUserGiftManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ArrearsNoticeDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 双人场景房间（SceneData）：用户和选中的角色同聊；进房播插屏
 */
class TwoChatActivity : RoomChatActivity() {
    /**
     * Null until initData, and stays null if openScene returns null; every id derived from it is
     * then the empty string.
     */
    var sceneData: MultiSceneData? = null
    /**
     * The first chat entry's aiId as text, or empty when the scene, its chat list or the id is
     * missing.
     */
    override val unlockIds get() = sceneData?.chats?.firstOrNull()?.aiId?.toString() ?: ""
    override val unlockSource = "continue_double"

    override fun initData() {
        // Assigned before super.initData so the base setup and unlockIds can already see the
        // scene.
        sceneData = openScene()
        super.initData()
        // The room-entry interstitial is requested only after the base setup, with the VIP flag
        // passed as in the other ad calls here.
        AdShowManager.showIntersAd(this, InitDataAdDelegate(adsViewModel, AdTrigger.AI_TIME_INTERS.value), App.isVIP())
    }

    override fun showChatUnlocDialog(type: Int) {
        val dialog = ChatUnlockDialog(this, type)
        // Unlike the plot room, no ai id is captured here; the reward callback reads it from
        // sceneData when it fires.
        dialog.tipListener = ChatUnlockTipListener(type, this, AdIdGenerator.generateIdForAdGroupId())
        dialog.show()
    }

    /**
     * The base dialog supplies adGroupId and lookAdNum on confirmation, and onDone becomes the
     * reward delegate's completion callback.
     */
    override fun showUnlockDialog() = openUnlockDialog(
        UnlockCloseDelegate(adsViewModel, closeTrigger), UnlockNativeDelegate(adsViewModel, nativeTrigger)
    ) { adGroupId, lookAdNum, onDone ->
        UnlockSureDelegate(adGroupId, lookAdNum, this, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog, onDone)
    }

    override fun showInsufficientAmountDialog() = openInsufficientAmountDialog(
        InsufficientCloseDelegate(adsViewModel, closeTrigger), InsufficientNativeDelegate(adsViewModel, nativeTrigger)
    )

    override fun showPurchaseCurrencyialog() = openPurchaseCurrencyDialog(PurchaseCloseDelegate(adsViewModel, closeTrigger))

    override fun showVipDialogAfterUnlockClose() {
        val dialog = ArrearsNoticeDialog(this)
        dialog.setTipListener(VipDialogTipListener(dialog, this))
        dialog.show()
    }

    /**
     * 聊天页面 解锁聊天弹窗 监听器
     */
    class ChatUnlockTipListener (val type: Int,private val activity: TwoChatActivity,private val adGroupId: String): ChatUnlockDialog.TipListener {
        /**
         * Type 1 opens the VIP page and type 0 shows a reward ad; any other type does nothing.
         */
        override fun button1() {
            if (type==1){
                activity.startActivity(Intent(activity, VipNewActivity::class.java))
            }else if (type==0){
               AdShowManager.showRewardAd(activity,
                    ChatUnlockRewardDelegate(adGroupId,activity,activity.adsViewModel,AdTrigger.AI_AGAIN_UNLOCK.value,activity.loadingDialog){
                        // Reads the ai id when the callback fires and records a "continue" unlock
                        // under source continue_double, with the same ad group id the ad used.
                        activity.viewModel.contentAiAdUnlockDetailAdd(activity.sceneData?.chats?.firstOrNull()?.aiId?.toString()?:"","continue",adGroupId,"continue_double")
                    }, false)
            }
        }

        override fun button2() {
            activity.showPurchaseCurrencyialog()
        }

        override fun close() {
            // Only a type 0 dialog closed by a non-VIP user gets the VIP notice; all other closes
            // show the interstitial.
            if(type == 0&& !App.isVIP()){
                activity.showVipDialogAfterUnlockClose()
            }else{
                AdShowManager.showIntersAd(activity,
                    ChatUnlockCloseDelegate(activity.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())
            }
        }

        override fun showNativeAdView(nativeAdView: FrameLayout?) {
            // nativeAdView is asserted non-null, so a null container throws here.
            AdShowManager.showNativeAd(activity,nativeAdView!!,
                ChatUnlockNativeDelegate(activity.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())
        }
    }

    /**
     * 聊天页面 解锁聊天弹窗 点击解锁 激励视频广告
     */
    class ChatUnlockRewardDelegate (adGroupId: String,
        private val activity: TwoChatActivity, model: AdsViewModel,
        adPosition: String,  dialog: LoadingDialog,  function: (isComplete: Boolean) -> Unit) :
        RewardAdStateDelegate( model, adPosition,adGroupId, false, 1, dialog, function){

        /**
         * The base delegate is always asked for one ad, through the fixed 1 in the superclass
         * call. After the base close handling, isRewardArrived chooses between the completion
         * event and the failure event; the failure path also offers the gift dialog.
         */
        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
            super.onAdClose(adEcpmInfo, transId)
            if (isRewardArrived()){
                activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,"other","other","续费解锁弹窗","解锁视频完成","","","首页","")
            }else{
                activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,"other","other","续费解锁弹窗","解锁失败","","","首页","")
                NewUserGiftManage.showGiftDialogIfPurchasable(activity,"ad_fail_chat")
            }
        }
    }

    // Handles the VIP upsell dialog shown after an unlock: opening the VIP page, closing with an interstitial, and the bottom native ad.
    class VipDialogTipListener(
        private val arrearsNoticeDialog: ArrearsNoticeDialog,
        private val activity: TwoChatActivity
    ) : ArrearsNoticeDialog.TipListener {

        /**
         * Closing the VIP notice shows an interstitial under the same trigger as closing the
         * unlock dialog.
         */
        override fun close() {
            AdShowManager.showIntersAd(
                activity,
                VipCloseDelegate(
                    activity.adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                ),
                App.isVIP()
            )
        }

        override fun button() {
            // The notice is dismissed before the VIP page starts, so it is not left open behind
            // it.
            arrearsNoticeDialog.dismiss()
            val intent = Intent(
                activity,
                VipNewActivity::class.java
            )
            activity.startActivity(intent)
        }

        override fun showNativeAdView(nativeAdView: FrameLayout?) {
            // nativeAdView is asserted non-null, so a dialog that passes null throws here.
            AdShowManager.showNativeAd(
                activity,
                nativeAdView!!,
                VipNativeDelegate(
                    activity.adsViewModel,
                    AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                ),
                App.isVIP()
            )
        }
    }
}
