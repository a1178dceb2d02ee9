package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

/** 心愿反馈：想要的角色、场景、名人堂人物 */
data class FeedbackSubmitRequest(val people: String, val scene: String, val hallOfFame: String)
