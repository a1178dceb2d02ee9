package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote

/** 已发起的支付：订单号、支付渠道与交给支付 SDK 的参数 */
data class PaymentV3Data(val orderNo: String = "", val payChannel: String? = null, val payInfo: String? = null)
