package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData

/**
 * 剧情选角：第一位是用户自己（USER），其余为角色（AI）；选中一位后关闭
 */
class AddRoleToSceneDialog(private val activity: Activity, private val roles: MutableList<AIDetailsData>) :
    Dialog(activity, R.style.FullScreenDialog) {
    interface TipListener {
        fun onItemClick(dataBean: AIDetailsData?, actorType: String?)
    }

    private var tipListener: TipListener? = null

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        roles.forEachIndexed { index, role ->
            list.addView(Button(activity).apply {
                text = if (index == 0) "${role.aiName}（我）" else role.aiName
                setOnClickListener {
                    dismiss()
                    tipListener?.onItemClick(role, if (index == 0) "USER" else "AI")
                }
            })
        }
        setContentView(ScrollView(activity).apply { addView(list) })
    }
}
