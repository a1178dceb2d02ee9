/*
 * Saves images into the shared Pictures collection through MediaStore, either from a bitmap or by
 * downloading a URL first. Work runs on the IO dispatcher. Every failure, including a null insert
 * or a null stream, becomes a false result instead of being thrown.
 */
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

object AlbumSaver {
    /**
     * Android 10 起写入相册不需要存储权限
     */
    fun hasStoragePermission(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /**
     * 以 PNG 写入系统相册的 Pictures 目录，成功返回 true
     */
    suspend fun saveBitmap(context: Context, bitmap: Bitmap, name: String): Boolean =
        saveBitmap(context, bitmap, name, "image/png", "", Bitmap.CompressFormat.PNG)

    /**
     * 写入系统相册的 Pictures/<galleryAlbum> 目录（galleryAlbum 为空时即 Pictures），成功返回 true
     */
    suspend fun saveBitmap(
        context: Context,
        bitmap: Bitmap,
        fileNamePrefix: String,
        mimeType: String,
        galleryAlbum: String,
        format: Bitmap.CompressFormat
    ): Boolean = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            // Example: prefix "AIChat" and type "image/png" at time 1700 give the display name
            // "AIChat_1700.png"; the extension is whatever follows the slash.
            put(MediaStore.Images.Media.DISPLAY_NAME, "${fileNamePrefix}_${System.currentTimeMillis()}.${mimeType.substringAfter('/')}")
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            // Empty parts are dropped: album "" gives "Pictures" and album "Chat" gives
            // "Pictures/Chat".
            put(MediaStore.Images.Media.RELATIVE_PATH, listOf(Environment.DIRECTORY_PICTURES, galleryAlbum).filter { it.isNotEmpty() }.joinToString("/"))
        }
        runCatching {
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@runCatching false
            // Quality 100 has no effect on lossless PNG. A null stream yields false; otherwise the
            // result of compress is returned.
            resolver.openOutputStream(uri)?.use { bitmap.compress(format, 100, it) } ?: false
        }.getOrDefault(false)
    }

    /**
     * 下载 [imageUrl] 的图片存入相册，成功返回 true
     */
    suspend fun saveImage(context: Context, imageUrl: String): Boolean = withContext(Dispatchers.IO) {
        // A failed download and an undecodable stream both give null, and the save is then
        // skipped.
        val bitmap = runCatching { URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
        bitmap != null && saveBitmap(context, bitmap, "AIChat")
    }
}
