/*
 * One hobby tag in the guide flow: a Long id and its name, both required with no defaults.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role

data class GuideHobbyTagV5Data(
    val id: Long,
    val tagName: String
)
