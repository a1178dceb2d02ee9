/*
 * Reads the device IMEI from the application-wide TelephonyManager and yields an empty string
 * whenever it cannot be read.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App

object IMEIUtils {
    /**
     * Android 10 起普通应用无法读取 IMEI，取不到时返回空串
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(): String {
        // Any exception, such as a SecurityException when access is denied, is swallowed and
        // becomes the empty string.
        return try {
            val tm = App.instance.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.imei ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
