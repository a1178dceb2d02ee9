/*
 * Lists roles as buttons: index 0 is labelled and reported as the user (USER), the rest as AI. A
 * tap dismisses first and then calls the listener. An empty list shows only the title.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square

import android.app.Activity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 剧情选角：第一位是用户自己（USER），其余为角色（AI）；选中一位后关闭
 */
class AddRoleToSceneDialog(activity: Activity, roles: MutableList<AIDetailsData>) :
    PlainDialog<AddRoleToSceneDialog.TipListener>(activity) {
    interface TipListener {
        fun onItemClick(dataBean: AIDetailsData?, actorType: String?)
    }

    init {
        text("选择扮演的角色")
        roles.forEachIndexed { index, role ->
            button(if (index == 0) "${role.aiName}（我）" else role.aiName ?: "") {
                dismiss()
                listener?.onItemClick(role, if (index == 0) "USER" else "AI")
            }
        }
    }
}
