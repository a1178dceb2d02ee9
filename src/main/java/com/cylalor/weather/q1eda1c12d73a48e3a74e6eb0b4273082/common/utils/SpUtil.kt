/*
 * Reads and writes typed values in one private SharedPreferences file, opened through the context
 * passed to each call. Writes use apply(): they reach the in-memory map at once, so a read
 * straight afterwards sees them, and they reach disk asynchronously. Objects travel as Gson JSON
 * strings under ordinary keys.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * SharedPreferences 工具，所有键存放在同一个文件中
 */
object SpUtil {
    private const val SP_NAME = "app_config"

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun getString(context: Context, key: String, default: String? = null): String? =
        sp(context).getString(key, default)

    /**
     * Returns the empty string when the key is absent instead of null.
     */
    fun getStringOrEmpty(context: Context, key: String): String = getString(context, key, "") ?: ""

    fun putString(context: Context, key: String, value: String?) {
        // Passing null removes the key, as SharedPreferences does with a null string.
        sp(context).edit().putString(key, value).apply()
    }

    fun getInt(context: Context, key: String, default: Int): Int = sp(context).getInt(key, default)

    fun putInt(context: Context, key: String, value: Int) {
        sp(context).edit().putInt(key, value).apply()
    }

    fun getLong(context: Context, key: String, default: Long): Long = sp(context).getLong(key, default)

    fun putLong(context: Context, key: String, value: Long) {
        sp(context).edit().putLong(key, value).apply()
    }

    fun getBoolean(context: Context, key: String, default: Boolean): Boolean = sp(context).getBoolean(key, default)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        sp(context).edit().putBoolean(key, value).apply()
    }

    /** 以 JSON 存对象；取不到或解析失败时返回 null */
    fun <T> getObject(context: Context, key: String, cls: Class<T>): T? =
        getString(context, key)?.let { runCatching { Gson().fromJson(it, cls) }.getOrNull() }

    /**
     * Stored as a JSON string, so the key must be read back through getObject or getString, not
     * the numeric or boolean getters.
     */
    fun putObject(context: Context, key: String, value: Any) {
        putString(context, key, Gson().toJson(value))
    }

    fun remove(context: Context, key: String) {
        sp(context).edit().remove(key).apply()
    }
}
