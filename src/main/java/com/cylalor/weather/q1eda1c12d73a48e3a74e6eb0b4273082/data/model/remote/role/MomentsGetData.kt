package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role

/** 角色朋友圈：是否已邀请 TA 入驻 */
data class MomentsGetData(val unlocked: Boolean = false)
