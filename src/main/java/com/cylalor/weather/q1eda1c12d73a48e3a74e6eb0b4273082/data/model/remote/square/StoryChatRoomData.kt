/*
 * Story chat room models: the room, its roles, and its messages, where roleId links a message to a
 * role.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/**
 * 多角色聊天房间：标题与房间里的角色
 */
data class StoryChatRoomData(
    val roomId: String? = null,
    val title: String? = null,
    val roles: List<StoryChatRoleData>? = null
)

/**
 * One role in the room; its roleId matches StoryChatMessageData.roleId for messages from that
 * role.
 */
data class StoryChatRoleData(
    val roleId: Long? = null,
    val roleName: String? = null
)

/**
 * 房间里的一条消息；roleId 为空的是用户自己发的
 */
data class StoryChatMessageData(
    val roleId: Long? = null,
    val roleName: String? = null,
    val content: String? = null
)
