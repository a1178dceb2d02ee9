/*
 * Handles a payment callback intent, both when the screen is first created and when a later intent
 * arrives, by logging only the extras' key names and then finishing, so the screen grants nothing.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil

/**
 * 抖音支付回调页基类：收到回调 intent 后只记录并关闭，不发放任何权益（支付结果以服务端查询为准）
 */
open class DYPayEntryBaseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleCallback(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleCallback(intent)
    }

    private fun handleCallback(intent: Intent?) {
        // Only the keys are logged, never the values; a null intent or missing extras logs "null".
        LogUtil.d("DYPayEntry", "pay callback: ${intent?.extras?.keySet()?.joinToString()}")
        finish()
    }
}
