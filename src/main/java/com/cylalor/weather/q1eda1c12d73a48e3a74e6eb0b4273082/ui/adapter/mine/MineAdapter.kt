/*
 * Lists the user's created characters by name, one padded TextView per row. Each tap goes to one
 * listener with the tap-time adapter position and the bound item.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.mine

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.MyRoleListData

/**
 * 我创建的角色：横排名字，点击交给监听
 */
class MineAdapter(private val context: Context) : RecyclerView.Adapter<MineAdapter.ViewHolder>() {
    /**
     * Callers can read this list, but only setData replaces it. It holds the caller's list
     * reference, not a copy.
     */
    var dataBean: List<MyRoleListData> = emptyList()
        private set
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: MyRoleListData?)
    }

    class ViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(list: List<MyRoleListData>) {
        dataBean = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(context).apply { setPadding(24, 24, 24, 24) })

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val role = dataBean[position]
        holder.view.text = role.aiName
        // The position comes from bindingAdapterPosition at tap time. The role is the item
        // captured at bind.
        holder.view.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, role) }
    }
}
