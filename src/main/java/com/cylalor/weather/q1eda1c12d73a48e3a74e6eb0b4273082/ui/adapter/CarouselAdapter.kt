/*
 * Shows hall-of-fame entries in the shared row as an endless loop. Row taps and unlock taps go to
 * an optional listener. Each bind uses the position wrapped into the data range, so listeners
 * receive a real index. Unlock taps on locked entries request ads under a group ID kept per entry
 * id in adGroupIds.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import android.content.Context
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking.HallData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemRankRowBinding

/**
 * 名人堂轮播：首尾相接（位置对人数取模）；未解锁的人物看两次广告解锁，同一人物的两次广告同属一个广告组
 */
class CarouselAdapter(context: Context) : RankRowAdapter<HallData>(context) {
    private var listener: OnItemClickListener? = null
    /**
     * A group ID is created on the first unlock tap for an id and reused on later taps. Entries
     * with a null id share one group.
     */
    private val adGroupIds = mutableMapOf<Int?, String>()

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: HallData?)
        fun lookAds(adGroupId: String, dataBean: HallData?)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * A huge count lets the list scroll as if endless. An empty list must report 0, because modulo
     * by zero would throw.
     */
    override fun getItemCount() = if (dataBean.isEmpty()) 0 else Int.MAX_VALUE

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        bind(holder.binding, dataBean[position % dataBean.size], position % dataBean.size)

    override fun bind(binding: ItemRankRowBinding, item: HallData, position: Int) {
        binding.tvName.text = item.aiName
        binding.btnAction.text = if (item.unlocked) "已解锁" else "看广告解锁（${item.adsNum}/2）"
        GlideUtil.loadImage(context, item.avatar, binding.ivAvatar)
        binding.root.setOnClickListener { listener?.onItemClick(it, position, item) }
        binding.btnAction.setOnClickListener {
            // Unlocked entries ignore the tap.
            if (!item.unlocked) listener?.lookAds(adGroupIds.getOrPut(item.id) { AdIdGenerator.generateIdForAdGroupId() }, item)
        }
    }
}
