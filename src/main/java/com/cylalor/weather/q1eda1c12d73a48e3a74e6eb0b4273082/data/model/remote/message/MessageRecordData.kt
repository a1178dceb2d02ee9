package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.message

/** 消息页分页：hasMomentUnread 为朋友圈红点，total 为总条数 */
data class MessageListData(
    val records: List<MessageRecordData> = emptyList(),
    val total: Int = 0,
    val hasMomentUnread: Boolean = false
)

/** 消息页一行：与角色 aiId 的最近一条消息 */
data class MessageRecordData(
    val aiId: Int? = null,
    val aiName: String? = null,
    val avatar: String? = null,
    val content: String? = null
)
