/*
 * Base for lists with one item layout built on view binding. Subclasses pass the binding's inflate
 * function and implement bind. This class owns the item list, creates the holders and forwards
 * each position to bind with its item.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * 列表适配器基类：一种条目布局，setData 整体替换，addData 追加到末尾
 */
abstract class BindingAdapter<T, VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup, Boolean) -> VB
) : RecyclerView.Adapter<BindingAdapter.Holder<VB>>() {
    /**
     * Protected so subclasses can read the current items, as ChatBubbleAdapter does for its
     * selection lookup.
     */
    protected val items = mutableListOf<T>()

    class Holder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)

    @SuppressLint("NotifyDataSetChanged")
    open fun setData(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Only the appended range is announced. For example, 10 items plus 5 new ones notifies an
     * insertion of 5 items at position 10.
     */
    fun addData(list: List<T>) {
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<VB> =
        Holder(inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder<VB>, position: Int) = bind(holder.binding, items[position], position)

    abstract fun bind(binding: VB, item: T, position: Int)
}
