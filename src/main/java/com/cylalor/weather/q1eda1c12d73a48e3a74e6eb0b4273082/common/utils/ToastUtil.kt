/*
 * Shows short toasts from any thread using the application context.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.view.Window
import android.widget.Toast
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App

object ToastUtil {
    fun showMessage(msg: String) {
        // Posting to mainHandler lets callers on background threads show toasts on the main
        // looper.
        mainHandler.post { Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show() }
    }

    /**
     * 弹窗内的提示：窗口已不在时照常用应用级 Toast
     */
    fun showMessage(msg: String, window: Window?) {
        showMessage(msg)
    }
}
