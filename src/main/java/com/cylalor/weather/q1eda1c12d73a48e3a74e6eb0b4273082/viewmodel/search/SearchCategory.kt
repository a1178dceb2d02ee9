/*
 * Three fixed categories; SearchViewModel sends only their code.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.search

/**
 * 搜索分类：code 随请求发给服务端，displayName 显示在分类选择上
 */
enum class SearchCategory(val code: String, val displayName: String) {
    POPULARITY("popularity", "人气角色"),
    MULTI_SCENE("multi_scene", "多人场景"),
    /**
     * Codes need not match constant names: PLOT_STORY sends "story".
     */
    PLOT_STORY("story", "剧情故事")
}
