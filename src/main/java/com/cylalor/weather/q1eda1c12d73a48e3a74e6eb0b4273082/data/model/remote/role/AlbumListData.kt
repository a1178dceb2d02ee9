package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role

/** 私密相册的一张照片：解锁后可查看大图 */
data class AlbumListData(val id: Int = 0, val unlocked: Boolean = false, val imageUrl: String? = null)
