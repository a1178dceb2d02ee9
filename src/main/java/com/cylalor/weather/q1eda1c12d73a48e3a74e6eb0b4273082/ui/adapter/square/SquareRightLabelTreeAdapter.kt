/*
 * A text-row list of parent tags where the row at selectedPosition gets a "✓" prefix. Taps are
 * only reported; the checkmark moves only when the caller calls setSelectedPosition.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square

import android.content.Context
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.PlazaTagParentData

/** 父标签横排：选中的一项带勾 */
class SquareRightLabelTreeAdapter(context: Context) : TextRowAdapter<PlazaTagParentData>(context) {
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: PlazaTagParentData)
    }

    private var listener: OnItemClickListener? = null
    /**
     * -1 matches no row, so nothing is checked until a position is set.
     */
    private var selectedPosition = -1

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Does not rebind. The checkmark moves only after the caller notifies the adapter.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun text(item: PlazaTagParentData, position: Int) = if (position == selectedPosition) "✓${item.name}" else item.name.orEmpty()

    override fun onRowClick(view: View, position: Int, item: PlazaTagParentData) {
        listener?.onItemClick(view, position, item)
    }
}
