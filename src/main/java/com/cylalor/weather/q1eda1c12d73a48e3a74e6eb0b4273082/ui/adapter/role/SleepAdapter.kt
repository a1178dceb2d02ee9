/*
 * Lists harem sleep entries by character name, one padded TextView per row. Each tap goes to a
 * single listener with the tap-time adapter position and the bound item.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.role

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremSleepListData

/**
 * 哄睡列表：后宫里的角色，点击交给监听
 */
class SleepAdapter(private val context: Context) : RecyclerView.Adapter<SleepAdapter.ViewHolder>() {
    /**
     * setData stores the caller's list reference directly. Rows change only after the caller
     * notifies the adapter.
     */
    private var dataBean: List<HaremSleepListData> = emptyList()
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, data: HaremSleepListData)
    }

    class ViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(list: List<HaremSleepListData>) {
        dataBean = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(context).apply { setPadding(24, 24, 24, 24) })

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataBean[position]
        holder.view.text = item.aiName
        // bindingAdapterPosition is read when the tap happens. The item passed is the one captured
        // at bind time.
        holder.view.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, item) }
    }
}
