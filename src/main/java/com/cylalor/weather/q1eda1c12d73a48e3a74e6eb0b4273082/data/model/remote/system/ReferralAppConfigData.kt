/*
 * Referral config whose optional new-user gift holds male, female and default character ids, each
 * a nullable Long.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system

data class ReferralAppConfigData(val newUserGift: NewUserGiftConfig? = null) {
    data class NewUserGiftConfig(val maleCharacterId: Long? = null, val femaleCharacterId: Long? = null, val defaultCharacterId: Long? = null)
}
