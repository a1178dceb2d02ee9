/*
 * Shows a header row that opens PostUpdateActivity for a result, and inserts each successfully
 * posted update as a text row below that header.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

/** 我的朋友圈：发布动态（PostUpdateActivity），发布成功的动态列在下方 */
class FriendActivity : AppCompatActivity() {
    private lateinit var list: LinearLayout

    /**
     * Registered as a field initializer, because result launchers must be registered before the
     * activity is started.
     */
    private val postLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        // A cancelled post, or one with no result data, adds nothing.
        if (result.resultCode != Activity.RESULT_OK || data == null) return@registerForActivityResult
        val image = data.getStringExtra(PostUpdateActivity.EXTRA_IMAGE_URLS).orEmpty()
        val first = if (data.getBooleanExtra(PostUpdateActivity.EXTRA_IS_FIRST_MOMENT, false)) "（第一条动态）" else ""
        // Index 1 puts the newest update right under the header at index 0. For example, content
        // "你好" from a first moment with no image reads "你好（第一条动态）".
        list.addView(TextView(this).apply {
            text = data.getStringExtra(PostUpdateActivity.EXTRA_CONTENT) + first + if (image.isEmpty()) "" else "\n$image"
            setPadding(24, 24, 24, 24)
        }, 1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list.addView(TextView(this).apply {
            text = "发布动态"
            setPadding(24, 24, 24, 24)
            setOnClickListener { postLauncher.launch(Intent(this@FriendActivity, PostUpdateActivity::class.java)) }
        })
        setContentView(list)
    }
}
