/*
 * Handles the tip dialog's confirm button by dismissing the dialog and opening the task screen
 * from the chat activity. The native-ad hook is left empty.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.TaskActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3

class TaskTipListener (
    private val tipDialog: TipDialog3,
    private val activity: MainChatActivity
) : TipDialog3.TipListener {
    override fun confirm() {
        tipDialog.dismiss()
        activity.startActivity(Intent(activity, TaskActivity::class.java))
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {

    }

}
