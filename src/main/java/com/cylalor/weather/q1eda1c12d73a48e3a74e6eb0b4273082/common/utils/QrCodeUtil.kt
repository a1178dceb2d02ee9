/*
 * Encodes text into a square black-and-white QR bitmap with ZXing. It returns null for blank text,
 * a non-positive size or an encoding exception.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeUtil {
    /**
     * 生成 sizePx 见方的二维码；内容为空或编码失败时返回 null
     */
    fun createQrCode(content: String, sizePx: Int): Bitmap? {
        if (content.isBlank() || sizePx <= 0) return null
        return try {
            // The MARGIN hint of 0 removes the blank border around the code.
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, mapOf(EncodeHintType.MARGIN to 0))
            // Pixels are filled row by row: index i reads column i % sizePx and row i / sizePx.
            // With a size of 200, index 201 reads matrix cell (1, 1).
            val pixels = IntArray(sizePx * sizePx) { i -> if (matrix[i % sizePx, i / sizePx]) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(pixels, sizePx, sizePx, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            LogUtil.e("QrCodeUtil", "createQrCode -> ${e.message}")
            null
        }
    }
}
