/*
 * Shows a horizontal, snapping carousel of hall-of-fame entries. The centred entry's introduction
 * and its index appear below the carousel. Records arrive through celebrityHallResult and are
 * copied into carouselDataList by updateCarouselData. From then on the scroll listener keeps item
 * scaling, currentHallData and the text in step with whichever item is snapped to the centre. The
 * main button and item taps open MainChatActivity only for unlocked entries. Locked entries
 * advance toward unlocking through reward-ad callbacks, each reported to the server. A feedback
 * dialog listener is attached only between onResume and onPause, and it logs the dialog's show,
 * submit and close as behaviour events.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking.HallData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityHallOfFameBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.FeedbackManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.CarouselAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.HallOfFameViewModel

class HallOfFameActivity : BaseActivity<ActivityHallOfFameBinding, HallOfFameViewModel>() {
    override fun getViewBinding() = ActivityHallOfFameBinding.inflate(layoutInflater)
    override fun getViewModelClass() = HallOfFameViewModel::class.java
    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private val tag = "HallOfFameActivity"

    /**
     * Sent with pageSize as the single page request in initData; nothing here changes it, so only
     * the first ten records are asked for.
     */
    private var pageNo: Int = 1
    private val pageSize: Int = 10

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var snapHelper: PagerSnapHelper
    private lateinit var carouselAdapter: CarouselAdapter
    /**
     * Holds the records behind the carousel. It is handed to the adapter and refilled in place by
     * updateCarouselData, so the adapter and the position maths read the same list.
     */
    private val carouselDataList: MutableList<HallData> = mutableListOf()

    override fun initData() {
        super.initData()
        initCarousel()
        // The gender value comes from shared preferences, and 0 is used when none was saved.
        // initCarousel must run first, because the result observer calls into carouselAdapter.
        viewModel.celebrityHall(pageNo, pageSize, SpUtil.getInt(this, "GENDER", 0), "")
    }

    private val adsViewModel by lazy { App.adsViewModel }

    /**
     * Stays null until updateCenterContent first runs after data arrives. Until then the main
     * button sees no unlocked entry and shows the unlock toast.
     */
    private var currentHallData: HallData? = null

    override fun initObserver() {
        super.initObserver()
        viewModel.celebrityHallResult.observe(this) {
            LogUtil.d(tag, "celebrityHallResult records size: ${it.records?.size ?: 0}")
            // A null or empty page is ignored, so whatever the carousel already shows is kept.
            if (it.records.isNullOrEmpty()) {
                LogUtil.d(tag, "celebrityHallResult records is empty!")
                return@observe
            }
            updateCarouselData(it.records)
        }
        viewModel.submitUserFeedbackResult.observe(this) {
            // The toast appears only when the submit result is true; a false result is silent.
            if (it) {
                ToastUtil.showMessage("反馈成功")
            }
        }
        viewModel.contentAiAdUnlockDetailAddResult.observe(this) { _ ->
        }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }

        binding.button.setOnClickListener {
            // Acts on the centred entry, not on any tapped one. The id is passed as a string under
            // the aiAdConfigId extra.
            if (currentHallData?.unlocked == true) {
                val intent = Intent(this, MainChatActivity::class.java)
                intent.putExtra("aiAdConfigId", currentHallData?.id.toString())
                startActivity(intent)
            }else{
                ToastUtil.showMessage("需要解锁才能互动哦")
            }
        }

        binding.btnFeedback.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_FAME_FEEDBACK_BTN_CLICK.value, "other",
                "userClick", "名人堂", "名人堂反馈按钮点击", "名人堂反馈按钮点击", "", "首页", "")
            FeedbackManage.showFeedbackDialog(this)
        }
    }

    /**
     * Receives the feedback dialog's events. Because it is attached only while resumed, these
     * callbacks run only while this activity is in the foreground.
     */
    private val feedbackListener = object : FeedbackManage.FeedbackListener {
        override fun close() {
            // Closing the dialog asks AdShowManager for an interstitial, passing App.isVIP() as
            // its last argument, and then logs the close event.
            AdShowManager.showIntersAd(
                this@HallOfFameActivity,
                object : IntersAdStateDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, false, 0, null, true) {},
                App.isVIP()
            )
            viewModel.behaviorAdd(BehaviorTrigger.AI_FAME_FEEDBACK_DIALOG_CLOSE.value, "other",
                "userClose", "名人堂", "名人堂反馈弹框关闭", "名人堂反馈弹框关闭", "", "首页", "")
        }
        override fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?) {
            // Null dialog fields are sent as empty strings, so the view model always receives
            // three non-null values.
            viewModel.submitUserFeedback(peopleStr ?: "", sceneStr ?: "", halloffameStr ?: "")
            viewModel.behaviorAdd(BehaviorTrigger.AI_FAME_FEEDBACK_DIALOG_SUBMIT.value, "other",
                "userClick", "名人堂", "名人堂反馈弹框提交成功", "名人堂反馈弹框提交成功", "", "首页", "")
        }
        override fun show() {
            viewModel.behaviorAdd(BehaviorTrigger.AI_FAME_FEEDBACK_DIALOG_SHOW.value, "other",
                "userInto", "名人堂", "名人堂反馈弹框展示", "名人堂反馈弹框展示", "", "首页", "")
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaching here and detaching in onPause keeps exactly one registration per resumed
        // period.
        FeedbackManage.addFeedbackListener(feedbackListener)
    }

    override fun onPause() {
        super.onPause()
        FeedbackManage.removeFeedbackListener(feedbackListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destruction of the activity, including the finish() called by the
        // back control, and each time it reports the back-button event.
        viewModel.behaviorAdd(BehaviorTrigger.AI_FAME_BACK_BTN_CLICK.value, "other",
            "userClose", "名人堂", BehaviorTrigger.AI_FAME_BACK_BTN_CLICK.desc,
            BehaviorTrigger.AI_FAME_BACK_BTN_CLICK.desc, "", "首页", "")
    }

    private fun initCarousel() {
        // PagerSnapHelper settles exactly one item at the carousel's centre after each fling.
        // getCenterView relies on that centred item.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.carouselRecyclerView.layoutManager = layoutManager
        snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding.carouselRecyclerView)

        carouselAdapter = CarouselAdapter(this)
        carouselAdapter.setData(carouselDataList)
        carouselAdapter.setOnItemClickListener(object : CarouselAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: HallData?) {
                // The position from the adapter is handed to smoothScrollToPosition, which treats
                // it as an index into carouselDataList.
                smoothScrollToPosition(position)
                if (dataBean?.unlocked == true) {
                    val intent = Intent(this@HallOfFameActivity, MainChatActivity::class.java)
                    intent.putExtra("aiAdConfigId", dataBean.id.toString())
                    startActivity(intent)
                }
            }

            override fun lookAds(adGroupId: String, dataBean: HallData?) {
                AdShowManager.showRewardAd(this@HallOfFameActivity, object : RewardAdStateDelegate(
                    viewModel = adsViewModel,
                    triggerPoint = AdTrigger.AI_HALL_OF_FAME_UNLOCK.value,
                    adGroupId = adGroupId,
                    isPreAd = false,
                    lookAdNum = 0,
                    loadingDialog = loadingDialog,
                    callback = { _ ->
                        // The first watched ad only counts; the next one unlocks the item
                        if (dataBean?.adsNum!! < 1) {
                            dataBean?.adsNum = dataBean.adsNum + 1
                            // 服务端按人物记下已看次数，重进名人堂时仍在
                            viewModel.contentAiAdUnlockDetailAdd(dataBean.id.toString(), "unlockCelebrity", adGroupId, "Celebrity")
                            // Only the visible items are rebound, so their displayed ad state
                            // follows the raised adsNum. With first 99999 and last 100001, three
                            // items are refreshed. A value of -1 means nothing is laid out, so
                            // everything is rebound instead.
                            val first = layoutManager.findFirstVisibleItemPosition()
                            val last = layoutManager.findLastVisibleItemPosition()
                            if (first == -1 || last == -1) {
                                carouselAdapter.notifyDataSetChanged()
                            } else {
                                carouselAdapter.notifyItemRangeChanged(
                                    first,
                                    last - first + 1
                                )
                            }
                        }else{
                            // A reward that finds adsNum at 1 or more reports again, marks the
                            // entry unlocked and rebinds the visible items the same way as the
                            // first branch.
                            viewModel.contentAiAdUnlockDetailAdd(dataBean?.id.toString(),
                                "unlockCelebrity",
                                adGroupId,
                                "Celebrity")
                            dataBean?.unlocked = true
                            val first = layoutManager.findFirstVisibleItemPosition()
                            val last = layoutManager.findLastVisibleItemPosition()
                            if (first == -1 || last == -1) {
                                carouselAdapter.notifyDataSetChanged()
                            } else {
                                carouselAdapter.notifyItemRangeChanged(
                                    first,
                                    last - first + 1
                                )
                            }
                            // The chat opens for the item just unlocked, whichever item is centred.
                            val intent = Intent(this@HallOfFameActivity, MainChatActivity::class.java)
                            intent.putExtra("aiAdConfigId", dataBean?.id.toString())
                            startActivity(intent)
                        }
                    }
                ) {
                    // Set to true only when onReward reports a valid reward.
                    var isComplete = false

                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                    }

                    override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                        if (isRewardValid) {
                            isComplete = true
                        }
                    }
                }, false)
            }
        })
        binding.carouselRecyclerView.adapter = carouselAdapter

        // From initData the list is still empty here, so this scroll is skipped. The first
        // positioning happens in updateCarouselData once records exist.
        if (carouselDataList.isNotEmpty()) {
            val initialPosition = getInfiniteStartPosition()
            binding.carouselRecyclerView.post {
                binding.carouselRecyclerView.scrollToPosition(initialPosition)
            }
        }

        binding.carouselRecyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Rescales on every scroll step, so the item nearest the centre grows while the
                // user is still dragging.
                updateItemScale()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Content text changes only after the carousel has settled. This avoids rewriting
                // the introduction for every item passed during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateItemScale()
                    updateCenterContent()
                }
            }
        })
    }

    /**
     * The snapped item gets full size and opacity; every other attached child is set to 0.85 scale
     * and 0.6 alpha. If no snap view exists yet, nothing changes.
     */
    private fun updateItemScale() {
        val centerView = getCenterView() ?: return
        val centerPosition = layoutManager.getPosition(centerView)

        for (i in 0 until binding.carouselRecyclerView.childCount) {
            val child = binding.carouselRecyclerView.getChildAt(i)
            val childPosition = layoutManager.getPosition(child)
            val isCenter = childPosition == centerPosition

            val scale = if (isCenter) 1.0f else 0.85f
            child.scaleX = scale
            child.scaleY = scale

            val alpha = if (isCenter) 1.0f else 0.6f
            child.alpha = alpha
        }
    }

    private fun updateCenterContent() {
        if (carouselDataList.isEmpty()) return

        val centerView = getCenterView() ?: return
        val layoutPosition = layoutManager.getPosition(centerView)
        // Map the adapter position of the endless list back to an index in the data
        val realPosition = ((layoutPosition % carouselDataList.size) + carouselDataList.size) % carouselDataList.size
        currentHallData = carouselDataList[realPosition]
        binding.content.text = currentHallData?.introduction?: ""
        binding.tvCount.text = "${realPosition + 1}/${carouselDataList.size}"
        LogUtil.d(tag, "updateCenterContent realPosition=$realPosition, aiName=${currentHallData?.aiName}")
    }

    private fun getCenterView(): View? {
        return snapHelper.findSnapView(layoutManager)
    }

    // Start far into the endless list, aligned to the first item, so it can scroll both ways
    private fun getInfiniteStartPosition(): Int {
        if (carouselDataList.isNotEmpty()) {
            val initialRepeat = 100000
            return initialRepeat - (initialRepeat % carouselDataList.size)
        }
        return 0
    }

    private fun smoothScrollToPosition(targetRealPos: Int) {
        // With no records there is no loop to measure, so the argument is used as the adapter
        // position unchanged.
        if (carouselDataList.isEmpty()) {
            binding.carouselRecyclerView.smoothScrollToPosition(targetRealPos)
            return
        }

        val realListSize = carouselDataList.size
        val centerView = getCenterView()
        // If nothing has snapped yet, the start position is taken as the current one. It maps to
        // index 0.
        val currentAdapterPos = if (centerView != null) {
            layoutManager.getPosition(centerView)
        } else {
            getInfiniteStartPosition()
        }

        val currentRealPos = ((currentAdapterPos % realListSize) + realListSize) % realListSize
        var distance = targetRealPos - currentRealPos

        // Take the shorter way round the loop
        if (distance > realListSize / 2) {
            distance -= realListSize
        } else if (distance < -realListSize / 2) {
            distance += realListSize
        }

        val targetAdapterPos = currentAdapterPos + distance
        binding.carouselRecyclerView.smoothScrollToPosition(targetAdapterPos)
    }

    /**
     * Replaces all records, rebinds the whole adapter and jumps back to the start position. Any
     * previous scroll offset is therefore lost.
     */
    fun updateCarouselData(dataList: List<HallData>) {
        LogUtil.d(tag, "updateCarouselData size: ${dataList.size}")
        carouselDataList.clear()
        carouselDataList.addAll(dataList)
        carouselAdapter.setData(carouselDataList)
        carouselAdapter.notifyDataSetChanged()
        if (carouselDataList.isNotEmpty()) {
            val initialPosition = getInfiniteStartPosition()
            // The outer post lets the new data be laid out before the jump. The inner post waits
            // for the jump's own layout, so getCenterView can find the snapped child and
            // currentHallData gets filled.
            binding.carouselRecyclerView.post {
                binding.carouselRecyclerView.scrollToPosition(initialPosition)
                binding.carouselRecyclerView.post {
                    updateCenterContent()
                }
            }
        }
    }
}
