/*
 * Lists harem slots as text rows. An occupied slot shows the character's name and intimacy value.
 * Tapping it starts HaremGameListActivity with that character's id, name and avatar. Tapping an
 * empty slot runs the optional onEmptyPalaceClick callback.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.harem

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.Slots
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremGameListActivity

/**
 * 宫殿列表：有人住的宫殿点开该角色的互动列表，空宫殿点击入宫
 */
class PalaceAdapter(private val context: Context) : RecyclerView.Adapter<PalaceAdapter.ViewHolder>() {
    /**
     * setData copies the items into this list, so later changes to the caller's list do not affect
     * the rows until setData is called again.
     */
    private val slots = mutableListOf<Slots>()
    /**
     * While this is unset, taps on empty slots do nothing.
     */
    var onEmptyPalaceClick: (() -> Unit)? = null

    class ViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<Slots>) {
        slots.clear()
        slots.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(context).apply { setPadding(24, 24, 24, 24); textSize = 16f })

    override fun getItemCount() = slots.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val slot = slots[position]
        // Occupancy decides both the label and, in the click handler below, where the tap leads.
        holder.view.text = if (slot.occupied) "${slot.aiName} 亲密度${slot.intimacyValue}" else "空宫殿"
        holder.view.setOnClickListener {
            if (slot.occupied) HaremGameListActivity.start(context, slot.aiId, slot.aiName, slot.avatar) else onEmptyPalaceClick?.invoke()
        }
    }
}
