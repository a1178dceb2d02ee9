/*
 * Lists tasks and lets the user complete ad-watching tasks for coins. A tap on an unfinished task
 * shows the loading dialog, builds one rewarded ad delegate for the task type and plays the ad.
 * Completion reports go to the view model, and its reward results toast the coins and reload the
 * list. View model errors only dismiss the loading dialog.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task.TaskData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task.TaskRewardData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityTaskBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.TaskAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.TaskViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import kotlin.jvm.internal.Ref

/**
 * 心动任务：看广告类任务看完后上报完成并发放心动币；
 * AD 用 [PlayRewardAdDelegate]（只回报一次），VIDEO 用 [PlayAdForTaskDelegate]，REFERRAL_AD 用 [ShowReferralRewardAdDelegate]
 */
class TaskActivity : BaseActivity<ActivityTaskBinding, TaskViewModel>() {
    private val taskAdapter = TaskAdapter()

    override fun getViewBinding(): ActivityTaskBinding = ActivityTaskBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<TaskViewModel> = TaskViewModel::class.java

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = taskAdapter
        viewModel.taskList()
    }

    override fun initObserver() {
        super.initObserver()
        // Each list result replaces the adapter data.
        viewModel.taskListResult.observe(this) { taskAdapter.setData(it) }
        // Both completion results go through onRewarded, so each one toasts its coins and reloads
        // the list.
        viewModel.taskAdCompletionResult.observe(this) { onRewarded(it) }
        viewModel.referralAdCompletionResult.observe(this) { onRewarded(it) }
        // Errors only close the loading dialog that startTask opened. The list is left as it is.
        viewModel.errorState.observe(this) { dismissLoadingDialog() }
        viewModel.apiException.observe(this) { dismissLoadingDialog() }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        taskAdapter.setOnActionClick { startTask(it) }
    }

    private fun onRewarded(data: TaskRewardData) {
        ToastUtil.showMessage("任务完成，获得${data.rewardCoin}心动币")
        // The list is reloaded so done counts include the completion just rewarded.
        viewModel.taskList()
    }

    private fun startTask(task: TaskData) {
        // doneCount 3 with needCount 3 is refused, and so is any larger doneCount.
        if (task.doneCount >= task.needCount) {
            ToastUtil.showMessage("该任务今日已完成")
            return
        }
        // A null eventId is reported as an empty string.
        val eventId = task.eventId.orEmpty()
        // One placement id is created per tap and used by whichever delegate is built.
        val placementId = AdIdGenerator.generateIdForAdGroupId()
        showLoadingDialog()
        val delegate: RewardAdStateDelegate = when (task.type) {
            // The referral delegate receives the current doneCount along with the placement id.
            TYPE_REFERRAL_AD -> ShowReferralRewardAdDelegate(
                placementId, this, App.adsViewModel, AdTrigger.AI_TASK_REFERRAL_REWARD.value, task.doneCount, loadingDialog
            )
            // The VIDEO path reports only a reward arrival. A failure gives no message from this
            // lambda.
            TYPE_VIDEO -> PlayAdForTaskDelegate(placementId, App.adsViewModel, AdTrigger.AI_TASK_REWARD.value, loadingDialog) { arrived ->
                if (arrived) viewModel.taskAdCompletion(eventId)
            }
            else -> {
                // This branch covers every type other than VIDEO and REFERRAL_AD. The fresh flag
                // per tap limits each tap to one report.
                val notified = Ref.BooleanRef()
                val notifyOnce: (Boolean) -> Unit = { arrived ->
                    if (!notified.element) {
                        notified.element = true
                        if (arrived) viewModel.taskAdCompletion(eventId) else ToastUtil.showMessage("完整观看广告才能完成任务")
                    }
                }
                // The activity comes before the flag here, which is the reverse of
                // LuckyWheelActivity's delegate.
                PlayRewardAdDelegate(
                    placementId, notifyOnce, this, notified, App.adsViewModel, AdTrigger.AI_TASK_REWARD.value, loadingDialog, notifyOnce
                )
            }
        }
        AdShowManager.showRewardAd(this, delegate, false)
    }

    /**
     * 激励广告播放代理。
     * 加载失败或关闭时通过 [notifyOnce] 回报结果；[notified] 与调用方共享，已通知过则不再回报。
     */
    class PlayRewardAdDelegate(
        placementId: String,
        private val notifyOnce: (Boolean) -> Unit,
        private val activity: TaskActivity,
        private val notified: Ref.BooleanRef,
        model: AdsViewModel,
        eventName: String,
        dialog: LoadingDialog,
        onRewardArrived: (Boolean) -> Unit
    ) : RewardAdStateDelegate(
        model,
        eventName,
        placementId,
        false,
        0,
        dialog,
        onRewardArrived
    ) {
        override fun onAdLoadError(errorCode: Int, errorMsg: String) {
            super.onAdLoadError(errorCode, errorMsg)
            // Calling notifyOnce here is harmless after an earlier report, because notifyOnce
            // checks the shared flag itself.
            notifyOnce(false)
        }

        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
            super.onAdClose(adEcpmInfo, transId)
            // The loading dialog is dismissed only when the close carries no ecpm info.
            if (adEcpmInfo == null) {
                activity.dismissLoadingDialog()
            }
            // notified is shared with the caller, so once it is set, later closes report nothing.
            // Without a reward this reports false; with a reward it reports true only when adEcpmInfo is
            // null.
            if (!notified.element) {
                if (!isRewardArrived()) {
                    notifyOnce(false)
                } else if (adEcpmInfo == null) {
                    notifyOnce(true)
                }
            }
        }
    }

    companion object {
        /**
         * Matched against task.type in startTask.
         */
        private const val TYPE_VIDEO = "VIDEO"
        private const val TYPE_REFERRAL_AD = "REFERRAL_AD"
    }
}
