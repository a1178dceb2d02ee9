/*
 * Shows a plain VIP offer: "去开通" dismisses the dialog and opens VipNewActivity, and "关闭" only
 * dismisses.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Context
import android.content.Intent
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 会员商店入口：去会员页开通
 */
class StorePageDialog(context: Context) : PlainDialog<Nothing>(context) {
    init {
        text("开通会员，解锁全部对话模式")
        button("去开通") {
            // Dismissed before the page starts, so the dialog is gone when the user comes back.
            dismiss()
            context.startActivity(Intent(context, VipNewActivity::class.java))
        }
        button("关闭") { dismiss() }
    }
}
