package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatSettingsData

/**
 * 聊天设置页（plain page until its issue brings the chat settings screen）
 */
class ChatSettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
    }

    companion object {
        fun buildIntent(context: Context, aiAdConfigId: String?, chatSettings: ChatSettingsData?): Intent =
            Intent(context, ChatSettingActivity::class.java).putExtra("aiAdConfigId", aiAdConfigId)
    }
}
