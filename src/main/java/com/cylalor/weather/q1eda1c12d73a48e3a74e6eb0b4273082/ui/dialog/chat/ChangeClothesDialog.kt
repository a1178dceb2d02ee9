/*
 * Lists each non-null album image as a 300×300 pixel tappable view. A tap passes that album to
 * select() without closing the dialog. dismissForSelect() closes it without close(); any other
 * dismiss reports close().
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.AlbumListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 换装：私密相册的图片逐张列出，点选一张换为聊天背景
 */
class ChangeClothesDialog(context: Context, list: MutableList<AlbumListData?>?) : PlainDialog<ChangeClothesDialog.TipListener>(context) {
    private var selecting = false

    init {
        text("选择一套装扮")
        // A null list shows no images. Null entries are dropped before indexing, so [a, null, b]
        // gets the labels 装扮1 and 装扮2.
        list.orEmpty().filterNotNull().forEachIndexed { index, album ->
            val image = ImageView(context).apply { contentDescription = "装扮${index + 1}" }
            panel.addView(image, 300, 300)
            GlideUtil.loadImage(context, album.imageUrl, image)
            image.setOnClickListener { listener?.select(album) }
        }
        closeAndAdSlot()
    }

    /** 选中后关闭：不再回调 close */
    fun dismissForSelect() {
        // Never reset, so every later dismiss of this instance is also silent.
        selecting = true
        dismiss()
    }

    override fun onShown() {
        listener?.showNativeAdView(nativeAdView)
    }

    override fun onClosed() {
        if (!selecting) listener?.close()
    }

    interface TipListener {
        fun close()
        fun select(albumListData: AlbumListData)
        fun showNativeAdView(adContainer: FrameLayout?)
    }
}
