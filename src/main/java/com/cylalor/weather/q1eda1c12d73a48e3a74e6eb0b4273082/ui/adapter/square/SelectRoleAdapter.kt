/*
 * Shows the chosen characters' names in a text-row list. getDataBean exposes the base's backing
 * list, so the page edits it in place and sends its own notifications.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData

/** 创建场景页已选角色的横排；列表由页面直接增删 */
class SelectRoleAdapter(context: Context) : TextRowAdapter<AIDetailsData>(context) {
    /**
     * This is the live backing list, not a copy.
     */
    fun getDataBean(): MutableList<AIDetailsData> = items

    override fun text(item: AIDetailsData, position: Int) = item.aiName.orEmpty()
}
