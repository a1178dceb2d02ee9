/*
 * Lists invite reward tiers. Each row shows its coin reward, progress toward the tier and a claim
 * button driven by status. The overall invite count is stored with the list and shared by all
 * rows.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemInviteRewardBinding

/**
 * 邀请档位：status 0 未达成，1 可领取，2 已领取
 */
data class InviteRewardBean(val coin: Int, val invite: Int, val status: Int, val tierId: Long)

class InviteRewardAdapter : BindingAdapter<InviteRewardBean, ItemInviteRewardBinding>(ItemInviteRewardBinding::inflate) {
    private var inviteCount = 0
    private var listener: OnRewardActionListener? = null

    interface OnRewardActionListener {
        fun onClaimClick(position: Int, bean: InviteRewardBean)
    }

    fun setOnRewardActionListener(listener: OnRewardActionListener) {
        this.listener = listener
    }

    fun setData(list: List<InviteRewardBean>, inviteCount: Int) {
        this.inviteCount = inviteCount
        // Goes to the base setData, which replaces the items and refreshes every row.
        setData(list.toList())
    }

    override fun bind(binding: ItemInviteRewardBinding, item: InviteRewardBean, position: Int) {
        binding.tvCoin.text = "${item.coin}心动币"
        // Progress is capped at the tier size. For example, 7 invites against a 5-person tier
        // shows 5/5.
        binding.tvInvite.text = "邀请${minOf(inviteCount, item.invite)}/${item.invite}人"
        binding.tvClaim.text = when (item.status) {
            1 -> "领取"
            2 -> "已领取"
            else -> "未达成"
        }
        // Only status 1 can be claimed. A disabled view does not deliver clicks, so the listener
        // fires only for claimable tiers.
        binding.tvClaim.isEnabled = item.status == 1
        binding.tvClaim.setOnClickListener { listener?.onClaimClick(position, item) }
    }
}
