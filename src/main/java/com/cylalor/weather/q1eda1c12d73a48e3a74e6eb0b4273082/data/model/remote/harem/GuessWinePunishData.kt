package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 惩罚：角色出的惩罚内容与本局已受罚次数 */
data class GuessWinePunishData(val content: String? = null, val punishCount: Int = 0)
