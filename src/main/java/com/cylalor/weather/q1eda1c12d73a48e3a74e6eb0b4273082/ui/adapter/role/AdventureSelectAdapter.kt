/*
 * A generic multi-select list. The caller supplies the row layout and functions that read an id,
 * avatar, nickname and optional extra text from each item, so one adapter can serve different item
 * types. Selection is kept as a set of ids, separate from the items, so preselected ids can be
 * given before or after the data. getSelectedItems maps those ids back to items. An optional cap
 * limits how many ids can be selected at once.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.role

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil

/**
 * 冒险组队的可多选列表（角色或好友）：行布局 [layoutRes] 含头像 ivAvatar、昵称 tvNick、可选的说明 tvExtra 与勾选 cbSelect；
 * 选满 maxSelect（0 为不限）后再选回调 onSelectLimit
 */
class AdventureSelectAdapter<T>(
    private val context: Context,
    private val layoutRes: Int,
    private val idOf: (T) -> String,
    private val avatarOf: (T) -> String?,
    private val nickOf: (T) -> String?,
    private val extraOf: ((T) -> String)? = null
) : RecyclerView.Adapter<AdventureSelectAdapter.ViewHolder>() {
    private val items = mutableListOf<T>()
    /**
     * The linked set keeps no duplicates and keeps insertion order. Ids that match no current item
     * stay in the set but never appear in getSelectedItems.
     */
    private val selectedIds = linkedSetOf<String>()
    /**
     * A value of 0 or less means no limit, because the cap is checked only when it is positive.
     */
    private var maxSelect = 0
    private var onSelectLimit: ((Int) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Replaces the selection without rebinding. Visible checkboxes follow only after a notify,
     * such as the one in setData.
     */
    fun setSelectedIds(ids: List<String>) {
        selectedIds.clear()
        selectedIds.addAll(ids)
    }

    fun setMaxSelect(max: Int) {
        maxSelect = max
    }

    fun setOnSelectLimitListener(listener: (Int) -> Unit) {
        onSelectLimit = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The result follows list order, not the order in which items were selected.
     */
    fun getSelectedItems(): List<T> = items.filter { idOf(it) in selectedIds }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // requireViewById throws if the layout lacks that id. tvExtra is looked up with
        // findViewById, so a layout may leave it out.
        GlideUtil.loadImage(context, avatarOf(item), view.requireViewById<ImageView>(R.id.ivAvatar))
        view.requireViewById<TextView>(R.id.tvNick).text = nickOf(item)
        view.findViewById<TextView?>(R.id.tvExtra)?.text = extraOf?.invoke(item)
        val check = view.requireViewById<CheckBox>(R.id.cbSelect)
        check.isChecked = idOf(item) in selectedIds
        // Deselecting is always allowed. At the cap, for example max 3 with 3 selected, tapping a
        // fourth item only reports 3 and leaves the set unchanged. Otherwise the id is added. The
        // checkbox is then set to match the set.
        view.setOnClickListener {
            val id = idOf(item)
            when {
                id in selectedIds -> selectedIds -= id
                maxSelect > 0 && selectedIds.size >= maxSelect -> onSelectLimit?.invoke(maxSelect)
                else -> selectedIds += id
            }
            check.isChecked = id in selectedIds
        }
    }
}
