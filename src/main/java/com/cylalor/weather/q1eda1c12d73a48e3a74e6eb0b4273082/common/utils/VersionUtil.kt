/*
 * Reads this app's version code and name from PackageManager.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App

object VersionUtil {
    /**
     * Because this is a getter, every call queries PackageManager again.
     */
    private val packageInfo get() = App.instance.packageManager.getPackageInfo(App.instance.packageName, 0)

    fun getVersionCode(): Long = packageInfo.longVersionCode

    fun getVersionName(): String? = packageInfo.versionName
}
