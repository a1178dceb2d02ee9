package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.glide

import android.content.Context

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule

/**
 * 自定义 GlideModule
 *
 * 作用：
 * 1. 动态调整内存缓存大小（根据屏幕分辨率计算）
 * 2. 动态调整内存缓冲池大小
 *
 * 配置说明：
 * - 最大图片尺寸：屏幕宽度 × 屏幕高度
 * - RGBA_8888 占用字节数：4 bytes / 像素（4字节=32位-rgba）
 * - 计算公式：内存缓存大小 = 屏幕宽度 × 屏幕高度 × 4 bytes
 */
@GlideModule
class FjGlideModule : AppGlideModule() {

    /**
     * 应用自定义配置
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 获取屏幕分辨率
        val displayMetrics = context.resources.displayMetrics
        // For a 1080×2400 screen this gives 1080 * 2400 * 4 = 10,368,000 bytes (about 9.9 MB). The
        // product is computed as Long to avoid Int overflow. The same size is given to both the
        // memory cache and the bitmap pool, so the total budget is twice this.
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        // RGBA_8888 格式每个像素占用 4 字节
        // A(透明度)R(红色)G(绿色)B(蓝色)
        // 也就是一个颜色有32位的二进制数(4字节)
        val bytesPerPixel = 4

        // 计算内存缓存的最大值
        // 公式：屏幕宽度 * 屏幕高度 * 每像素字节数
        val memoryCacheSize = screenWidth.toLong() * screenHeight * bytesPerPixel

        // LruResourceCache:LRU缓存策略：最近最少使用
        // 设置内存缓存的最大值
        builder.setMemoryCache(LruResourceCache(memoryCacheSize))
        // 设置缓冲池的大小
        // 缓冲池：LRU (Least Recently Used) "最近最少使用"缓存策略
        // 缓冲池中的数据是：图片被解码 -> 拿到Bitmap格式后的数据
        builder.setBitmapPool(LruBitmapPool(memoryCacheSize))
    }

    /**
     * 是否解析 AndroidManifest.xml 中的 GlideModule 配置
     * false: 不解析，仅使用代码中的配置
     * true: 同时解析 Manifest 和代码配置
     */
    override fun isManifestParsingEnabled(): Boolean {
        // With false, Glide ignores any GlideModule declared in the manifest, so only the options
        // set in this class apply.
        return false
    }
}
