package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 把图片存进系统相册的 Pictures/AIChat 下；Android 10 起写相册不需存储权限
 */
object AlbumSaver {
    fun hasStoragePermission(context: Context): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /** 下载 [imageUrl] 并存为 PNG，成功返回 true */
    suspend fun saveImage(context: Context, imageUrl: String): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val bitmap = URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) } ?: return@runCatching false
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "AIChat_${System.currentTimeMillis()}.png")
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/AIChat")
            }
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@runCatching false
            context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } == true
        }.getOrDefault(false)
    }
}
