/*
 * Shows the user's recent chats as a paged list, where the user can open a chat, watch reward ads
 * to raise intimacy and send feedback, and each of these steps is logged through
 * viewModel.behaviorAdd. Loading starts in onResume and on pull-to-refresh, which call
 * viewModel.lastMessagePage. The lastMessagePageResult observer then stores the response in
 * lastRecordData and fills the adapter: page 1 replaces the list and any other page appends to it.
 * A main-thread handler runs a 60-second countdown that starts in onResume, stops in onPause and
 * onDestroy, and restarts on refresh and item clicks; when it fires, showTimerDialog reads
 * lastRecordData to decide what to show. A finished reward ad calls aiIntimacyAdd, and its result
 * reloads the current page and opens AginUnlockDialog with the added amount.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.LastMessageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.LastRecordData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityChatRecordBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.FeedbackManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.ChatRecordAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.AginUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.TimerDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.IntimacyRankingFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ChatRecordViewModel

class ChatRecordActivity  : BaseActivity<ActivityChatRecordBinding, ChatRecordViewModel>() {

    private val tag = "ChatRecordActivity"
    /**
     * Page currently requested. Refresh sets it back to 1, and the value 1 is what makes the
     * observer replace the adapter's data instead of appending to it.
     */
    private var pageNo = 1
    /**
     * Page size sent with every request. A response with fewer records than this, for example 7 of
     * 10, marks the footer as having no more data.
     */
    private val pageSize = 10
    private lateinit var chatRecordAdapter: ChatRecordAdapter
    /**
     * Bound to the main looper so the timer runnable runs on the UI thread, where the dialog can
     * be shown.
     */
    private val handler = Handler(Looper.getMainLooper()) // 主线程Handler
    private val adsViewModel by lazy { App.adsViewModel }
    /**
     * Latest page response. showTimerDialog uses it to choose between the timer dialog and an
     * interstitial, and the timer reward path takes the aid of its first record.
     */
    var lastRecordData: LastRecordData? = null


    // 定时任务
    private var dialogTimerRunnable: Runnable? = null

    /**
     * DIALOG_TIMER_SECONDS is multiplied by 1000L in startDialogTimer, so 60 gives a 60000 ms
     * delay; CHAT_RECORD_TOP_GAP_DP is passed to applyStatusBarTopInset in initData.
     */
    private companion object {
        /**
         * 定时时间
         */
        private const val DIALOG_TIMER_SECONDS = 60


        /**
         * 聊天记录页顶部与状态栏之间的间距。
         */
        private const val CHAT_RECORD_TOP_GAP_DP = 10
    }

    /**
     * Registered with FeedbackManage in onResume and removed in onPause, so dialog callbacks reach
     * this activity only while it is in the foreground.
     */
    private val feedbackListener = object : FeedbackManage.FeedbackListener {
        override fun show() {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RECORD_FEEDBACK_DIALOG_SHOW.value,
                "other",
                "userInto",
                "聊天记录",
                "聊天记录反馈弹窗展示",
                "聊天记录反馈弹窗展示",
                "",
                "首页",
                ""
            )
        }

        override fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?) {
            // Null answers from the dialog are sent as empty strings, so the submit call always
            // gets three non-null values.
            viewModel.submitUserFeedback(peopleStr ?: "", sceneStr ?: "", halloffameStr ?: "")

            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RECORD_FEEDBACK_DIALOG_SUBMIT.value,
                "other",
                "userClick",
                "聊天记录",
                "聊天记录反馈弹窗提交成功",
                "聊天记录反馈弹窗提交成功",
                "",
                "首页",
                ""
            )
        }

        override fun close() {
            // Closing the feedback dialog shows an interstitial before the close event is logged.
            AdShowManager.showIntersAd(
                this@ChatRecordActivity,
                object : IntersAdStateDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, startTimer = true) {
                },
                isVIP = App.isVIP()
            )
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RECORD_FEEDBACK_DIALOG_CLOSE.value,
                "other",
                "userClose",
                "聊天记录",
                "聊天记录反馈弹窗关闭",
                "聊天记录反馈弹窗关闭",
                "",
                "首页",
                ""
            )
        }
    }

    override fun getViewBinding(): ActivityChatRecordBinding {
        return ActivityChatRecordBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ChatRecordViewModel> {
        return ChatRecordViewModel::class.java
    }

    /**
     * The lint warning is suppressed because loading the first page redraws the whole list with
     * notifyDataSetChanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun initObserver() {
        super.initObserver()

        // 更新数据
        viewModel.lastMessagePageResult.observe(this) {
            lastRecordData = it
            // The footer is only ever set to no-more-data here; a full page of 10 records leaves
            // it unchanged.
            if (it.records.size < pageSize) binding.classicsFooter.setNoMoreData(true)

            // Size is read before addData so it is the count before the append, and a null list
            // counts as 0 below.
            val oldPos = chatRecordAdapter.dataBean?.size
            if (pageNo == 1) {
                chatRecordAdapter.setData(it.records)
                chatRecordAdapter.notifyDataSetChanged()
            } else {
                chatRecordAdapter.addData(it.records)

                // Passes the sizes before and after the append, for example 10 and 20 when a
                // second page of 10 arrives.
                chatRecordAdapter.notifyItemMoved(oldPos?:0,chatRecordAdapter.dataBean?.size?:0)
            }
        }

        // A toast appears only on success; false shows nothing.
        viewModel.submitUserFeedbackResult.observe(this) {
            if (it){
                ToastUtil.showMessage("反馈成功")
            }
        }

        // Once intimacy is added, the current page is requested again so the list shows new
        // values, and the added amount is passed to the dialog as text.
        viewModel.aiIntimacyAddResult.observe(this){
            viewModel.lastMessagePage(pageNo, pageSize)
            showAginUnlockDialog(it.intimacyAdd.toString())
        }
    }

    override fun initData() {
        super.initData()

        setupWindowInsetsForTopBar()
        applyStatusBarTopInset(binding.topView, CHAT_RECORD_TOP_GAP_DP)

        // chatRecordAdapter is lateinit, so it must be assigned here before initClick sets its
        // listener and before the page observer touches it.
        chatRecordAdapter = ChatRecordAdapter(this)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = chatRecordAdapter
        binding.recyclerView.layoutManager = layoutManager

        viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHAT_SHOW.value,
            "other",
            "userInto",
            "聊天页",
            "聊天页展示",
            "",
            "",
            "首页",
            ""
        )
    }

    override fun initClick() {
        super.initClick()

        // The back event is logged before finish so it is sent while the activity is still
        // running.
        binding.back.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_CHAT_BACK.value,
                "other",
                "userClick",
                "聊天页",
                "返回按钮点击",
                "",
                "",
                "首页",
                ""
            )
            finish()
        }

        // Shows the shared feedback dialog; its show, submit and close results come back through
        // feedbackListener.
        binding.btnFeedback.setOnClickListener {
            FeedbackManage.showFeedbackDialog(this)
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RECORD_FEEDBACK_BTN_CLICK.value,
                "other",
                "userClick",
                "场景列表",
                BehaviorTrigger.AI_RECORD_FEEDBACK_BTN_CLICK.desc,
                BehaviorTrigger.AI_RECORD_FEEDBACK_BTN_CLICK.desc,
                "",
                "首页",
                ""
            )
        }

        // 监听下拉刷新
        binding.refreshLayout.setOnRefreshListener {
            // Resetting to 1 makes the next result replace the list.
            pageNo = 1
            viewModel.lastMessagePage(pageNo, pageSize)

            resetDialogTimer()
            // The refresh indicator is closed at once and does not wait for the response.
            it.finishRefresh()
        }

        chatRecordAdapter.setOnItemClickListener(object : ChatRecordAdapter.OnItemClickListener {

            // The item's aid is passed as the string extra "aiAdConfigId"; when dataBean is null,
            // the null-safe call yields null and toString turns it into the text "null".
            override fun onItemClick(view: View?,position: Int, dataBean: LastMessageData?) {
                val intent = Intent(this@ChatRecordActivity, MainChatActivity::class.java)
                intent.putExtra("aiAdConfigId", dataBean?.aid.toString())
                this@ChatRecordActivity.startActivity(intent)

                // Opening a chat counts as activity, so the 60-second countdown starts over.
                resetDialogTimer()
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RECORD_CHAT_ITEM_CLICK.value,
                    "other",
                    "userClick",
                    "场景列表",
                    BehaviorTrigger.AI_RECORD_CHAT_ITEM_CLICK.desc,
                    BehaviorTrigger.AI_RECORD_CHAT_ITEM_CLICK.desc,
                    "",
                    "首页",
                    ""
                )
            }

            // Plays a reward ad for this item, and doOnAdClose adds intimacy for the item's aid
            // only when it reports a complete watch.
            override fun lookAds(dataBean: LastMessageData?) {
                // Each click gets a new ad group id.
                val adGroupId = AdIdGenerator.generateIdForAdGroupId()
                AdShowManager.showRewardAd(
                    this@ChatRecordActivity,
                    delegate = object : RewardAdStateDelegate(adsViewModel, AdTrigger.AI_CHAT_RECORD_INTIMACY_UP.value,
                        adGroupId, false, 0,
                        loadingDialog,
                        doOnAdClose = { isCompleteWatch ->
                            if (isCompleteWatch) viewModel.aiIntimacyAdd(dataBean?.aid.toString(), "reward_video")
                        }) {
                        var isComplete = false

                        // Records a valid reward in isComplete; in this delegate, the intimacy
                        // call depends on doOnAdClose instead.
                        override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                            if (isRewardValid) {
                                isComplete = true
                            }
                        }

                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                        }
                    }, isVIP = false
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RECORD_ADD_INTIMAY_CLICK.value,
                    "other",
                    "userClick",
                    "场景列表",
                    BehaviorTrigger.AI_RECORD_ADD_INTIMAY_CLICK.desc,
                    BehaviorTrigger.AI_RECORD_ADD_INTIMAY_CLICK.desc,
                    "",
                    "首页",
                    ""
                )
            }
        })
    }

    /**
     * Runs on every return from MainChatActivity as well, so the list reloads and a fresh
     * countdown begins each time the page is visible again.
     */
    override fun onResume() {
        super.onResume()
        FeedbackManage.addFeedbackListener(feedbackListener)

        viewModel.lastMessagePage(pageNo, pageSize)
        startDialogTimer()
    }

    /**
     * Both steps undo onResume: feedback callbacks stop and no timer dialog can fire while the
     * activity is paused.
     */
    override fun onPause() {
        super.onPause()
        FeedbackManage.removeFeedbackListener(feedbackListener)
        stopDialogTimer()
    }

    /**
     * The timer is stopped again here before the page-close event is logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopDialogTimer()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RECORD_BACK_BTN_CLICK.value,
            "other",
            "userClose",
            "聊天记录",
            BehaviorTrigger.AI_RECORD_BACK_BTN_CLICK.desc,
            BehaviorTrigger.AI_RECORD_BACK_BTN_CLICK.desc,
            "",
            "首页",
            ""
        )
    }

    /**
     * 开启定时任务
     */
    private fun startDialogTimer() {
        // Removing any pending runnable first means only one countdown is ever queued on the
        // handler.
        stopDialogTimer() // 防止重复执行

        dialogTimerRunnable = Runnable{
            showTimerDialog()
        }
        // 60 * 1000L gives 60000 ms before showTimerDialog runs.
        handler.postDelayed(dialogTimerRunnable!!, DIALOG_TIMER_SECONDS * 1000L)
    }

    /**
     * 停止定时任务
     */
    private fun stopDialogTimer() {
        // Only the queued callback is removed; the runnable reference stays assigned until
        // startDialogTimer replaces it.
        dialogTimerRunnable?.let {
            handler.removeCallbacks(it)
        }
    }

    /**
     * 重置定时任务
     */
    fun resetDialogTimer() {
        stopDialogTimer()
        startDialogTimer()
    }

    /**
     * 展示定时任务弹框
     */
    @SuppressLint("CheckResult")
    fun showTimerDialog() {
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val timerDialog = TimerDialog(this)
        // 没有聊天记录数据时不做任何处理
        val records = lastRecordData?.records ?: return
        if (records.size > 0) {
            timerDialog.setTipListener(object : TimerDialog.TipListener {
                override fun close() {
                    AdShowManager.showIntersAd(
                        this@ChatRecordActivity,
                        object : IntersAdStateDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, startTimer = true) {
                        },
                        isVIP = App.isVIP()
                    )
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_RECORD_TIMER_DIALOG_CLOSE.value,
                        "other",
                        "userClose",
                        "定时弹窗",
                        "聊天记录定时弹框弹窗关闭",
                        "聊天记录定时弹框弹窗关闭",
                        "",
                        "聊天记录",
                        ""
                    )
                    // Close is the only callback in this dialog that restarts the countdown, so
                    // the dialog can come back every 60 seconds while records exist.
                    startDialogTimer()
                }

                override fun lookAds() {
                    AdShowManager.showRewardAd(
                        this@ChatRecordActivity,
                        delegate = object : RewardAdStateDelegate(adsViewModel, AdTrigger.AI_CHAT_RECORD_TIMER_REWARD_DIALOG.value,
                            adGroupId, false, 0, loadingDialog) {
                            var isComplete = false

                            override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                                super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                                if (isRewardValid) {
                                    isComplete = true
                                }
                            }

                            // If a valid reward was received, closing the ad dismisses the dialog
                            // and adds intimacy. lastRecordData is read again at this point, so
                            // the result of any reload in the meantime is used.
                            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                                super.onAdClose(adEcpmInfo, transId)
                                if (isComplete) {
                                    timerDialog.dismiss()
                                    // Uses the first record of the current list, read through safe
                                    // calls.
                                    viewModel.aiIntimacyAdd(lastRecordData?.records?.get(0)?.aid.toString(), "reward_video")
                                }
                            }
                        }, isVIP = false
                    )
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_RECORD_TIMER_DIALOG_LOOK_ADS_CLICK.value,
                        "other",
                        "userClick",
                        "定时弹窗",
                        "聊天记录定时弹窗看视频加速按钮点击",
                        "聊天记录定时弹窗看视频加速按钮点击",
                        "",
                        "聊天记录",
                        ""
                    )
                }


                // The `!!` throws if the dialog passes a null container.
                override fun showNativeAdView(nativeAdView: FrameLayout?) {
                    AdShowManager.showNativeAd(this@ChatRecordActivity, nativeAdView!!,
                        object : NativeAdStateDelegate(adsViewModel, AdTrigger.AI_TIMER_DIALOG_NATIVE.value) { },
                        isVIP = App.isVIP()
                    )
                }
            })
            timerDialog.show()

            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RECORD_TIMER_DIALOG_SHOW.value,
                "other",
                "userInto",
                "定时弹窗",
                "聊天记录定时弹框弹窗展示",
                "聊天记录定时弹框弹窗展示",
                "",
                "聊天记录",
                ""
            )

        } else {
            // With no records, an interstitial is shown instead, and the countdown is not
            // restarted here.
            AdShowManager.showIntersAd(
                this,
                delegate = object : IntersAdStateDelegate(adsViewModel, AdTrigger.AI_CHAT_RECORD_TIMER_DIALOG.value, startTimer = true) {
                },
                isVIP = App.isVIP(),
            )
        }
    }

    /**
     * Hides the keyboard only when a view in the window has focus.
     */
    private fun hideSoftKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val view = currentFocus
        if (view  != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * 弹框 奖励
     */
    @SuppressLint("CheckResult")
    fun showAginUnlockDialog(num: String) {
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val dialog = AginUnlockDialog(this, num)
        dialog.setTipListener(object : AginUnlockDialog.TipListener {
            override fun close() {
                AdShowManager.showIntersAd(
                    this@ChatRecordActivity,
                    object : IntersAdStateDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, startTimer = true) {
                    },
                    isVIP = App.isVIP()
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_CLOSE.value,
                    "other",
                    "userClose",
                    "聊天记录",
                    BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_CLOSE.desc,
                    "",
                    "启动页",
                    ""
                )
            }

            // The click is logged before the reward ad is requested.
            override fun lookAds() {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.value,
                    "other",
                    "userClick",
                    "聊天记录",
                    BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,
                    BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,
                    "",
                    "启动页",
                    ""
                )
                AdShowManager.showRewardAd(
                    this@ChatRecordActivity,
                    delegate = object : RewardAdStateDelegate(adsViewModel, AdTrigger.AI_AGAIN_LOOK.value,
                        adGroupId, false, 0, loadingDialog,doOnAdClose = { isComplete -> }) {
                        var isComplete = false

                        override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                            if (isRewardValid) {
                                isComplete = true
                            }
                        }

                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            if (isComplete) {
                                // The id comes from IntimacyRankingFragment.aiId, falling back to
                                // MainActivity.aiId; the `!!` throws if both are null.
                                viewModel.aiIntimacyAdd(IntimacyRankingFragment.aiId ?: MainActivity.aiId!!, "reward_video")
                            }
                        }
                    }, isVIP = false
                )
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    this@ChatRecordActivity,
                    nativeAdView!!,
                    object : NativeAdStateDelegate(adsViewModel, AdTrigger.AI_INTIMACY_UP_DIALOG_NATIVE.value) {
                    },
                    isVIP = App.isVIP()
                )
            }
        })
        // The show event is logged after the dialog is displayed.
        dialog.show()

        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_SHOW.value,
            "other",
            "userInto",
            "聊天记录",
            BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_SHOW.desc,
            "",
            "启动页",
            ""
        )
    }

}
