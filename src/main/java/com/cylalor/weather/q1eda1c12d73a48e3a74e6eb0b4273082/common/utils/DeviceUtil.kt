/*
 * Produces a device identifier: ANDROID_ID when it passes the validity check, otherwise a random
 * UUID that is stored once in preferences and reused.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceUtil {
    private const val KEY_DEVICE_ID = "KEY_DEVICE_ID"

    /**
     * 设备标识是否可用：非空、非全 0（含分隔符）、非 "unknown"/"null"
     */
    fun isValidIdentity(id: String?): Boolean {
        if (id.isNullOrBlank()) return false
        if (id.equals("unknown", true) || id.equals("null", true)) return false
        // Example: "0000-0000" contains no other character and is rejected, while "00a0" passes.
        return id.any { it != '0' && it != '-' }
    }

    /**
     * ANDROID_ID，取不到时生成一次 UUID 并缓存
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (isValidIdentity(androidId)) return androidId
        val cached = SpUtil.getStringOrEmpty(context, KEY_DEVICE_ID)
        if (cached.isNotEmpty()) return cached
        // The UUID is saved before it is returned, so later calls return the same value while
        // ANDROID_ID stays invalid.
        return UUID.randomUUID().toString().also { SpUtil.putString(context, KEY_DEVICE_ID, it) }
    }
}
