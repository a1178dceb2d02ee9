/*
 * A base class for lists where each item is one padded TextView. Subclasses supply the row text
 * through text() and may override onRowClick. The base owns the item list: setData replaces it and
 * addData appends to it, and neither notifies the adapter.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 每项一行文字的列表：setData 整体替换，addData 追加，点击交给 [onRowClick]
 */
abstract class TextRowAdapter<T>(private val context: Context) : RecyclerView.Adapter<TextRowAdapter.Holder>() {
    /**
     * Protected, so subclasses can read this list or hand it out live.
     */
    protected val items = mutableListOf<T>()

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    open fun setData(list: List<T>) {
        items.clear()
        items.addAll(list)
    }

    fun addData(list: List<T>) {
        items.addAll(list)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(context).apply { setPadding(24, 24, 24, 24) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.text = text(items[position], position)
        // Both the position and the item are read at tap time, so a row that has moved reports its
        // current item.
        holder.view.setOnClickListener { onRowClick(it, holder.bindingAdapterPosition, items[holder.bindingAdapterPosition]) }
    }

    abstract fun text(item: T, position: Int): String

    /**
     * The default ignores taps. Subclasses override it to react.
     */
    open fun onRowClick(view: View, position: Int, item: T) {}
}
