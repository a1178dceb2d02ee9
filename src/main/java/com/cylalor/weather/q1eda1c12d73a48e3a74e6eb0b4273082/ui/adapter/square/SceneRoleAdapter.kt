/*
 * A text-row list of characters where each tap toggles a checkmark prefix on that row and then
 * notifies the listener. Selection is stored by position. setData clears it, because old positions
 * would point at different items.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square

import android.content.Context
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData

/** 创建场景页的可选角色：点击切换选中，再交给监听 */
class SceneRoleAdapter(context: Context) : TextRowAdapter<AIDetailsData>(context) {
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?)
    }

    private var listener: OnItemClickListener? = null
    /**
     * Holds positions, not items, in the order they were first selected.
     */
    private val selected = linkedSetOf<Int>()

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Returns the live set, not a copy, so later taps change what the caller holds.
     */
    fun getSelectedPositions(): Collection<Int>? = selected

    override fun setData(list: List<AIDetailsData>) {
        super.setData(list)
        selected.clear()
    }

    override fun text(item: AIDetailsData, position: Int) = (if (position in selected) "✓" else "") + item.aiName.orEmpty()

    override fun onRowClick(view: View, position: Int, item: AIDetailsData) {
        // remove returns false when the position is absent, so this one line toggles the selection
        // either way.
        if (!selected.remove(position)) selected.add(position)
        notifyItemChanged(position)
        listener?.onItemClick(view, position, item)
    }
}
