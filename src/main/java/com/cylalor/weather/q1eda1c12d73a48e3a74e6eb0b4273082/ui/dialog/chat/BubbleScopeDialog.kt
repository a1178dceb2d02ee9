/*
 * Lets the user pick scope 1 or 2. Each choice dismisses the dialog and then passes its number to
 * the setOnConfirm block. The close button dismisses without calling it, and no show hook hands
 * out the ad slot.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 气泡作用范围：1 仅当前角色，2 全部角色；选中后关闭并回调 setOnConfirm(scopeType)
 */
class BubbleScopeDialog(context: Context) : PlainDialog<Unit>(context) {
    private var onConfirm: ((Int) -> Unit)? = null

    init {
        text("选择气泡的使用范围")
        listOf(1 to "仅当前角色", 2 to "全部角色").forEach { (scope, label) ->
            button(label) {
                dismiss()
                onConfirm?.invoke(scope)
            }
        }
        closeAndAdSlot()
    }

    fun setOnConfirm(block: (Int) -> Unit) {
        onConfirm = block
    }
}
