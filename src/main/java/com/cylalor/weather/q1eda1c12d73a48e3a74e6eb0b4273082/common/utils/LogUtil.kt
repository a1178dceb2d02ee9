/*
 * Forwards to android.util.Log, and the one-argument overloads all use the tag LogUtil.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.util.Log

/**
 * 日志工具：单参数形式使用默认标签
 */
object LogUtil {
    private const val DEFAULT_TAG = "LogUtil"

    fun d(msg: String) = d(DEFAULT_TAG, msg)

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun w(msg: String) = w(DEFAULT_TAG, msg)

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun e(msg: String) = e(DEFAULT_TAG, msg)

    /**
     * When tr is null, no stack trace is appended to the message.
     */
    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
