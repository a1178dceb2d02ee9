package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 把图片存进系统相册的 Pictures/<galleryAlbum> 下
 */
object AlbumSaver {
    suspend fun saveBitmap(
        context: Context,
        bitmap: Bitmap,
        fileNamePrefix: String,
        mimeType: String,
        galleryAlbum: String,
        format: Bitmap.CompressFormat
    ): Boolean = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "${fileNamePrefix}_${System.currentTimeMillis()}")
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/$galleryAlbum")
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@withContext false
        runCatching { resolver.openOutputStream(uri)?.use { bitmap.compress(format, 100, it) } == true }.getOrDefault(false)
    }
}
