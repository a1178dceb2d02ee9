/*
 * A text-row list of character names for a scene, with null names shown as empty. It keeps the
 * base's empty onRowClick, so taps do nothing.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData

/** 我的场景里的角色名横排 */
class SquareSceneRoleAdapter(context: Context) : TextRowAdapter<AIDetailsData>(context) {
    override fun text(item: AIDetailsData, position: Int) = item.aiName.orEmpty()
}
