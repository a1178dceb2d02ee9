/*
 * Wraps Glide loads into ImageViews for plain, center-cropped, circular, avatar-frame and
 * local-resource images. Each call starts a fresh request bound to the given context and writes
 * straight into the target view.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object GlideUtil {
    /**
     * 加载图片，onReady 在图片显示成功后回调
     */
    fun loadImage(context: Context, url: String?, imageView: ImageView, onReady: (() -> Unit)? = null) {
        Glide.with(context).load(url).listener(object : RequestListener<Drawable> {
            // Returning false leaves the failure to Glide's normal handling, and onReady is not
            // called for a failed load.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean = false

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                onReady?.invoke()
                // Returning false lets Glide go on to place the drawable in the view itself.
                return false
            }
        }).into(imageView)
    }

    /**
     * 开屏/前置广告图：铺满裁剪
     */
    fun loadSplashImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    /**
     * 圆形头像
     */
    fun loadCircleImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).circleCrop().into(imageView)
    }

    /**
     * 头像框：没有装扮中的头像框时隐藏（会员专属框与普通框同样加载）
     */
    fun loadAvatarFrame(context: Context, url: String?, hasExclusive: Boolean, imageView: ImageView) {
        // A null, empty or whitespace-only url hides the view. Any other url sets it visible
        // again, which undoes a hide left by an earlier call on the same view.
        if (url.isNullOrBlank()) {
            imageView.visibility = View.GONE
            return
        }
        imageView.visibility = View.VISIBLE
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * 本地动图资源（GIF 播放，非 GIF 按静态图显示）
     */
    fun loadGif(context: Context, resId: Int, imageView: ImageView) {
        Glide.with(context).load(resId).into(imageView)
    }
}
