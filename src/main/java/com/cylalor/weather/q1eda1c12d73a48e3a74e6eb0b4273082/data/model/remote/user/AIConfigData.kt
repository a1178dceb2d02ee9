package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user

/** 角色分页（排行榜网格、精选首位）：records 为角色卡片 */
data class AIConfigData(val records: List<RecordsData> = emptyList())
