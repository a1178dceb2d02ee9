package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import androidx.appcompat.app.AppCompatActivity

/**
 * 自建多人场景的群聊房间（roomId）
 */
class GroupChatActivity : AppCompatActivity()
