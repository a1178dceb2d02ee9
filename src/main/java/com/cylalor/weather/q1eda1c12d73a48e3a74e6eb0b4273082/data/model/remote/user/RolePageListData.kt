/*
 * Page of roles: current defaults to 1, pages and total to 0.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user

data class RolePageListData(val records: List<RoleListData> = emptyList(), val current: Int = 1, val pages: Int = 0, val total: Int = 0)
