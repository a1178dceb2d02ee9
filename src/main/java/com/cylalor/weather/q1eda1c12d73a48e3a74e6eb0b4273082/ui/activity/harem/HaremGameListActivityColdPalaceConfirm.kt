/*
 * Listener for the cold palace second confirmation dialog. Confirming sets the shared confirmed
 * flag, logs a click event, dismisses the dialog and then runs onConfirm. The dialog's native ad
 * slot is filled through AdShowManager.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem

import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import kotlin.jvm.internal.Ref

class HaremGameListActivityColdPalaceConfirm(
    private val confirmed: Ref.BooleanRef,
    private val activity: HaremGameListActivity,
    private val dialog: TipDialog3,
    private val onConfirm: () -> Unit
) : TipDialog3.TipListener {
    override fun confirm() {
        // Ref.BooleanRef lets the caller that owns the flag see this write.
        confirmed.element = true
        activity.trackEvent(
            "cold_palace_confirm",
            "userClick",
            "打入冷宫二次确认-确定",
            "target=cold_palace"
        )
        dialog.dismiss()
        onConfirm()
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // A null container means there is no ad slot, so nothing is shown.
        nativeAdView ?: return
        AdShowManager.showNativeAd(
            activity,
            nativeAdView,
            HaremGameListActivityColdPalaceNativeAd(
                App.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            App.isVIP()
        )
    }
}
