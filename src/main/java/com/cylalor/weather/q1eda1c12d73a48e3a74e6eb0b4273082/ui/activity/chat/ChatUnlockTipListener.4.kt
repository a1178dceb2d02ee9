package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatUnlockDialog

/**
 * 聊天页面 解锁聊天弹窗 监听器
 */
class ChatUnlockTipListener (val type: Int,private val activity: TwoChatActivity,private val adGroupId: String): ChatUnlockDialog.TipListener {
    /**
     * Type 1 opens the VIP page, type 0 plays a reward ad, and any other type does nothing.
     */
    override fun button1() {
        if (type==1){
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
        }else if (type==0){
           AdShowManager.showRewardAd(activity,
                ChatUnlockRewardDelegate(adGroupId,activity,activity.adsViewModel,AdTrigger.AI_AGAIN_UNLOCK.value,activity.loadingDialog){
                    // Logs the unlock detail against the first chat's aiId, or an empty string
                    // when no chat exists.
                    activity.viewModel.contentAiAdUnlockDetailAdd(activity.sceneData?.chats?.firstOrNull()?.aiId?.toString()?:"","continue",adGroupId,"continue_double")
                }, false)
        }
    }

    override fun button2() {
        activity.showPurchaseCurrencyialog()
    }

    /**
     * A non-VIP user closing a type 0 popup sees the VIP dialog instead of an interstitial. All
     * other cases show the interstitial and pass the VIP flag.
     */
    override fun close() {
        if(type == 0&& !App.isVIP()){
            activity.showVipDialogAfterUnlockClose()
        }else{
            AdShowManager.showIntersAd(activity,
                ChatUnlockCloseDelegate(activity.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())
        }
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // The native view must not be null; the !! throws if it is.
        AdShowManager.showNativeAd(activity,nativeAdView!!,
            ChatUnlockNativeDelegate(activity.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())
    }
}
