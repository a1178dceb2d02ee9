package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * 在线客服 / 举报：以邮件发给客服邮箱
 */
object CustomerUtils {
    const val SERVICE_EMAIL = "support@cylalor.com"

    fun onLineCustomer(activity: Activity) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SERVICE_EMAIL"))
            .putExtra(Intent.EXTRA_SUBJECT, "在线客服")
        activity.startActivity(Intent.createChooser(intent, "联系客服"))
    }
}
