/*
 * Lists the roles whose joinedHarem is not true, which includes null, as buttons. The reported
 * position indexes this filtered list, not all.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.harem

import android.content.Context
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 入宫选角：列出可入宫的角色（已在后宫的不列），点一位交给监听
 */
class AddRoleToHaremDialog(context: Context, all: List<AIDetailsData>) : PlainDialog<AddRoleToHaremDialog.TipListener>(context) {
    interface TipListener {
        fun onItemClick(view: View, position: Int, dataBean: AIDetailsData?)
    }

    init {
        val roles = all.filter { it.joinedHarem != true }
        text("选择入宫的角色")
        if (roles.isEmpty()) text("暂无可入宫的角色")
        roles.forEachIndexed { position, role ->
            lateinit var row: View
            row = button(role.aiName ?: "") { listener?.onItemClick(row, position, role) }
        }
        closeAndAdSlot()
    }
}
