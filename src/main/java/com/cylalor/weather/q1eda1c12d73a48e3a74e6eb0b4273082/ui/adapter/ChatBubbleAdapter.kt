/*
 * Shows chat bubbles as a grid and tracks one selection by cosmeticCode rather than by position,
 * so the selection survives reloads. setData resolves the selection before handing the list to the
 * base class. bind draws the highlight and the lock mark. A tap either selects the bubble and
 * refreshes, or hands off to the locked-item callback.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import android.graphics.Color
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatBubbleItemData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemChatBubbleBinding

/**
 * 聊天气泡网格：点可用、已拥有或心动币气泡即选中；未解锁的会员气泡交给 setOnLockedItemClick。
 * 重新加载后保留原选中项，首次加载选中使用中的气泡（没有则第一个）
 */
class ChatBubbleAdapter : BindingAdapter<ChatBubbleItemData, ItemChatBubbleBinding>(ItemChatBubbleBinding::inflate) {
    private var onItemClick: ((ChatBubbleItemData, Int) -> Unit)? = null
    private var onLockedItemClick: (() -> Unit)? = null
    /**
     * Holds a code rather than an index, so the highlight follows the same bubble if the list
     * order changes.
     */
    private var selectedCode: String? = null

    fun setOnItemClick(block: (ChatBubbleItemData, Int) -> Unit) {
        onItemClick = block
    }

    fun setOnLockedItemClick(block: () -> Unit) {
        onLockedItemClick = block
    }

    override fun setData(list: List<ChatBubbleItemData>) {
        // The old code is kept if any new item still has it. Otherwise the equipped item is
        // chosen, else the first item, else null for an empty list.
        if (list.none { it.cosmeticCode == selectedCode }) {
            selectedCode = (list.firstOrNull { it.equipped } ?: list.firstOrNull())?.cosmeticCode
        }
        super.setData(list)
    }

    /**
     * Null when nothing matches, for example before the first setData.
     */
    fun getSelectedItem(): ChatBubbleItemData? = items.firstOrNull { it.cosmeticCode == selectedCode }

    fun isUsing(item: ChatBubbleItemData): Boolean = item.equipped

    /**
     * Locked means not equipped, not usable, not owned and not priced in COIN. A COIN bubble stays
     * selectable even when not owned.
     */
    private fun isLocked(item: ChatBubbleItemData) = !item.equipped && !item.usable && !item.owned && item.priceType != "COIN"

    override fun bind(binding: ItemChatBubbleBinding, item: ChatBubbleItemData, position: Int) {
        binding.tvName.text = item.name.orEmpty() + if (isLocked(item)) "🔒" else ""
        binding.tvName.setBackgroundColor(if (item.cosmeticCode == selectedCode) Color.parseColor("#FFD0E0") else Color.TRANSPARENT)
        binding.tvName.setOnClickListener {
            if (isLocked(item)) {
                onLockedItemClick?.invoke()
                // Taps on locked bubbles never change the selection.
                return@setOnClickListener
            }
            selectedCode = item.cosmeticCode
            // A full refresh is used because the previously highlighted row may be anywhere in the
            // list.
            notifyDataSetChanged()
            onItemClick?.invoke(item, position)
        }
    }
}
