package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 局中闲聊：角色的回复 */
data class GuessWineChatData(val reply: String? = null)
