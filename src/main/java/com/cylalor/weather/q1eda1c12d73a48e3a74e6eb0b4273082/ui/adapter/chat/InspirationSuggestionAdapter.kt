/*
 * Lists reply suggestions as padded TextViews, one per row. Tapping a row passes that row's
 * suggestion text to the callback given in the constructor.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 灵感回复：每行一条建议，点击交给 onClick
 */
class InspirationSuggestionAdapter(private val onClick: (String) -> Unit) :
    RecyclerView.Adapter<InspirationSuggestionAdapter.Holder>() {
    private var data: List<String> = emptyList()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * This only swaps the list reference. Rows show the new list only after the caller notifies
     * the adapter.
     */
    fun setData(list: List<String>) {
        data = list
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        setPadding(24, 16, 24, 16)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val suggestion = data[position]
        holder.text.text = suggestion
        // The listener captures the string itself, so the callback always gets the text this row
        // was bound with.
        holder.text.setOnClickListener { onClick(suggestion) }
    }
}
