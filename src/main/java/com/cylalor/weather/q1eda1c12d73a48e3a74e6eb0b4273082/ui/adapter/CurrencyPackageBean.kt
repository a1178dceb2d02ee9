/*
 * Flattens a remote coin package into the fields the purchase grid displays, copying id, price and
 * coin unchanged.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.CoinPackageData

/**
 * 心动币套餐：id、价格（元）、心动币数
 */
data class CurrencyPackageBean(val id: Long, val price: String?, val coin: Int) {
    companion object {
        fun from(data: CoinPackageData) = CurrencyPackageBean(data.id, data.price, data.coin)
    }
}
