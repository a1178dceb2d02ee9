/*
 * Shows the feedback dialog and relays its events to listeners registered in a process-wide list.
 * Callers add and remove listeners through the companion object. showFeedbackDialog wires the
 * dialog's close and confirm callbacks so each one loops over the list at the time it fires, then
 * notifies show after the dialog appears.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage

import android.content.Context

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.FeedbackDialog

class FeedbackManage {

    companion object {
        /**
         * A plain ArrayList shared by every caller. A listener stays here until it is removed, and
         * one added twice is notified twice.
         */
        private val feedbackListeners: MutableList<FeedbackListener> = ArrayList()

        fun addFeedbackListener(feedbackListener: FeedbackListener) {
            feedbackListeners.add(feedbackListener)
        }

        fun removeFeedbackListener(feedbackListener: FeedbackListener) {
            feedbackListeners.remove(feedbackListener)
        }

        // 显示反馈弹窗
        fun showFeedbackDialog(context:Context){
            val dialog = FeedbackDialog(context)
            // The list is read when the callback fires, so listeners added after the dialog opened
            // still get close and sure.
            dialog.setTipListener(object : FeedbackDialog.TipListener {
                override fun close() {
                    feedbackListeners.forEach {
                        it.close()
                    }
                }

                override fun sure(peopleStr: String?,sceneStr: String?,halloffameStr: String?,) {
                    feedbackListeners.forEach {
                        it.sure(peopleStr,sceneStr,halloffameStr)
                    }
                }
            })
            dialog.show()
            // show is sent only after dialog.show() returns, so listeners hear about the dialog
            // once it is visible.
            feedbackListeners.forEach {
                it.show()
            }

        }
    }

    interface FeedbackListener {
        fun show()
        fun close()
        fun sure(peopleStr: String?,sceneStr: String?,halloffameStr: String?,)

    }
}
