/*
 * Reacts to the chat-mode dialog. A VIP-locked choice closes the dialog and shows the VIP-limit
 * guide. A save stores the chosen mode type and confirms it with a toast.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.VestChatModeManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.VestChatModeDialog

class VestModeListener(
    private val modeDialog: VestChatModeDialog,
    private val activity: MainChatActivity
) : VestChatModeDialog.TipListener {
    override fun vipLocked() {
        modeDialog.dismiss()
        activity.showVestLimitGuideDialog()
    }

    override fun save(type: Int) {
        VestChatModeManager.saveSelectedMode(activity, type)
        ToastUtil.showMessage("模式更换成功")

        // The dialog is closed through the activity's own reference, and only while it is showing.
        val dialog = activity.vestChatModeDialog
        if (dialog != null && dialog.isShowing) {
            activity.vestChatModeDialog?.dismiss()
        }
    }

}
