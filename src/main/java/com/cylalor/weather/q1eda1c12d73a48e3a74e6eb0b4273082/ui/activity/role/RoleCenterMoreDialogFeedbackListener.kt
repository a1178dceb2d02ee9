/*
 * Forwards the three feedback texts from FeedbackDialog to the activity's view model; closing the
 * dialog needs no action.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.FeedbackDialog

class RoleCenterMoreDialogFeedbackListener(private val activity: RoleCenterActivity) :
    FeedbackDialog.TipListener {
    override fun sure(
        peopleStr: String?,
        sceneStr: String?,
        halloffameStr: String?
    ) {
        // toString turns a null argument into the text "null" rather than passing null on.
        activity.viewModel.submitUserFeedback(
            peopleStr.toString(),
            sceneStr.toString(),
            halloffameStr.toString()
        )
    }

    override fun close() {

    }

}
