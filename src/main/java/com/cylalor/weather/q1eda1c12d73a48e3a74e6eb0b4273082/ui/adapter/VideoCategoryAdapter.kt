/*
 * Shows category names as a list where one row, tracked by its index, is drawn in a highlight
 * color and the rest in white. Tapping a row moves the highlight there and then reports the item
 * and its position.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemVideoCategoryBinding

data class VideoCategoryBean(val id: Long?, val name: String)

/**
 * 课堂分类：点击切换选中项并回调
 */
class VideoCategoryAdapter : BindingAdapter<VideoCategoryBean, ItemVideoCategoryBinding>(ItemVideoCategoryBinding::inflate) {
    /**
     * Index of the highlighted row. It is compared with the bound position, so after a data change
     * it stays on the same index, not on the same category.
     */
    private var selected = 0
    private var onItemClick: ((VideoCategoryBean, Int) -> Unit)? = null

    /**
     * The index is set before the base setData runs, so rows bound from the new list already use
     * it.
     */
    fun setData(list: List<VideoCategoryBean>, selected: Int) {
        this.selected = selected
        setData(list)
    }

    fun setOnItemClick(block: (VideoCategoryBean, Int) -> Unit) {
        onItemClick = block
    }

    override fun bind(binding: ItemVideoCategoryBinding, item: VideoCategoryBean, position: Int) {
        binding.tvName.text = item.name
        binding.tvName.setTextColor(binding.root.context.getColor(if (position == selected) R.color.color_796 else R.color.white))
        binding.root.setOnClickListener {
            // Only the old and new rows are redrawn. For example, moving from 0 to 3 rebinds rows
            // 0 and 3.
            val old = selected
            selected = position
            notifyItemChanged(old)
            notifyItemChanged(position)
            onItemClick?.invoke(item, position)
        }
    }
}
