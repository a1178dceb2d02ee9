/*
 * Holds assetId, a replayed flag and balance, all non-null with defaults.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.cosmetic

data class CosmeticPurchaseData(
    val assetId: Long = 0,
    val replayed: Boolean = false,
    val balance: Int = 0
)
