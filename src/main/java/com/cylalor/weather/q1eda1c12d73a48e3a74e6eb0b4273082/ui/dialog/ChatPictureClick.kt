/*
 * Routes a tap on a chat picture to one of two paths. When the image URL is non-empty, it builds a
 * ChatPictureDialog, gives it a listener that places a native ad into the container the dialog
 * hands back, and shows it. Otherwise it calls V5UnlockManager.unlock for the dialogue-to-image
 * point and passes the caller's callback through as the success handler.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager

/**
 * 聊天图片点击处理：
 * - 有图：打开 ChatPictureDialog 显示大图
 * - 无图：调用 [V5UnlockManager.unlock] 触发解锁流程，成功后回调 [onUnlockSuccess]
 */
fun BaseActivity<*, *>.handleChatPictureClick(
    imageUrl: String?,
    aiRoleId: Int,
    onUnlockSuccess: (UnlockGrant) -> Unit
) {
    if (!imageUrl.isNullOrEmpty()) {
        ChatPictureDialog(this, imageUrl).apply {
            tipListener = object : ChatPictureDialog.TipListener {
                override fun showNativeAdView(nativeAdView: FrameLayout?) {
                    // A null container leaves nowhere to place the ad, so the listener returns
                    // without calling AdShowManager.
                    nativeAdView ?: return
                    AdShowManager.showNativeAd(
                        this@handleChatPictureClick,
                        nativeAdView,
                        NativeAdStateDelegate(
                            App.adsViewModel,
                            AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                        ),
                        App.isVIP()
                    )
                }
            }
            show()
        }
    } else {
        // A role id of zero or below becomes null for both aiId and resourceId. For example,
        // aiRoleId 12 gives aiId 12 and resourceId "12", while 0 gives null for both.
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_DIALOGUE_TO_IMAGE,
            aiId = aiRoleId.takeIf { it > 0 },
            resourceId = aiRoleId.takeIf { it > 0 }?.toString(),
            adTrigger = AdTrigger.AI_MAIN_CHAT_IMAGE_UNLOCK.value,
            onUnlocked = onUnlockSuccess
        )
    }
}
