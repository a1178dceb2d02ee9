/*
 * Shows the images picked for a new post, backed by a list that the caller owns and changes. After
 * the images comes one add cell, as long as the list is below MAX_IMAGES. Each image's label comes
 * from its upload flags. Tapping an image asks the caller to delete it at that position, and
 * tapping the add cell calls onAdd.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.role

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** 待发布的一张图片：上传中 / 失败 / 已得地址 url */
data class PostImage(val uri: Uri, var url: String? = null, var uploading: Boolean = true, var failed: Boolean = false)

/**
 * 发布动态的图片格：已选图片（点击删除）在前，未满 1 张时末尾是添加格
 */
class PostImageAdapter(
    private val context: Context,
    private val images: MutableList<PostImage>,
    private val onAdd: () -> Unit,
    private val onDelete: (Int) -> Unit
) : RecyclerView.Adapter<PostImageAdapter.ViewHolder>() {

    class ViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    /**
     * With MAX_IMAGES at 1, this is true only while the list is empty.
     */
    fun canAddMore(): Boolean = images.size < MAX_IMAGES

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(context).apply { setPadding(24, 48, 24, 48) })

    /**
     * For example, an empty list gives 1 row (the add cell), and one image gives 1 row (the image
     * itself).
     */
    override fun getItemCount() = images.size + if (canAddMore()) 1 else 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull returns null only for the index just past the last image, which is the add
        // cell.
        val image = images.getOrNull(position)
        holder.view.text = when {
            image == null -> "添加图片"
            image.uploading -> "上传中"
            image.failed -> "上传失败，点击删除"
            else -> "已上传，点击删除"
        }
        // The delete index is read at tap time, so it matches the image's current place in the
        // caller's list.
        holder.view.setOnClickListener { if (image == null) onAdd() else onDelete(holder.bindingAdapterPosition) }
    }

    companion object {
        private const val MAX_IMAGES = 1
    }
}
