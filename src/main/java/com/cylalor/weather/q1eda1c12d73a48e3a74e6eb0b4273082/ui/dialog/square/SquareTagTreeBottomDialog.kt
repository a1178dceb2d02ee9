/*
 * Builds a scrolling bottom sheet in onCreate: each parent's name is followed by one check box per
 * child, then come the 清空 and 确定 buttons. Both buttons dismiss before calling their callback. 清空
 * ignores the boxes and only calls onClear.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.PlazaTagParentData

/**
 * 标签筛选底部弹窗：按父标签分组勾选子标签；确定交回勾了子标签的第一个父标签与它被勾的子标签，清空交回无筛选
 */
class SquareTagTreeBottomDialog(
    context: Context,
    private val parents: List<PlazaTagParentData>,
    private val selectedParentId: Int,
    private val selectedChildIds: List<Int>
) : Dialog(context, R.style.FullScreenDialog) {
    private var onClear: (() -> Unit)? = null
    private var onConfirm: ((PlazaTagParentData?, List<Int>) -> Unit)? = null

    fun setOnClearClick(block: () -> Unit) {
        onClear = block
    }

    fun setOnConfirmClick(block: (PlazaTagParentData?, List<Int>) -> Unit) {
        onConfirm = block
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setGravity(Gravity.BOTTOM)
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Pairs each parent with its boxes in children order, so checks[i] belongs to children[i]
        // when the boxes are read back.
        val boxes = parents.map { parent ->
            list.addView(TextView(context).apply { text = parent.name })
            parent to parent.children.map { child ->
                CheckBox(context).apply {
                    text = child.name
                    // Only children of the parent matching selectedParentId start checked, even if
                    // another parent has a child whose id is listed.
                    isChecked = parent.id == selectedParentId && child.id in selectedChildIds
                    list.addView(this)
                }
            }
        }
        list.addView(Button(context).apply {
            text = "清空"
            setOnClickListener { dismiss(); onClear?.invoke() }
        })
        list.addView(Button(context).apply {
            text = "确定"
            setOnClickListener {
                // Only the first parent in list order with any checked box counts. With a and b
                // under P1 and c under P2, checking b and c yields P1 and [b's id]; checking
                // nothing yields null and an empty list.
                val picked = boxes.firstOrNull { (_, checks) -> checks.any { it.isChecked } }
                val ids = picked?.let { (parent, checks) -> parent.children.filterIndexed { i, _ -> checks[i].isChecked }.map { it.id } }
                dismiss()
                onConfirm?.invoke(picked?.first, ids.orEmpty())
            }
        })
        setContentView(ScrollView(context).apply { addView(list) })
    }
}
