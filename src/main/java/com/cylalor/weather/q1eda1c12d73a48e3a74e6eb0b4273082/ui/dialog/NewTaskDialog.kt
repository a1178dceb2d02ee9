/*
 * Shows one starter task's title, progress, reward and status, and show(task) refreshes it while
 * open. The button forwards the current task's type and status to sure() without dismissing. Close
 * reports close() and then dismisses. rewardAdComplete() only forwards an event id to the
 * listener.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.NewTaskData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.DialogNewTaskBinding

/**
 * 新手任务弹窗：按钮交给 TipListener.sure，看完的广告经 rewardAdComplete 上报
 */
class NewTaskDialog(context: Context, private var data: NewTaskData) : Dialog(context, R.style.FullScreenDialog) {
    var tipListener: TipListener? = null
    private lateinit var binding: DialogNewTaskBinding

    interface TipListener {
        fun close()
        fun sure(type: Int, taskStatus: String)
        fun adComplet(eventId: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogNewTaskBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This is the show(NewTaskData) overload, not Dialog.show(). It needs binding, so calling
        // it before the dialog is first shown throws.
        show(data)
        binding.btnSure.setOnClickListener { tipListener?.sure(data.type, data.taskStatus) }
        binding.btnClose.setOnClickListener {
            tipListener?.close()
            dismiss()
        }
    }

    /** 任务进度有变化时刷新 */
    fun show(task: NewTaskData) {
        // The task is stored so the button sends the latest task rather than the one given to the
        // constructor.
        data = task
        binding.tvTitle.text = task.title
        // For progress 2, target 5 and reward 100, this reads 2/5  奖励100心动币.
        binding.tvProgress.text = "${task.progress}/${task.target}  奖励${task.rewardCoin}心动币"
        // Only status "1" shows the done label; any other value shows the to-do label.
        binding.btnSure.text = if (task.taskStatus == "1") "已完成" else "去完成"
    }

    fun rewardAdComplete(eventId: String) {
        tipListener?.adComplet(eventId)
    }
}
