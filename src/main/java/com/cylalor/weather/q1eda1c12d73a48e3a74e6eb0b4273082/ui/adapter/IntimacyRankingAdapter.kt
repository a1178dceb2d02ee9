/*
 * Lists intimacy rankings in the shared row with rank number, nickname and intimacy value. The
 * pronoun is chosen from the role's gender, which is stored together with the data.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import android.content.Context
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking.RankingData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemRankRowBinding

/**
 * 亲密度榜单：名次、昵称与亲密度，按角色性别称呼
 */
class IntimacyRankingAdapter(context: Context) : RankRowAdapter<RankingData>(context) {
    private var listener: OnItemClickListener? = null
    /**
     * Read at bind time for every row, so it must be set before the rows bind.
     */
    private var gender = 0

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RankingData?)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(list: List<RankingData>?, gender: Int) {
        // Stored before the list is replaced, so rows bound from the new list use the new gender.
        this.gender = gender
        setData(list)
    }

    override fun bind(binding: ItemRankRowBinding, item: RankingData, position: Int) {
        binding.tvName.text = "${item.rankNo}  ${item.userNickname}"
        // Gender 1 gives "她"; any other value gives "他".
        binding.tvContent.text = (if (gender == 1) "她" else "他") + "的亲密度 ${item.intimacyValue}"
        binding.root.setOnClickListener { listener?.onItemClick(it, position, item) }
    }
}
