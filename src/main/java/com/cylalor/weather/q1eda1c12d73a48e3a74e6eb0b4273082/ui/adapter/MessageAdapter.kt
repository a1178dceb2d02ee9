/*
 * Binds each role's latest message record into the shared row with name, content and avatar. Row
 * taps go to onItemClick and the ad button goes to lookAds on an optional listener. lookAds
 * receives the item without a position.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import android.app.Activity
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.message.MessageRecordData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemRankRowBinding

/**
 * 消息页：与各角色的最近消息，点击进聊天，按钮看广告加亲密度
 */
class MessageAdapter(activity: Activity) : RankRowAdapter<MessageRecordData>(activity) {
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: MessageRecordData?)
        fun lookAds(dataBean: MessageRecordData?)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun bind(binding: ItemRankRowBinding, item: MessageRecordData, position: Int) {
        binding.tvName.text = item.aiName
        binding.tvContent.text = item.content
        // Fixed text; unlike ChatRecordAdapter, this row does not show the current intimacy.
        binding.btnAction.text = "看视频+亲密度"
        GlideUtil.loadImage(context, item.avatar, binding.ivAvatar)
        binding.root.setOnClickListener { listener?.onItemClick(it, position, item) }
        binding.btnAction.setOnClickListener { listener?.lookAds(item) }
    }
}
