/*
 * Home popup whose type defaults to an empty string; title and content are optional.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system

data class HomePopupData(val type: String = "", val title: String? = null, val content: String? = null)
