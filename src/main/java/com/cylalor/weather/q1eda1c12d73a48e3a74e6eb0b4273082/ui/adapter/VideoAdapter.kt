/*
 * Lists class videos with a title, description, study count and cover image. Row taps go to an
 * optional listener with the position and the item.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemVideoBinding

/**
 * 课堂视频条目：orientation 1 竖屏，2 横屏
 */
data class VideoBean(
    val id: String,
    val title: String,
    val desc: String,
    val coverUrl: String,
    val duration: String,
    val studyCount: String,
    val tag: String,
    val orientation: Int
)

class VideoAdapter : BindingAdapter<VideoBean, ItemVideoBinding>(ItemVideoBinding::inflate) {
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: VideoBean?)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun bind(binding: ItemVideoBinding, item: VideoBean, position: Int) {
        binding.tvTitle.text = item.title
        binding.tvDesc.text = item.desc
        binding.tvStudy.text = item.studyCount
        // The image loader gets the row's own context, because this adapter holds no context of
        // its own.
        GlideUtil.loadImage(binding.root.context, item.coverUrl, binding.ivCover)
        // The position is the one captured when the row was bound.
        binding.root.setOnClickListener { listener?.onItemClick(it, position, item) }
    }
}
