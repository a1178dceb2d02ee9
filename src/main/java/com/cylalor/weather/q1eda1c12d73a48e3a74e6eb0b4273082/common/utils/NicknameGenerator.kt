/*
 * Builds a repeatable nickname from an id.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

/**
 * 没有榜单昵称的用户：由用户 id 得出固定的默认昵称
 */
object NicknameGenerator {
    private val adjectives = listOf("温柔的", "快乐的", "安静的", "勇敢的", "可爱的", "神秘的")
    private val nouns = listOf("星星", "月亮", "小鹿", "白云", "橘猫", "海风")

    fun generate(id: Long): String {
        // floorMod keeps both indices and the suffix non-negative. Id 12345 gives n = 33,
        // adjective index 5, noun index 3 and suffix 2345. Id -1 gives n = 35 and suffix 9999.
        val n = Math.floorMod(id, (adjectives.size * nouns.size).toLong()).toInt()
        return adjectives[n / nouns.size] + nouns[n % nouns.size] + Math.floorMod(id, 10000L)
    }
}
