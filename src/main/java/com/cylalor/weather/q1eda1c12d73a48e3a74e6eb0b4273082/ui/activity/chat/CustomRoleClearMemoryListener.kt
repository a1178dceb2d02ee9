/*
 * Handles a TipDialog3 from ChatSettingActivity that clears a custom role's memory using an
 * UnlockGrant. confirm dismisses the tip and passes the role id and the grant's ids to the
 * viewModel. showNativeAdView fills the dialog's frame with a native ad.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3

class CustomRoleClearMemoryListener internal constructor(
    private val tipDialog: TipDialog3,
    private val chatActivity: ChatSettingActivity,
    private val grant: UnlockGrant
) : TipDialog3.TipListener {
    override fun confirm() {
        tipDialog.dismiss()
        // A blank grant.resourceId falls back to the role id: roleId 42 with a whitespace-only
        // resourceId sends "42".
        chatActivity.viewModel.customRoleClearMemory(
            customRoleId = chatActivity.roleId.toString(),
            operationId = grant.operationId,
            resourceId = grant.resourceId.ifBlank { chatActivity.roleId.toString() }
        )
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // A null frame just returns, so no ad is shown and nothing throws.
        nativeAdView ?: return
        AdShowManager.showNativeAd(
            chatActivity,
            nativeAdView,
            CustomRoleClearMemoryNativeAdDelegate(
                chatActivity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            App.isVIP()
        )
    }
}
