/*
 * Collects three required text fields, sends them through FeedbackViewModel and records the
 * outcome as a page event. submitFeedback checks the input, stores a cleaned copy in
 * pendingFeedbackContent, shows a loading dialog and calls the view model. The observers close the
 * dialog on Success or Error and pass the result to reportFeedbackSubmit. pendingFeedbackContent
 * is the state they share: reportFeedbackSubmit tracks only while it is non-blank and then clears
 * it, so each stored content is reported at most once even if both the result and error observers
 * fire.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.text.TextUtils
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.LoadingState
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityFeedbackBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.PageEventTrack
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.TrackPage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.FeedbackViewModel

class FeedbackActivity : BaseActivity<ActivityFeedbackBinding, FeedbackViewModel>() {
    /**
     * Holds the text of the submission in flight; blank means no submission is waiting to be
     * tracked.
     */
    private var pendingFeedbackContent = ""

    override fun getViewBinding(): ActivityFeedbackBinding {
        return ActivityFeedbackBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<FeedbackViewModel> {
        return FeedbackViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.loadingState.observe(this) {
            when (it) {
                LoadingState.Success,LoadingState.Error -> {
                    dismissLoadingDialog()
                }

                else -> {}
            }
        }
        // A false result is tracked as a failure but leaves the page open, so the user can edit
        // and send again.
        viewModel.submitUserFeedbackResult.observe(this) { result ->
            run {
                reportFeedbackSubmit(result!!)
                if (result) {
                    //请求成功
                    ToastUtil.showMessage("反馈成功")
                    finish()
                }
            }
        }
        viewModel.errorState.observe(this) {
            // 请求失败
            if (pendingFeedbackContent.isNotBlank()) {
                reportFeedbackSubmit(false)
            }
        }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.sure.setOnClickListener { submitFeedback() }
    }

    private fun submitFeedback() {
        val people = binding.people.text.toString().trim()
        val scene = binding.scene.text.toString().trim()
        val hallofame = binding.halloffame.text.toString().trim()
        // The checks run in field order and stop at the first empty one, so a tap shows at most
        // one toast.
        if (TextUtils.isEmpty(people)) {
            ToastUtil.showMessage("请输入您想要的角色")
            return
        }
        if (TextUtils.isEmpty(scene)) {
            ToastUtil.showMessage("请输入您想要的场景")
            return
        }
        if (TextUtils.isEmpty(hallofame)) {
            ToastUtil.showMessage("请输入您想要的名人")
            return
        }
        // ';' becomes a full-width comma so it cannot be mistaken for the ';' that separates
        // content from result in the tracking extra, and '|' becomes a space; e.g. scene "a;b" is
        // stored as "场景:a，b".
        pendingFeedbackContent = "角色:$people,场景:$scene,名人:$hallofame"
            .replace(";", "，")
            .replace("|", " ")
        showLoadingDialog()
        viewModel.submitUserFeedback(people, scene, hallofame)
    }

    private fun reportFeedbackSubmit(success: Boolean) {
        if (pendingFeedbackContent.isBlank()) {
            return
        }
        PageEventTrack.track(
            page = TrackPage.FEEDBACK,
            trigger = BehaviorTrigger.PAGE_EVENT_FEEDBACK_SUBMIT,
            behaviorType = "userClick",
            extra = "content=$pendingFeedbackContent;result=${if (success) "success" else "fail"}"
        )
        // Cleared so a later result or error event does not report the same content a second time.
        pendingFeedbackContent = ""
    }
}
