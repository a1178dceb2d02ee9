/*
 * Handles the VIP-limit guide dialog. The left button and close only dismiss it. The right button
 * dismisses it, tracks a VIP-guide click from the chat page and opens the VIP screen for a result.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.BehaviorTracker
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.VestPromptDialog

class VestLimitGuideListener (
    private val dialog: VestPromptDialog,
    private val activity: MainChatActivity
) : VestPromptDialog.TipListener {
    override fun leftClick() {
        dialog.dismiss()
    }

    override fun close() {
        dialog.dismiss()
    }

    override fun rightClick() {
        dialog.dismiss()
        BehaviorTracker.track(
            BehaviorTrigger.AI_CHAT_GUIDE_VIP_CLICK,
            "userClick",
            "聊天页",
            ""
        )
        //vip会员
        val intent = Intent(activity, VipNewActivity::class.java)
        // The outcome returns to the chat activity's onActivityResult under request code 1002.
        activity.startActivityForResult(intent, 1002)
    }
}
