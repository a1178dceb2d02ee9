/*
 * Handles the buttons of the global unlock dialog for one unlock session of the harem list
 * activity. A reward ad and a coin payment each log a tracking event and finish in
 * completeUnlockStep. Closing the dialog while the session is unconsumed clears that session from
 * the activity, and for pillow talk unlocks it also shows an interstitial.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem

import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockOptionData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog

class UnlockDialogListener(
    private val session: HaremGameListActivity.UnlockSession,
    private val activity: HaremGameListActivity,
    private val adOption: V5UnlockOptionData?,
    private val coinOption: V5UnlockOptionData?
) : GlobalUnlockDialog.TipListener {
    /**
     * Nothing to do here, because lookAds reacts to the reward result through the playRewardAd
     * callback.
     */
    override fun completeLookAds(groupId: String) = Unit

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        nativeAdView ?: return
        AdShowManager.showNativeAd(
            activity,
            nativeAdView,
            HaremGameListActivityUnlockNativeAd(
                App.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            App.isVIP()
        )
    }

    override fun lookAds(groupId: String) {
        val option = adOption
        // Skip when the dialog has no ad option or a step is already completing, so a tap during
        // completion starts no second ad.
        if (option == null || session.isCompleting) return
        activity.trackUnlock(
            "unlock_ad_click",
            session,
            "userClick",
            "看广告解锁按钮点击"
        )
        activity.playRewardAd(session.adGroupId) { completed ->
            if (completed) {
                // Only a completed reward ad unlocks, and a false result does nothing here.
                activity.completeUnlockStep(session, option)
            }
        }
    }

    override fun payCoin() {
        val option = coinOption ?: return
        if (session.isCompleting) return
        activity.trackUnlock(
            "unlock_coin_click",
            session,
            "userClick",
            "心动币解锁按钮点击"
        )
        // A disabled coin option never completes the step. A reason code that the activity treats
        // as a coin shortage opens its shortfall flow, and any other reason shows a generic toast.
        if (!option.enabled) {
            if (activity.isCoinShortReason(option.disabledReasonCode)) {
                activity.showCoinShort(session)
            } else {
                ToastUtil.showMessage("当前无法使用该方式解锁")
            }
            return
        }
        activity.completeUnlockStep(session, option)
    }

    override fun close() {
        // Read once, so both checks see the same value; a consumed session stays attached to the
        // activity and gets no interstitial.
        val consumed = session.consumed
        if (!consumed) {
            session.dialog = null
            activity.unlockSession = null
        }
        if (
            !consumed &&
            session.businessCode == V5UnlockPoint.HAREM_PILLOW_TALK_UNLOCK.code
        ) {
            AdShowManager.showIntersAd(
                activity,
                HaremGameListActivityUnlockCloseAd(
                    App.adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                ),
                App.isVIP()
            )
        }
    }
}
