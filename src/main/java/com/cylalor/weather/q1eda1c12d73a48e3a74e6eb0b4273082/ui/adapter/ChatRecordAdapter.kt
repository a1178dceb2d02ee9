/*
 * Binds each role's latest chat message into the shared row: name, content, avatar and a button
 * showing intimacy. Row taps go to onItemClick and button taps go to lookAds on an optional
 * listener. With no listener set, both taps do nothing.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import android.content.Context
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.LastMessageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemRankRowBinding

/**
 * 聊天记录：每个角色的最近一条消息，点击进聊天，按钮看广告加亲密度
 */
class ChatRecordAdapter(context: Context) : RankRowAdapter<LastMessageData>(context) {
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: LastMessageData?)
        fun lookAds(dataBean: LastMessageData?)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun bind(binding: ItemRankRowBinding, item: LastMessageData, position: Int) {
        binding.tvName.text = item.aiName
        binding.tvContent.text = item.content
        // The intimacy value is part of the button text, so it changes only when the row is
        // rebound.
        binding.btnAction.text = "亲密度 ${item.intimacyValue}  看视频+亲密度"
        GlideUtil.loadImage(context, item.avatar, binding.ivAvatar)
        binding.root.setOnClickListener { listener?.onItemClick(it, position, item) }
        // Only the item is reported; ad taps pass no position or view to the listener.
        binding.btnAction.setOnClickListener { listener?.lookAds(item) }
    }
}
