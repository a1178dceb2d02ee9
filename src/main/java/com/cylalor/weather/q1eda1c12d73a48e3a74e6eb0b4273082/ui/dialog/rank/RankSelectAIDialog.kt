/*
 * Lists the given roles as buttons. A tap passes the role's id as a string to sure without closing
 * the dialog; only the close button dismisses it.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.rank

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 排行榜选角：列出有亲密度的角色，点选回调其 id
 */
class RankSelectAIDialog(context: Context, list: List<AIDetailsData>) : PlainDialog<RankSelectAIDialog.TipListener>(context) {
    init {
        text("选择角色")
        list.forEach { ai -> button(ai.aiName ?: "") { listener?.sure(ai.id?.toString()) } }
        button("关闭") { dismiss() }
    }

    interface TipListener {
        fun sure(aiId: String?)
    }
}
