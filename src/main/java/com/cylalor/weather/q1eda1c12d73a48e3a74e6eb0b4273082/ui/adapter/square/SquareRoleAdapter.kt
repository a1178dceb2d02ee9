/*
 * Builds popularity-list character cards on BindingAdapter, using the same item layout as the home
 * cards. Each bind fills in the name, introduction and avatar, and sets the harem button's label
 * from joinedHarem. The card, harem button and friend button each report to one listener. dataBean
 * exposes the base's items.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square

import android.content.Context
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.PlazaPopularityData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemHomeAllBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.BindingAdapter

/** 人气榜角色卡：卡片进聊天，另有加入后宫与朋友圈按钮 */
class SquareRoleAdapter(private val context: Context) :
    BindingAdapter<PlazaPopularityData, ItemHomeAllBinding>(ItemHomeAllBinding::inflate) {
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: PlazaPopularityData)
        fun addHarem(view: View, position: Int, dataBean: PlazaPopularityData)
        fun friend(view: View, position: Int, dataBean: PlazaPopularityData)
    }

    private var listener: OnItemClickListener? = null
    /**
     * The getter returns the base's items on every access, so callers get the same live list.
     */
    val dataBean: MutableList<PlazaPopularityData> get() = items

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun bind(binding: ItemHomeAllBinding, item: PlazaPopularityData, position: Int) {
        binding.tvName.text = item.aiName
        binding.tvIntro.text = item.introduction
        // joinedHarem is nullable, and null is shown the same as false.
        binding.btnHarem.text = if (item.joinedHarem == true) "已入后宫" else "加入后宫"
        GlideUtil.loadImage(context, item.avatar, binding.ivAvatar)
        // The position is the one captured at bind time. Unlike the home cards, it is not re-read
        // when the tap happens.
        binding.root.setOnClickListener { listener?.onItemClick(it, position, item) }
        binding.btnHarem.setOnClickListener { listener?.addHarem(it, position, item) }
        binding.btnFriend.setOnClickListener { listener?.friend(it, position, item) }
    }
}
