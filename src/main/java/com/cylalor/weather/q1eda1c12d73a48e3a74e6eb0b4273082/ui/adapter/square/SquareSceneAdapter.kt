/*
 * A text-row list of multi-person scenes that shows each scene name, or an empty row when the name
 * is null. Taps go to an optional listener.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square

import android.content.Context
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData

/** 多人场景列表：场景名 */
class SquareSceneAdapter(context: Context) : TextRowAdapter<MultiSceneData>(context) {
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: MultiSceneData)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun text(item: MultiSceneData, position: Int) = item.sceneName.orEmpty()

    /**
     * position and item come from TextRowAdapter and are read at tap time.
     */
    override fun onRowClick(view: View, position: Int, item: MultiSceneData) {
        listener?.onItemClick(view, position, item)
    }
}
