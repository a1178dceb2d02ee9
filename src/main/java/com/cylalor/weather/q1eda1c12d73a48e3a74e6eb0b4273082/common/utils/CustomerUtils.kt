/*
 * Opens the fixed support address in WebActivity, passing the title and the address under the
 * "title" and "url" extra keys.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.app.Activity
import android.content.Intent
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.WebActivity

object CustomerUtils {
    private const val CUSTOMER_URL = "https://service.example/"

    /**
     * 在线客服：在网页页打开客服地址
     */
    fun onLineCustomer(activity: Activity) {
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("title", "在线客服")
        intent.putExtra("url", CUSTOMER_URL)
        // The activity is started from the given activity, so no new-task flag is needed.
        activity.startActivity(intent)
    }
}
