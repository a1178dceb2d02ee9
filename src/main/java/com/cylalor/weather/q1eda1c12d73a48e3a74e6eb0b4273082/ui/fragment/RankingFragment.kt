/*
 * Shows a two-column grid of ranking records, loaded page by page from HomeViewModel, and opens a
 * chat screen for a tapped record once the unlock callback runs. The pageNo field links requests
 * to results. The first load, pull-to-refresh, refresh() and becoming visible again all set it to
 * 1 and request page 1, while load-more increments it. The observer then reads pageNo to decide
 * whether the arriving records replace the list or are appended. Most user actions also send a
 * behavior event through the view model.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.RecordsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentRankingBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.HallOfFameActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.RankingAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.home.HomeViewModel

class RankingFragment : BaseFragment<FragmentRankingBinding, HomeViewModel>() {
    private var rankingAdapter: RankingAdapter? = null
    /**
     * Counts load-more gestures and is never reset, so the check for a value of 4 below can match
     * at most once per fragment instance.
     */
    private var showFeedback = 0
    private val TAG = "RankingFragment"
    /**
     * Holds the page of the latest request. A value of 1 makes the observer replace the list
     * instead of appending.
     */
    private var pageNo = 1
    private val pageSize = 10
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentRankingBinding = FragmentRankingBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.contentAiAdConfigPageResult.observe(this){
            LogUtil.d(TAG, "contentAiAdConfigPageResult: $it")
            // pageNo is read when the result arrives, not when it was requested. Page 1 replaces
            // every row and redraws the whole grid.
            if (pageNo == 1) {
                rankingAdapter?.setData(it.records)
                rankingAdapter?.notifyDataSetChanged()
            } else {
                // For example, with 10 rows shown and 10 more arriving, addData leaves 20, and the
                // insertion starts at 20 − 10 = 10.
                rankingAdapter?.addData(it.records)
                // The appended page's rows are reported as inserted at the end of the list.
                rankingAdapter?.notifyItemRangeInserted((rankingAdapter?.dataBean?.size?.minus(it.records.size)) ?: 0, it.records.size)
            }
        }
    }
    override fun initData() {
        super.initData()

        rankingAdapter = RankingAdapter(mContext)
        binding.recyclerView.layoutManager = GridLayoutManager(mContext,2,GridLayoutManager.VERTICAL,false)
        binding.recyclerView.adapter = rankingAdapter
        binding.hallOfFame.setOnClickListener { startActivity(Intent(mContext, HallOfFameActivity::class.java)) }
        rankingAdapter?.setOnItemClickListener(object :RankingAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int, dataBean: RecordsData?) {

                // The click stat and the behavior event are sent on every tap, before and apart
                // from the unlock callback.
                viewModel.contentAiAdClickStatAdd(dataBean?.id.toString(), "ranking")
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANKING_ITEM_CLICK.value,
                    "other",
                    "userClick",
                    "排行榜",
                    "排行榜点击",
                    "",
                    "",
                    "启动页",
                    "",
                )
                // The chat screen opens only from the callback given to unlock, with the record id
                // passed as a string. A null record gives the string "null", because a nullable
                // toString() returns it.
                V5UnlockManager.unlock(
                    requireActivity(),
                    V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
                    dataBean?.id,
                    dataBean?.id.toString(),
                    AdTrigger.AI_RANKING_FIRST_UNLOCK.value
                ) {
                    // context is null once the fragment is detached, so a callback that arrives
                    // late starts nothing.
                    this@RankingFragment.context?.let { context ->
                        val intent = Intent(context, MainChatActivity::class.java).apply {
                            putExtra("aiAdConfigId", dataBean?.id.toString())
                        }
                        context.startActivity(intent)
                    }
                }
            }

        })


        binding.refreshLayout.setOnRefreshListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HOME_REFRESH.value,
                "other",
                "userClick",
                "排行榜",
                "下拉刷新",
                "",
                "",
                "启动页",
                ""
            )
            pageNo = 1
            // Each request also carries the stored GENDER value, which defaults to 0 when none is
            // saved.
            viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0), "")
            // finishRefresh is called right after the request is issued, so the refresh indicator
            // stops before the new data reaches the observer.
            it.finishRefresh()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            pageNo ++
            showFeedback++
            viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0), "")
            // As with refresh, load-more is marked finished without waiting for the page to
            // arrive.
            it.finishLoadMore()
            // Ask for feedback once, on the fourth page load
            if (showFeedback == 4){
                (context as MainActivity).showFeedbackDialog()
            }
        }
        // This is the first request. pageNo still holds its starting value of 1, so the result
        // fills the list.
        viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0), "")
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANKING_SHOW.value,
            "other",
            "userInto",
            "排行榜",
            "排行榜展示",
            "",
            "",
            "启动页",
            ""
        )
    }
    /**
     * Each time the fragment turns visible again, it reloads from page 1.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            refresh()
        }
    }
    /**
     * Resets to page 1 so the observer replaces the list. Unlike pull-to-refresh, this sends no
     * behavior event.
     */
    fun refresh() {
        pageNo = 1
        viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0), "")
    }
}
