package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** 后宫互动列表：plain page until the harem issue writes it */
class HaremGameListActivity : AppCompatActivity() {
    companion object {
        fun start(context: Context, aiId: Int, aiName: String?, avatar: String?) {
            context.startActivity(
                Intent(context, HaremGameListActivity::class.java)
                    .putExtra("aiId", aiId).putExtra("aiName", aiName).putExtra("avatar", avatar)
            )
        }
    }
}
