/*
 * Shows coin packages as two-line cells built in code. One line shows coins and the other shows
 * the price, and each line has its own listener. Selection is an index held here and changed only
 * through setSelectedIndex. Taps just report the cell, so highlighting a tapped cell needs a
 * setSelectedIndex call. getSelected reads the same index against the current list.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 心动币套餐格：上行心动币数（点选），下行价格（点击购买），选中项高亮
 */
class PurchaseCurrencyAdapter : RecyclerView.Adapter<PurchaseCurrencyAdapter.Holder>() {
    private var data: MutableList<CurrencyPackageBean> = mutableListOf()
    /**
     * -1 means no selection.
     */
    private var selectedIndex = -1
    private var itemClickListener: OnItemClickListener? = null
    private var priceClickListener: OnPriceClickListener? = null

    class Holder(val root: LinearLayout, val coin: TextView, val price: TextView) : RecyclerView.ViewHolder(root)

    fun setData(list: MutableList<CurrencyPackageBean>) {
        /**
         * The list is kept as given and selectedIndex is not reset, so the index now points into
         * the new list.
         */
        data = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setOnPriceClickListener(listener: OnPriceClickListener) {
        priceClickListener = listener
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    /**
     * Null for -1 or for any index past the end, for example index 2 after a two-item list is set.
     */
    fun getSelected(): CurrencyPackageBean? = data.getOrNull(selectedIndex)

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val root = LinearLayout(parent.context).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 24, 24, 24) }
        val coin = TextView(parent.context).also { root.addView(it) }
        val price = TextView(parent.context).also { root.addView(it) }
        return Holder(root, coin, price)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.coin.text = "${bean.coin}心动币"
        holder.price.text = "¥${bean.price}"
        // The highlight compares the row position with the stored index, so only a refresh moves
        // it.
        holder.root.setBackgroundColor(if (position == selectedIndex) Color.parseColor("#FFE0EC") else Color.WHITE)
        // Coin taps and price taps go to separate listeners, so choosing a cell and buying it are
        // separate actions.
        holder.coin.setOnClickListener { itemClickListener?.onItemClick(it, position, bean) }
        holder.price.setOnClickListener { priceClickListener?.onPriceClick(it, position, bean) }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: CurrencyPackageBean)
    }

    interface OnPriceClickListener {
        fun onPriceClick(view: View, position: Int, dataBean: CurrencyPackageBean)
    }
}
