/*
 * Invite totals plus the tier list, which defaults to an empty list rather than null.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity

data class InviteActivityData(
    val invitedCount: Int = 0,
    val earnedCoin: Int = 0,
    val inviteDesc: String? = null,
    val tiers: List<InviteTierData> = emptyList()
)
