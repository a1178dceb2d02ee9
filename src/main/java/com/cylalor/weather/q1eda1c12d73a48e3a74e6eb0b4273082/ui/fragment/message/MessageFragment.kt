/*
 * Shows a paged list of message records with pull-to-refresh and load-more, and lets the user
 * watch reward ads to raise intimacy with an AI entry. Refresh, load-more, onResume and the
 * intimacy result all call viewModel.messageList with pageNo and pageSize. The messageListResult
 * observer then either replaces or appends adapter data and recomputes hasMore. The isRequesting
 * flag is shared by all these paths and by the error observer, so only one list request runs at a
 * time. A rewarded ad leads to aiIntimacyAdd, whose result refreshes the list and opens the
 * intimacy dialog, and that dialog can show further interstitial, reward or native ads.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.message

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.CustomerUtils
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.message.MessageRecordData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentMessageBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.FriendActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.MessageAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.AginUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.IntimacyRankingFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.message.MessageViewModel
import com.cssky.adadapter.model.AdEcpmInfo

class MessageFragment : BaseFragment<FragmentMessageBinding, MessageViewModel>() {

    private lateinit var messageAdapter: MessageAdapter
    private val TAG = "MessageFragment"
    /**
     * One-based page index: page 1 replaces the list, higher pages append, and a failed request
     * steps it back by one.
     */
    private var pageNo = 1
    private val pageSize = 10
    /**
     * Recomputed after every successful page; when false, load-more returns without sending a
     * request.
     */
    private var hasMore = true
    /**
     * Set true just before each messageList call and cleared by the success or error observer, so
     * overlapping refreshes and loads are dropped.
     */
    private var isRequesting = false

    /**
     * Filled from the record whose ad button was tapped, or empty if that record or its aiId is
     * null; the reward callbacks read it after the ad finishes.
     */
    var currentAiId: String = ""

    /**
     * Resolved once, on first use, to the application-wide ads view model shared with the ad
     * delegates.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }


    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentMessageBinding {
        return FragmentMessageBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<MessageViewModel> {
        return MessageViewModel::class.java
    }


    override fun initObserver() {
        super.initObserver()
        viewModel.messageListResult.observe(this) { data ->
            // 停止刷新 / 加载更多
            isRequesting = false
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()

            // The moment red dot only follows the first page, so appending later pages leaves it
            // as it was.
            if (pageNo == 1) {
                //朋友圈红点
                binding.momentRedPoint.visibility = if (data.hasMomentUnread) View.VISIBLE else View.GONE
            }

            val records = data.records

            // A first page replaces all rows, so the whole list is redrawn rather than a range.
            if (pageNo == 1) {
                messageAdapter.setData(records)
                messageAdapter.notifyDataSetChanged()
            } else {
                // 使用 adapter 当前的 itemCount 作为起点
                val startPos = messageAdapter.itemCount
                messageAdapter.addData(records)
                if (records.isNotEmpty()) {
                    messageAdapter.notifyItemRangeInserted(startPos, records.size)
                }
            }

            // hasMore 判断：如果服务端返回了 total，优先用 total（total>0 代表有效）
            hasMore = if (data.total > 0) {
                messageAdapter.itemCount < data.total
            } else {
                records.size >= pageSize
            }

            binding.classicsFooter.setNoMoreData(!hasMore)

            // 空数据状态管理：用这次请求的 records 判断
            binding.emptyLayout.visibility = if (pageNo == 1 && records.isEmpty()) View.VISIBLE else View.GONE
        }

        // 观察错误状态
        viewModel.errorState.observe(this) {
            // 处理错误状态
            if (!isRequesting) return@observe
            // Errors that arrive when no request is pending are ignored. Rolling pageNo back makes
            // the next load-more retry the same page: failing on page 3 leaves pageNo at 2, and
            // the retry raises it to 3 again.
            isRequesting = false
            if (pageNo > 1) pageNo--
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
        }

        viewModel.submitUserFeedbackResult.observe(this) {
            if (it)
                ToastUtil.showMessage("反馈成功")
        }

        // refreshList does nothing while another request is running, but the dialog still opens
        // with the added intimacy value.
        viewModel.aiIntimacyAddResult.observe(this) {
            //刷新列表
            refreshList()
            //显示亲密度弹窗
            showAginUnlockDialog(it.intimacyAdd.toString())
        }
    }

    override fun initData() {
        super.initData()

        // Must run before any insets are dispatched so the listener is in place for the first
        // pass.
        setupImmersiveStatusBar()

        //设置适配器
        messageAdapter = MessageAdapter(requireActivity())

        //设置布局管理器
        val layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = messageAdapter
        binding.recyclerView.layoutManager = layoutManager
    }

    /**
     * 设置沉浸式状态栏
     * 使用 ViewCompat 处理，高版本和低版本都兼容
     */
    private fun setupImmersiveStatusBar() {
        // Pads the title bar by the status bar height only. Comparing first avoids a needless
        // setPadding and the layout pass it causes. The insets are returned unconsumed so child
        // views still receive them, and the other three paddings are forced to 0.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            // 只处理状态栏的内边距，处理状态栏的兼容问题
            if (binding.titleBar.paddingTop != systemBars.top) {
                binding.titleBar.setPadding(0, systemBars.top, 0, 0)
            }
            insets
        }

        // 请求应用 Insets
        ViewCompat.requestApplyInsets(rootView)
    }


    override fun initClick() {
        super.initClick()

        //下拉刷新
        binding.refreshLayout.setOnRefreshListener {
            // A refresh gesture during a pending request only stops the spinner; no new request is
            // sent.
            if (isRequesting) {
                binding.refreshLayout.finishRefresh()
                return@setOnRefreshListener
            }
            pageNo = 1
            isRequesting = true
            viewModel.messageList(pageNo, pageSize)
        }

        //上拉加载更多
        binding.refreshLayout.setOnLoadMoreListener {
            // 防止重复请求（避免与下拉刷新冲突）
            if (isRequesting) {
                // Stops the footer spinner so it does not stay stuck while the running request
                // finishes.
                binding.refreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            }

            // 检查是否还有更多数据
            if (!hasMore) {
                // 没有更多数据，显示提示
                binding.classicsFooter.setNoMoreData(true)
                // Re-asserts the no-more footer in case it was reset, then ends the gesture
                // without a request.
                binding.refreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            }

            // 加载下一页
            pageNo++
            isRequesting = true
            viewModel.messageList(pageNo, pageSize)
        }
        // messageAdapter is a lateinit set in initData, so this line relies on initData having run
        // first.
        messageAdapter.setOnItemClickListener(object : MessageAdapter.OnItemClickListener{
            override fun onItemClick(
                view: View?,
                position: Int,
                dataBean: MessageRecordData?
            ) {
                dataBean?.let {
                    val aiId = it.aiId
                    requireActivity().let { context ->
                        val intent = Intent(context, MainChatActivity::class.java).apply {
                            // The tapped record's aiId is passed to the chat screen as a string
                            // extra under "aiAdConfigId".
                            putExtra("aiAdConfigId",  aiId.toString())
                        }
                        context.startActivity(intent)
                    }
                }
            }

            override fun lookAds(dataBean: MessageRecordData?) {

                // Stored before the ad starts because the reward callback runs later and has no
                // access to dataBean.
                currentAiId = dataBean?.aiId?.toString() ?: ""

                // Each ad show gets a fresh group id, which is handed to the reward delegate.
                val adGroupId = AdIdGenerator.generateIdForAdGroupId()
                AdShowManager.showRewardAd(requireActivity(),
                    object :
                        RewardAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_CHAT_RECORD_INTIMACY_UP.value,
                            adGroupId = adGroupId,
                            isPreAd = false,
                            loadingDialog = (activity!! as BaseActivity<*, *>).loadingDialog,
                            callback = {
                                //通知增加亲密度
                                viewModel.aiIntimacyAdd(currentAiId, "reward_video")
                            }) {
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            isRewardArrived()
                        }
                    } , false)
            }
        })

        // 朋友圈入口
        binding.moment.setOnClickListener {
            val context = requireActivity()
            val intent = Intent(context, FriendActivity::class.java)
            context.startActivity(intent)
        }

        //联系客服
        binding.customer.setOnClickListener {
            CustomerUtils.onLineCustomer(requireActivity())
        }

        //去找聊
        binding.btnFindChat.setOnClickListener {
            (activity as? MainActivity)?.switchToHomeFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        // 每次回到前台就刷新列表
        refreshList()
    }

    /**
     * Resets to page 1 unless a request is pending. Unlike the pull-to-refresh listener, it does
     * not touch the refresh spinner.
     */
    private fun refreshList() {
        if (isRequesting) return
        pageNo = 1
        isRequesting = true
        viewModel.messageList(pageNo, pageSize)
    }

    //亲密度弹窗
    fun showAginUnlockDialog(num : String) {
        // Generated once per dialog, so repeated reward attempts from the same dialog share this
        // group id.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val dialog = AginUnlockDialog(requireActivity(),num)
        dialog.setTipListener(object : AginUnlockDialog.TipListener {
            // Closing the dialog asks for an interstitial, passing the user's VIP state to
            // AdShowManager.
            override fun close() {
                // 显示插屏广告
                AdShowManager.showIntersAd(
                    requireActivity(),
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                        false,
                        0,
                        null,
                        true
                    ){},
                    isVIP = App.isVIP()
                )
            }

            override fun lookAds() {
                AdShowManager.showRewardAd(
                    requireActivity(),
                    object : RewardAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_AGAIN_LOOK.value,
                            adGroupId = adGroupId,
                            loadingDialog = (activity!! as BaseActivity<*, *>).loadingDialog,
                            callback = {

                            }) {
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            // Intimacy is requested only when the reward was earned. The id comes
                            // from currentAiId, falling back to IntimacyRankingFragment.aiId and
                            // then MainActivity.aiId. If all are blank, nothing is sent. A
                            // successful add reaches the aiIntimacyAddResult observer, which
                            // refreshes the list and opens this dialog again.
                            if (isRewardArrived()) {
                                var aiID = currentAiId
                                if (aiID.isBlank()) {
                                    aiID = IntimacyRankingFragment.aiId ?: MainActivity.aiId ?: ""
                                }
                                if (aiID.isNotBlank()) {
                                    viewModel.aiIntimacyAdd(aiID, "reward_video")
                                }
                            }
                        }
                    },
                    isVIP = false
                )
            }

            // The dialog supplies the container for the native ad. The non-null assertion means a
            // null container throws instead of being skipped.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                //显示原生广告
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!,
                    object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_INTIMACY_UP_DIALOG_NATIVE.value
                    ) {},
                    isVIP = App.isVIP()
                )
            }
        })
        dialog.show()
    }


}
