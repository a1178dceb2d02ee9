/*
 * Normalises server timestamps to one output pattern by trying two input patterns in order.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtil {
    private val inputPatterns = listOf("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss")

    /**
     * 服务端时间转为 "yyyy-MM-dd HH:mm:ss"；无法解析时抛出 IllegalArgumentException
     */
    fun formatToFullDateTime(time: String?): String {
        val text = time?.trim().orEmpty()
        for (pattern in inputPatterns) {
            // A fresh parser with leniency off rejects out-of-range fields, such as month 13,
            // instead of rolling them over.
            val parser = SimpleDateFormat(pattern, Locale.CHINA).apply { isLenient = false }
            // A failed parse moves on to the next pattern. Null or blank input fails both patterns
            // and ends in the exception.
            val date = runCatching { parser.parse(text) }.getOrNull() ?: continue
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date)
        }
        throw IllegalArgumentException("unparseable time: $time")
    }
}
