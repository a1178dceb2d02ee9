/*
 * Shows the image whose address comes in the "url" extra, loaded through GlideUtil, and closes on
 * tap.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil

/** 查看大图：显示 extra "url" 的图片，点击关闭 */
class ImageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(this).apply { setOnClickListener { finish() } }
        setContentView(image)
        GlideUtil.loadImage(this, intent.getStringExtra("url"), image)
    }
}
