/*
 * Enumerates the 17 unlock points, each pairing a backend code with unlock dialog text. In every
 * entry the code string equals the constant's name, so looking an entry up by name or by code
 * finds the same one while that holds. Most codes share the AI_V5_ prefix; the last two use a
 * HAREM_ prefix instead.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock

/**
 * V5 解锁点：code 为后台业务编码，title / desc 为解锁弹窗文案
 */
enum class V5UnlockPoint(val code: String, val title: String, val desc: String) {
    AI_V5_CHAT_WITH_CHARACTER("AI_V5_CHAT_WITH_CHARACTER", "解锁角色", "解锁后即可与TA畅聊"),
    AI_V5_CUSTOM_ROLE_CLEAR_MEMORY("AI_V5_CUSTOM_ROLE_CLEAR_MEMORY", "清除记忆", "解锁后清除TA的记忆"),
    AI_V5_DIALOGUE_TO_IMAGE("AI_V5_DIALOGUE_TO_IMAGE", "解锁图片", "解锁后查看对话图片"),
    AI_V5_DRESS_CHANGE("AI_V5_DRESS_CHANGE", "解锁换装", "解锁后为TA换上新装扮"),
    AI_V5_GIFT("AI_V5_GIFT", "解锁礼物", "解锁后即可赠送礼物"),
    AI_V5_HAREM_ENTER_PALACE_UNLOCK("AI_V5_HAREM_ENTER_PALACE_UNLOCK", "加入后宫", "解锁后TA将入住你的后宫"),
    AI_V5_HAREM_EXPAND_UNLOCK("AI_V5_HAREM_EXPAND_UNLOCK", "扩建宫殿", "解锁后增加一座宫殿"),
    AI_V5_LOVE_RECORD("AI_V5_LOVE_RECORD", "解锁恋爱记录", "解锁后查看你们的恋爱记录"),
    AI_V5_MOMENTS_PUBLISH("AI_V5_MOMENTS_PUBLISH", "发布动态", "解锁后发布一条动态"),
    AI_V5_MULTI_SCENE_CREATE("AI_V5_MULTI_SCENE_CREATE", "创建场景", "解锁后创建多人场景"),
    AI_V5_MULTI_SCENE_ENTER("AI_V5_MULTI_SCENE_ENTER", "进入场景", "解锁后进入多人场景"),
    AI_V5_PRIVATE_ALBUM("AI_V5_PRIVATE_ALBUM", "解锁私密相册", "解锁后查看这张照片"),
    AI_V5_PUNISH_GAME("AI_V5_PUNISH_GAME", "解锁惩罚游戏", "解锁后开始惩罚游戏"),
    AI_V5_SQUARE_STORY("AI_V5_SQUARE_STORY", "解锁剧情", "解锁后进入剧情聊天"),
    AI_V5_TRANSFER("AI_V5_TRANSFER", "解锁转账", "解锁后完成转账"),
    /**
     * These two drop the AI_V5_ prefix, so a prefix check on codes would not match them.
     */
    HAREM_DUNGEON_UNLOCK("HAREM_DUNGEON_UNLOCK", "解锁副本", "解锁后进入限时副本"),
    HAREM_PILLOW_TALK_UNLOCK("HAREM_PILLOW_TALK_UNLOCK", "解锁枕边话", "解锁后听TA的枕边话")
}
