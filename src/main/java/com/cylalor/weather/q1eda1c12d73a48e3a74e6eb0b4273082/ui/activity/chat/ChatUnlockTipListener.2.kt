package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatUnlockDialog

/**
 * 弹窗点击事件
 */
class ChatUnlockTipListener(
    private val type: Int,
    private val activity: MainChatActivity,
    adGroupId: String,
) : ChatUnlockDialog.TipListener {

    private val adGroupId = adGroupId

    override fun button1() {
        // Type 1 opens the VIP page and type 0 shows a reward ad. Any other type does nothing.
        if (type == 1) {
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
            return
        } else if (type == 0) {//看视频解锁
            var rewardDelegate = ChatUnlockRewardDelegate(
                adGroupId = adGroupId,
                activity = activity,
                model = activity.adsViewModel,
                adChannel = AdTrigger.AI_AGAIN_UNLOCK.value,
                loadingDialog = activity.loadingDialog
            ) {
                // The Boolean from onAdFinish is ignored. The unlock record is sent whenever the
                // callback fires.
                activity.viewModel.contentAiAdUnlockDetailAdd(
                    activity.aiAdConfigId,
                    "continue",
                    adGroupId,
                    "continue_chat"
                )
            }
            AdShowManager.showRewardAd(activity, rewardDelegate, false)
        }
    }

    override fun button2() {
        activity.showPurchaseCurrencyialog()
    }

    override fun close() {
        // The VIP dialog follows only the ad-unlock variant, and only for users who are not VIP.
        if (type == 0 && !App.isVIP()) {
            activity.showVipDialogAfterUnlockClose()
        }
    }

    override fun showNativeAdView(nativeAdView: FrameLayout) {

    }
}
