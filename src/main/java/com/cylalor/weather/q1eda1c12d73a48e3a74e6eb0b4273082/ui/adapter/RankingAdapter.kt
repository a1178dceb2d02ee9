/*
 * Shows ranked roles as image cells. Each cell binds the role's big image and a rank label, and
 * taps go to an optional listener.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import android.content.Context
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.RecordsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemRankRowBinding

/**
 * 排行榜网格：角色大图与名次，点击进入解锁与聊天
 */
class RankingAdapter(context: Context) : RankRowAdapter<RecordsData>(context) {
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RecordsData?)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun bind(binding: ItemRankRowBinding, item: RecordsData, position: Int) {
        // The rank comes from the position, not the data, so position 0 shows No.1 and the list
        // order decides the rank.
        binding.tvName.text = "No.${position + 1}"
        // The big image goes into the avatar view of the shared row.
        GlideUtil.loadImage(context, item.bigImage, binding.ivAvatar)
        binding.root.setOnClickListener { listener?.onItemClick(it, position, item) }
    }
}
