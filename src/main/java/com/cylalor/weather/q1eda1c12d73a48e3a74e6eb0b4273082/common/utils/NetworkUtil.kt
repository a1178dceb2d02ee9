/*
 * Reports whether an active network exists and is connected, using the deprecated NetworkInfo API.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network yields false.
        return cm.activeNetworkInfo?.isConnected == true
    }
}
