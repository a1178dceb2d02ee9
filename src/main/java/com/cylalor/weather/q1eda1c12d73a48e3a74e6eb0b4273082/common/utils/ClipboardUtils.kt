/*
 * Reads and writes plain text on the system clipboard.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtils {
    /**
     * 剪贴板第一条文本，没有时返回 null
     */
    fun getClipText(context: Context): String? {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = cm.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        // Only the first item is read; coerceToText also turns a URI or intent item into text, so
        // a non-text clip can still yield a string.
        return clip.getItemAt(0).coerceToText(context)?.toString()
    }

    /**
     * 复制文本到剪贴板
     */
    fun clip(context: Context, text: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
