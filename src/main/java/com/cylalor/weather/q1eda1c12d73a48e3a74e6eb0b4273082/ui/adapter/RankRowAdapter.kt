/*
 * Base for lists that reuse one row layout with an avatar, name, content and action button.
 * Subclasses implement bind for their data type. This class holds the items in dataBean, inflates
 * the row and passes each position with its item.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemRankRowBinding

/**
 * 排行、消息、聊天记录等列表的共同行：头像、名称、内容与一个操作按钮；dataBean 为当前数据
 */
abstract class RankRowAdapter<T>(protected val context: Context) : RecyclerView.Adapter<RankRowAdapter.ViewHolder>() {
    /**
     * Public and mutable; CarouselAdapter reads it directly to wrap positions.
     */
    val dataBean = mutableListOf<T>()

    class ViewHolder(val binding: ItemRankRowBinding) : RecyclerView.ViewHolder(binding.root)

    open fun setData(list: List<T>?) {
        dataBean.clear()
        // A null list leaves the adapter empty.
        list?.let { dataBean.addAll(it) }
    }

    fun addData(list: List<T>?) {
        // A null list adds nothing.
        list?.let { dataBean.addAll(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemRankRowBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = bind(holder.binding, dataBean[position], position)

    abstract fun bind(binding: ItemRankRowBinding, item: T, position: Int)
}
