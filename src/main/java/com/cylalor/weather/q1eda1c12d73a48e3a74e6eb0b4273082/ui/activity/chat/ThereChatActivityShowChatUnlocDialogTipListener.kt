/*
 * Handles the chat unlock dialog's callbacks for ThereChatActivity, branching on the type it was
 * built with. The first button either opens the VIP screen or plays a reward ad through
 * ThereChatActivityShowChatUnlocDialogRewardDelegate. The second button opens the currency
 * purchase dialog. Closing the dialog shows either a VIP dialog or an interstitial, and the
 * dialog's native ad slot is filled through AdShowManager.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatUnlockDialog

class ThereChatActivityShowChatUnlocDialogTipListener(
    private val type: Int,
    private val activity: ThereChatActivity,
    private val adGroupId: String
) : ChatUnlockDialog.TipListener {
    override fun button1() {
        // 1：跳转会员购买；0：观看激励视频解锁
        when (type) {
            1 -> {
                activity.startActivity(Intent(activity, VipNewActivity::class.java))
            }
            // Any type other than 0 or 1 makes this button do nothing.
            0->{
                // The completion callback ignores its Boolean argument and joins the aiIds of the
                // first two chats with a comma, using an empty string for any that are missing.
                // For example, a single chat "a" gives "a,", and no scene data gives ",".
                AdShowManager.showRewardAd(
                    activity,
                    ThereChatActivityShowChatUnlocDialogRewardDelegate(
                        adGroupId,
                        activity,
                        activity.adsViewModel,
                        AdTrigger.AI_AGAIN_UNLOCK.value,
                        activity.loadingDialog,
                        onVideoCompleted = { isVideoWatched ->
                            activity.viewModel.contentAiAdUnlockDetailAdd(
                                "${activity.sceneData?.chats?.firstOrNull()?.aiId ?: ""},${activity.sceneData?.chats?.getOrNull(1)?.aiId ?: ""}",
                                "continue",
                                adGroupId,
                                "continue_triple"
                            )
                        }
                    ),
                    false
                )
            }
        }
    }

    override fun button2() {
        activity.showPurchaseCurrencyialog()
    }


    override fun close() {
        // Only type 0 for a non-VIP user goes to the VIP dialog. Every other case shows the
        // interstitial and passes App.isVIP() to AdShowManager.
        if(type==0&&!App.isVIP()){
           activity.showVipDialogAfterUnlockClose()
        }else{
            AdShowManager.showIntersAd(
                activity,
                ThereChatActivityShowChatUnlocDialogCloseDelegate(
                    activity.adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                ),
                App.isVIP()
            )
        }
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // The container is force-unwrapped, so a null nativeAdView throws NullPointerException
        // before any ad work starts.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            ThereChatActivityShowChatUnlocDialogNativeAdDelegate(
                activity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            App.isVIP()
        )
    }
}
