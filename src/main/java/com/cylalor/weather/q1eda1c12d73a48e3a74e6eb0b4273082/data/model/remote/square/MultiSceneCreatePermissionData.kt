package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** created 为已创建过自己的多人场景 */
data class MultiSceneCreatePermissionData(val created: Boolean = false)
