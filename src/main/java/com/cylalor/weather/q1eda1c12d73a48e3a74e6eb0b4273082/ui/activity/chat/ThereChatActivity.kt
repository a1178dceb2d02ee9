/*
 * Runs the three-person scene room on top of RoomChatActivity and supplies its scene data, its
 * unlock ids and source, and the ad delegates that each paywall dialog uses. initData reads the
 * scene before calling super so roomId is ready for the room request, then shows an entry
 * interstitial. The feedback listener is added in onResume and removed in onPause, so closing a
 * feedback dialog plays an interstitial only while this screen is in front. Every ad call in this
 * file passes App.isVIP() as read at the moment of the call.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.FeedbackManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ArrearsNoticeDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatUnlockDialog

/**
 * 三人场景房间（SceneData）：用户和选中的两个角色同聊；进房播插屏，在前台时接收心愿反馈的关闭
 */
class ThereChatActivity : RoomChatActivity() {
    /**
     * Stays null when the intent carries no SceneData.
     */
    var sceneData: MultiSceneData? = null
    /**
     * Joins the first two chat aiIds with a comma and uses empty text for a missing one. Example:
     * aiIds 3 and 9 give "3,9", and one chat gives "3,". The value is recomputed on every read.
     */
    override val unlockIds get() = "${sceneData?.chats?.firstOrNull()?.aiId ?: ""},${sceneData?.chats?.getOrNull(1)?.aiId ?: ""}"
    override val unlockSource = "continue_triple"

    override fun initData() {
        // Must run before super.initData, which sends roomId to storyChatRoom.
        sceneData = openScene()
        super.initData()
        // Played after the room request has started, so loading and the ad overlap.
        AdShowManager.showIntersAd(this, ThereChatActivityInitDataDelegate(adsViewModel, AdTrigger.AI_TIME_INTERS.value), App.isVIP())
    }

    /** 心愿反馈：关闭时播插屏；只在本页在前台时接收弹窗回调 */
    private val feedbackListener = object : FeedbackManage.FeedbackListener {
        // Showing the feedback dialog triggers nothing here.
        override fun show() {}

        override fun close() {
            AdShowManager.showIntersAd(this@ThereChatActivity, ThereChatActivityFeedbackListenerCloseDelegate(adsViewModel, closeTrigger), App.isVIP())
        }

        // Submitted feedback is ignored; only close is handled.
        override fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?) {}
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so the shared manager never keeps this listener
        // while the screen is paused.
        FeedbackManage.addFeedbackListener(feedbackListener)
    }

    override fun onPause() {
        super.onPause()
        FeedbackManage.removeFeedbackListener(feedbackListener)
    }

    override fun showChatUnlocDialog(type: Int) {
        val dialog = ChatUnlockDialog(this, type)
        // A new ad group id is generated each time the dialog opens; the listener gets the same
        // type as the dialog.
        dialog.tipListener = ThereChatActivityShowChatUnlocDialogTipListener(type, this, AdIdGenerator.generateIdForAdGroupId())
        dialog.show()
    }

    /**
     * The base class supplies adGroupId, lookAdNum and onDone; the reward delegate adds the
     * again-unlock trigger and the loading dialog.
     */
    override fun showUnlockDialog() = openUnlockDialog(
        ThereChatActivityShowUnlockDialogCloseDelegate(adsViewModel, closeTrigger),
        ThereChatActivityShowUnlockDialogLoadNativeAdDelegate(adsViewModel, nativeTrigger)
    ) { adGroupId, lookAdNum, onDone ->
        ThereChatActivityShowUnlockDialogSureDelegate(adGroupId, lookAdNum, this, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog, onDone)
    }

    override fun showInsufficientAmountDialog() = openInsufficientAmountDialog(
        ThereChatActivityShowInsufficientAmountDialogCloseDelegate(adsViewModel, closeTrigger),
        ThereChatActivityShowInsufficientAmountDialogNativeAdDelegate(adsViewModel, nativeTrigger)
    )

    override fun showPurchaseCurrencyialog() =
        openPurchaseCurrencyDialog(ThereChatActivityShowPurchaseCurrencyialogCloseDelegate(adsViewModel, closeTrigger))

    override fun showVipDialogAfterUnlockClose() {
        val dialog = ArrearsNoticeDialog(this)
        // The listener holds the dialog so its button can dismiss it before opening the VIP page.
        dialog.setTipListener(VipDialogTipListener(dialog, this))
        dialog.show()
    }

    /**
     * Connects the ArrearsNoticeDialog callbacks to ThereChatActivity. Every ad shown from here
     * reports through the activity's adsViewModel and passes App.isVIP() to AdShowManager.
     */
    class VipDialogTipListener(
        private val arrearsNoticeDialog: ArrearsNoticeDialog,
        private val activity: ThereChatActivity
    ) : ArrearsNoticeDialog.TipListener {

        /**
         * 点击解锁
         */
        override fun button() {
            // The dialog is dismissed first, so it is already gone when the user comes back from
            // VipNewActivity.
            arrearsNoticeDialog.dismiss()
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
        }

        /**
         * 关闭弹窗
         */
        override fun close() {
            AdShowManager.showIntersAd(
                activity,
                ThereChatActivityShowVipDialogAfterUnlockCloseCloseDelegate(
                    activity.adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                ),
                App.isVIP()
            )
        }

        /**
         * 显示广告组件
         */
        override fun showNativeAdView(nativeAdView: FrameLayout?) {
            // A null container from the dialog throws a NullPointerException here.
            AdShowManager.showNativeAd(
                activity,
                nativeAdView!!,
                ThereChatActivityShowVipDialogAfterUnlockCloseNativeAdDelegate(
                    activity.adsViewModel,
                    AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                ),
                App.isVIP()
            )
        }
    }
}
