/*
 * Forwards NewTaskDialog callbacks to MainActivity. A confirm goes to the activity's task-button
 * handler along with the dialog, an ad completion reports its event id to the view model, and
 * close does nothing.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.NewTaskDialog

/**
 * 任务弹窗监听器
 */
internal class MainTipListener(
    private val activity: MainActivity,
    private val dialog: NewTaskDialog
) : NewTaskDialog.TipListener {

    override fun close() {
    }

    override fun sure(type: Int, taskStatus: String) {
        activity.newTaskButtonEvent(type, taskStatus, dialog)
    }

    override fun adComplet(eventId: String) {
        activity.viewModel.adCompletion(eventId)
    }
}
