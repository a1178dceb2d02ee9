package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem

/** 一回合：角色出的手势、结果（WIN / LOSE / DRAW，以用户计）、比分、角色的话；needPunish 时用户输了要受罚 */
data class GuessWinePlayData(
    val round: Int = 0,
    val roleMove: String? = null,
    val result: String? = null,
    val userScore: Int = 0,
    val roleScore: Int = 0,
    val reply: String? = null,
    val needPunish: Boolean = false,
    val finished: Boolean = false
)
