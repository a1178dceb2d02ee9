/*
 * Shows avatar frames in a grid. The frame being worn gets a state label, and the chosen frame
 * gets a colored background. The choice is stored as an item but compared by id, so it survives a
 * refresh of the list whenever the new list still has that id.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.backpack

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.backpack.AvatarFrameData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemAvatarFrameBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.BindingAdapter

/**
 * 头像框宫格：点击选中；刷新列表后按 id 保留选中项
 */
class AvatarFrameAdapter : BindingAdapter<AvatarFrameData, ItemAvatarFrameBinding>(ItemAvatarFrameBinding::inflate) {
    /**
     * Callers can read this field, but only this adapter writes it. Because rows match it by id, a
     * refreshed copy of the same frame still shows as chosen.
     */
    var selectedItem: AvatarFrameData? = null
        private set
    private var onItemClick: ((AvatarFrameData, Int) -> Unit)? = null

    fun setOnItemClick(block: (AvatarFrameData, Int) -> Unit) {
        onItemClick = block
    }

    override fun setData(list: List<AvatarFrameData>) {
        // The choice is re-resolved against the incoming list before the base binds it. If no item
        // carries the previous id, the choice becomes null.
        selectedItem = list.firstOrNull { it.id == selectedItem?.id }
        super.setData(list)
    }

    override fun bind(binding: ItemAvatarFrameBinding, item: AvatarFrameData, position: Int) {
        binding.tvName.text = item.name.orEmpty()
        binding.tvState.text = if (item.using) "装扮中" else ""
        binding.root.setBackgroundResource(if (item.id == selectedItem?.id) R.color.color_796 else android.R.color.transparent)
        GlideUtil.loadImage(binding.root.context, item.imageUrl, binding.ivFrame)
        binding.root.setOnClickListener {
            selectedItem = item
            // Every row is rebound, because only the chosen id is kept, not the row that showed
            // the old highlight.
            notifyItemRangeChanged(0, itemCount)
            onItemClick?.invoke(item, position)
        }
    }
}
