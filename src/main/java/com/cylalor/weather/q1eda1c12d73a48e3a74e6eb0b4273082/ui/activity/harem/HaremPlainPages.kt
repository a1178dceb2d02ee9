package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem

import androidx.appcompat.app.AppCompatActivity

/** 限时副本的剧情聊天室（extra "roomId"）：plain page until the story room is written */
class HaremDungeonChatActivity : AppCompatActivity()
