package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 发起支付：套餐 id（收银台的 priceId）、所选支付渠道、购买来源 */
data class InitiationOfPaymentsV3Request(val priceId: String?, val payChannel: String?, val purchaseSource: String?)
