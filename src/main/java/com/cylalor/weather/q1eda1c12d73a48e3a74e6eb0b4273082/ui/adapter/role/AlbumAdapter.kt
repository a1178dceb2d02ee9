/*
 * Lists private album entries as text cells labeled with their id, and marks the locked ones.
 * Every cell, locked or not, forwards taps to one listener with the tap-time position and the
 * bound item. That listener does all the unlock handling.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.role

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.AlbumListData

/**
 * 私密相册格子：已解锁的可查看，未解锁的提示解锁；点击交给监听
 */
class AlbumAdapter(private val context: Context) : RecyclerView.Adapter<AlbumAdapter.ViewHolder>() {
    private var dataBean: List<AlbumListData> = emptyList()
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(itemView: View, position: Int, data: AlbumListData)
    }

    class ViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(list: List<AlbumListData>) {
        dataBean = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(context).apply { setPadding(24, 48, 24, 48) })

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataBean[position]
        // For example, a locked entry with id 7 reads "照片7（未解锁）", and an unlocked one reads "照片7".
        holder.view.text = if (item.unlocked) "照片${item.id}" else "照片${item.id}（未解锁）"
        // Locked cells stay tappable, and the listener receives the item with its unlocked flag.
        holder.view.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, item) }
    }
}
