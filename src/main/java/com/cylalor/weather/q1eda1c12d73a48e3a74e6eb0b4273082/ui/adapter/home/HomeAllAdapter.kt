/*
 * Binds character cards from ItemHomeAllBinding: name, introduction, avatar loaded through
 * GlideUtil, and a harem button whose label depends on inHarem. The card, avatar, harem button and
 * friend button each call a different method of one listener. setData replaces the list and
 * addData appends to it. Neither notifies the adapter, so the caller must.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.RoleListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemHomeAllBinding

/**
 * 首页角色卡片：卡片进聊天，头像进详情，另有加入后宫与朋友圈按钮
 */
class HomeAllAdapter(private val context: Context) : RecyclerView.Adapter<HomeAllAdapter.ViewHolder>() {
    /**
     * This list is public and mutable. Callers may edit it directly, but rows change only after
     * they notify the adapter.
     */
    val dataBean = mutableListOf<RoleListData>()
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: RoleListData)
        fun goInfo(view: View, position: Int, dataBean: RoleListData)
        fun addHarem(view: View, position: Int, dataBean: RoleListData)
        fun friend(view: View, position: Int, dataBean: RoleListData)
    }

    class ViewHolder(val binding: ItemHomeAllBinding) : RecyclerView.ViewHolder(binding.root)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(list: List<RoleListData>) {
        dataBean.clear()
        dataBean.addAll(list)
    }

    /**
     * New cards go after the existing ones. For example, with 20 loaded, adding 10 puts the new
     * cards at positions 20 to 29.
     */
    fun addData(list: List<RoleListData>) {
        dataBean.addAll(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemHomeAllBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataBean[position]
        val b = holder.binding
        b.tvName.text = item.aiName
        b.tvIntro.text = item.introduction
        b.btnHarem.text = if (item.inHarem) "已入后宫" else "加入后宫"
        GlideUtil.loadImage(context, item.avatar, b.ivAvatar)
        // The position is read when the tap happens, so it reflects later moves. It is NO_POSITION
        // (-1) if the holder is no longer bound. The item passed is the one captured at bind time.
        b.root.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, item) }
        b.ivAvatar.setOnClickListener { listener?.goInfo(it, holder.bindingAdapterPosition, item) }
        b.btnHarem.setOnClickListener { listener?.addHarem(it, holder.bindingAdapterPosition, item) }
        b.btnFriend.setOnClickListener { listener?.friend(it, holder.bindingAdapterPosition, item) }
    }
}
