/*
 * A text-row list of stories that shows each title, or an empty row when the title is null. Taps
 * go to an optional listener.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square

import android.content.Context
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryListData

/** 剧情列表：标题 */
class SquarePlotAdapter(context: Context) : TextRowAdapter<StoryListData>(context) {
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: StoryListData)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun text(item: StoryListData, position: Int) = item.title.orEmpty()

    /**
     * position is the tap-time bindingAdapterPosition supplied by TextRowAdapter.
     */
    override fun onRowClick(view: View, position: Int, item: StoryListData) {
        listener?.onItemClick(view, position, item)
    }
}
