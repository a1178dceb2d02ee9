/*
 * Shows order rows with the goods name, order number, date, price and status.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemOrderBinding

/**
 * Goods and status names may be null, and then they render as empty text.
 */
data class OrderBean(
    val id: String,
    val goodsName: String?,
    val orderNumber: String,
    val createDate: String,
    val price: String,
    val statusName: String?,
    val comicRechargeUserId: String?
)

class OrderListAdapter : BindingAdapter<OrderBean, ItemOrderBinding>(ItemOrderBinding::inflate) {
    override fun bind(binding: ItemOrderBinding, item: OrderBean, position: Int) {
        binding.tvGoodsName.text = item.goodsName.orEmpty()
        binding.tvOrderNumber.text = "订单号：${item.orderNumber}"
        binding.tvDate.text = item.createDate
        // The price is shown as given with a yuan sign in front; it is not parsed or formatted.
        binding.tvPrice.text = "¥${item.price}"
        binding.tvStatus.text = item.statusName.orEmpty()
    }
}
