/*
 * Shows payment methods as a single-choice list of text rows built in code. The selection lives in
 * each bean's selected flag, so getSelected and the highlight both read the beans. A tap rewrites
 * every flag, refreshes the list and then notifies the listener.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 支付方式：一行一种，图标在左，点选即为选中（单选）
 */
class PaymentMethodAdapter : RecyclerView.Adapter<PaymentMethodAdapter.Holder>() {
    private var data: MutableList<PayMethodBean> = mutableListOf()
    private var listener: OnItemClickListener? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setData(list: MutableList<PayMethodBean>) {
        /**
         * Keeps the caller's list itself, so selection changes made here show up in that list's
         * beans.
         */
        data = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Null when no bean is selected.
     */
    fun getSelected(): PayMethodBean? = data.firstOrNull { it.selected }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        setPadding(24, 24, 24, 24)
        compoundDrawablePadding = 16
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.text.text = bean.entranceName
        // The icon is a drawable resource placed at the start; 0 leaves the other sides empty.
        holder.text.setCompoundDrawablesWithIntrinsicBounds(bean.entranceIcon, 0, 0, 0)
        holder.text.setBackgroundColor(if (bean.selected) Color.parseColor("#FFE0EC") else Color.WHITE)
        holder.text.setOnClickListener {
            // Exactly one flag ends up true: the one at the tapped index.
            data.forEachIndexed { i, b -> b.selected = i == position }
            notifyDataSetChanged()
            listener?.onItemClick(it, position, bean)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: PayMethodBean)
    }
}

/**
 * 支付方式项：entranceCode 即支付渠道
 */
class PayMethodBean(val entranceCode: String, val entranceName: String, val entranceIcon: Int, var selected: Boolean) {
    /**
     * Blank codes become null, so callers can tell that no channel is set.
     */
    fun getPayChannel(): String? = entranceCode.ifBlank { null }
}
