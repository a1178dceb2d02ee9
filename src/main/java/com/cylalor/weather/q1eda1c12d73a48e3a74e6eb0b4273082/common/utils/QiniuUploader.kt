/*
 * Measures an image Uri by streaming its bytes and copies its content into a timestamped cache
 * file. Neither step sends anything over the network.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * 图片上传前的准备：大小检查（单张不超过 5MB）与复制到缓存目录的待传文件
 */
object QiniuUploader {
    private const val MAX_IMAGE_BYTES = 5L * 1024 * 1024

    fun isImageSizeValid(context: Context, uri: Uri): Boolean {
        val size = context.contentResolver.openInputStream(uri)?.use { input ->
            var total = 0L
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                // The check stops once the running total passes the limit, so oversized images are
                // not read in full. An empty stream totals 0, which the 1..MAX range rejects, and
                // a null stream returns false.
                if (n < 0 || total > MAX_IMAGE_BYTES) break
                total += n
            }
            total
        } ?: return false
        return size in 1..MAX_IMAGE_BYTES
    }

    fun prepareUploadFile(context: Context, uri: Uri): File? = try {
        val file = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
        // A null stream makes the whole chain null. The file always gets a .jpg name, and any I/O
        // exception yields null.
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }?.let { file }
    } catch (e: Exception) {
        null
    }
}
