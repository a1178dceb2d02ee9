/*
 * First-charge entry state; giftPackage is optional, and its memberPackageId may also be null.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest

data class VestFirstChargeDisplayData(
    val showEntry: Boolean = false,
    val purchased: Boolean = false,
    val giftPackage: GiftPackage? = null
) {
    data class GiftPackage(
        val memberPackageId: Long? = null
    )
}
