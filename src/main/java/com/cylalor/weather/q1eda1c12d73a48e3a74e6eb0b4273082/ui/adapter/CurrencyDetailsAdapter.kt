/*
 * Lists coin transactions with a title, a time and a signed amount.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemCurrencyDetailsBinding

/**
 * 心动币流水条目：amount 为正是收入，为负是支出
 */
data class CurrencyDetailsBean(val id: String, val title: String, val time: String, val amount: Int, val coinType: String)

class CurrencyDetailsAdapter : BindingAdapter<CurrencyDetailsBean, ItemCurrencyDetailsBinding>(ItemCurrencyDetailsBinding::inflate) {
    override fun bind(binding: ItemCurrencyDetailsBinding, item: CurrencyDetailsBean, position: Int) {
        binding.tvTitle.text = item.title
        binding.tvTime.text = item.time
        // Only positive amounts get an added plus sign, since negative amounts already carry a
        // minus. For example, 5 shows "+5", -3 shows "-3" and 0 shows "0".
        binding.tvAmount.text = if (item.amount > 0) "+${item.amount}" else item.amount.toString()
    }
}
