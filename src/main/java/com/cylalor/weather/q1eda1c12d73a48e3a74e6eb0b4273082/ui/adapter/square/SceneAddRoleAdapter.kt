/*
 * Shows one row per story role: the role's name, then the display name of whoever is assigned to
 * it, or a prompt to choose when nobody is. Each tap passes the role, with its tap-time position,
 * to one listener.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.RoleList

/**
 * 剧情角色位：剧中身份与扮演者（未选时提示选择），点击换人
 */
class SceneAddRoleAdapter(private val context: Context) : RecyclerView.Adapter<SceneAddRoleAdapter.ViewHolder>() {
    /**
     * This is null until setData is called. getItemCount then returns 0, so the !! in
     * onBindViewHolder runs only after data has been set.
     */
    var dataBean: List<RoleList>? = null
        private set
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RoleList)
    }

    class ViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(list: MutableList<RoleList>) {
        dataBean = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(context).apply { setPadding(24, 24, 24, 24) })

    override fun getItemCount() = dataBean?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val role = dataBean!![position]
        // For example, a role with no actorDisplayName shows its name followed by "：点击选择角色".
        holder.view.text = "${role.roleName}：${role.actorDisplayName ?: "点击选择角色"}"
        holder.view.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, role) }
    }
}
