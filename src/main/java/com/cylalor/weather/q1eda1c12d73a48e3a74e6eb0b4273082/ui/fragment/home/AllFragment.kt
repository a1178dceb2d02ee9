/*
 * Shows a two-column grid of recommended role cards that loads page by page from HomeViewModel,
 * and sends card taps to chat, role detail, the tab at index 3 of the role page, or a harem-join
 * flow. initData builds the adapter and asks for page 1, and the recommendAllResult observer
 * replaces or appends rows depending on pageNo, which pull-to-refresh and refresh() reset to 1 and
 * load-more increments. The harem flow is asynchronous: addHarem stores currentPosition and asks
 * the ViewModel whether the role can join. The check, expand and join observers then read that
 * shared index to find the card again. homeAllAdapter is lateinit and only assigned in initData,
 * so initClick and every observer need initData to have run first.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.home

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
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.RoleListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentHomeAllBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SearchActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremGameListActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.RoleCenterActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.home.HomeAllAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.home.HomeViewModel

/**
 * Home tab fragment whose view binding and ViewModel types are fixed by the BaseFragment type
 * arguments.
 */
class AllFragment : BaseFragment<FragmentHomeAllBinding, HomeViewModel>() {

    /**
     * attachToParent is false, so the inflater uses container only for layout params and does not
     * add the view to it.
     */
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentHomeAllBinding {
        return FragmentHomeAllBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    /**
     * Assigned in initData. Touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var homeAllAdapter: HomeAllAdapter

    private val TAG = "AllFragment"

    // 分页参数
    private var pageNo = 1
    /**
     * pageNo is 1-based and is read when a result arrives, not when it was requested. A value of 1
     * makes the observer replace the list, and any higher value makes it append.
     */
    private val pageSize = 10

    /**
     * -1 means no card chosen yet. getOrNull(-1) returns null, so the harem observers skip their
     * item work until addHarem sets a real index.
     */
    private var currentPosition = -1

    private val adsViewModel by lazy { App.adsViewModel }

    override fun initObserver() {
        super.initObserver()

        // An empty records list changes nothing. For example, after two load-mores pageNo is 3, so
        // 10 new records are appended to the existing 20, giving 30 cards. With pageNo 1 the same
        // 10 records would replace the list and scroll back to the top.
        viewModel.recommendAllResult.observe(this) {
            LogUtil.d(TAG, "recommendAllResult: $it")
            if (it.records.isNotEmpty()) {
                if (pageNo == 1) {
                    homeAllAdapter.setData(it.records)
                    // 数据刷新后滚动到顶部
                    binding.recyclerView.scrollToPosition(0)
                } else {
                    homeAllAdapter.addData(it.records)
                }
                // Runs after both replace and append, so the whole grid is rebound. The exposure
                // event is only sent for a non-empty page.
                homeAllAdapter.notifyDataSetChanged()
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_HOME_EXPOSURE.value,
                    "other", "other", "精选页", "首页图片曝光", "",
                    "", "启动页", ""
                )
            }
        }

        // Uses currentPosition as it stands when the result arrives. Only that one cell is marked
        // inHarem and rebound, and then the game list opens. A null aiId is passed as 0.
        viewModel.haremJoinResult.observe(this) {
            ToastUtil.showMessage("加入后宫成功")
            val position = currentPosition
            val item = homeAllAdapter.dataBean.getOrNull(position)
            if (item != null) {
                item.inHarem = true
                homeAllAdapter.notifyItemChanged(position)
                HaremGameListActivity.start(requireContext(), item.aiId ?: 0, item.aiName, item.avatar)
            }
        }

        // Three outcomes. If the role is already joined, the local flag is set and the game list
        // opens. If room is needed, the expand unlock is shown first. Otherwise the join unlock is
        // shown straight away.
        viewModel.haremCheckJoinResult.observe(this) { data ->
            if (data.alreadyJoined) {
                ToastUtil.showMessage("已在后宫中")
                val item = homeAllAdapter.dataBean.getOrNull(currentPosition)
                if (item != null) {
                    item.inHarem = true
                    HaremGameListActivity.start(requireContext(), item.aiId ?: 0, item.aiName, item.avatar)
                }
            } else {
                if (data.needExpand) {
                    showAddPalaceDialog()
                } else {
                    homeAllAdapter.dataBean.getOrNull(currentPosition)?.let { showAddHaremDialog(it.aiId.toString()) }
                }
            }
        }

        // After the palace grows, the flow goes on to the join unlock for the same card, so one
        // tap can chain check, expand and join.
        viewModel.haremExpandResult.observe(this) {
            ToastUtil.showMessage("宫殿增加成功")
            homeAllAdapter.dataBean.getOrNull(currentPosition)?.let { showAddHaremDialog(it.aiId.toString()) }
        }
    }

    override fun initData() {
        super.initData()


        //设置布局管理器
        homeAllAdapter = HomeAllAdapter(mContext)
        // Two columns, vertical scrolling, not reversed.
        binding.recyclerView.layoutManager = GridLayoutManager(
            mContext,
            2,
            GridLayoutManager.VERTICAL,
            false
        )
        binding.recyclerView.adapter = homeAllAdapter
        // 初始化
        viewModel.recommendAll(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0))
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_All_SHOW.value,
            "other", "userInto", "精选页", BehaviorTrigger.AI_All_SHOW.desc,BehaviorTrigger.AI_All_SHOW.desc,
            "", "启动页", ""
        )
    }

    override fun initClick() {
        super.initClick()

        // All four callbacks log an AI_ALL_CARD_EVENT, each with its own action text and the
        // role's id and name.
        homeAllAdapter.setOnItemClickListener(object : HomeAllAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: RoleListData) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "全部页",
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    "点击卡片主体-${dataBean.aiId}-${dataBean.aiName}",
                    "启动页",
                    ""
                )
                // The ad-click stat uses the source "featured". The chat screen is opened only
                // inside the trailing lambda passed to V5UnlockManager.unlock.
                viewModel.contentAiAdClickStatAdd(dataBean.aiId.toString(), "featured")
                V5UnlockManager.unlock(
                    requireActivity(),
                    V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
                    dataBean.aiId,
                    dataBean.aiId.toString(),
                    AdTrigger.AI_ALL_FIRST_UNLOCK.value
                ) {
                    // 首页解锁成功
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_RANK_ADS_DIALOG_UNLOCK.value,
                        "other",
                        "other",
                        "精选解锁弹窗",
                        "解锁成功",
                        "",
                        "",
                        "首页",
                        ""
                    )
                    val activity = requireActivity()
                    activity.startActivity(
                        Intent(
                            activity,
                            MainChatActivity::class.java
                        )
                            .putExtra("aiAdConfigId", dataBean.aiId.toString())
                    )
                }

            }

            // Opens the role page on its default tab, with the role id passed as aiAdConfigId.
            override fun goInfo(view: View, position: Int, dataBean: RoleListData) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "全部页",
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    "点击头像进入详情页-${dataBean.aiId}-${dataBean.aiName}",
                    "启动页",
                    ""
                )
                val activity = requireActivity()
                activity.startActivity(
                    Intent(
                        activity,
                        RoleCenterActivity::class.java
                    )
                        .putExtra("aiAdConfigId", dataBean.aiId.toString())
                )
            }

            override fun addHarem(view: View, position: Int, dataBean: RoleListData) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "全部页",
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    "点击加入后宫-${dataBean.aiId}-${dataBean.aiName}",
                    "启动页",
                    ""
                )
                // Stored before the async check, so the check, expand and join observers can find
                // this card again.
                currentPosition = position
                // A card already flagged inHarem skips the server check and goes straight to the
                // game list.
                if (!dataBean.inHarem) {
                    viewModel.haremCheckJoin(dataBean.aiId.toString())
                } else {
                    ToastUtil.showMessage("已在后宫中")
                    HaremGameListActivity.start(requireContext(), dataBean.aiId ?: 0, dataBean.aiName, dataBean.avatar)
                }
            }

            // Same screen as goInfo, but with extra_tab_position 3 so the role page starts on that
            // tab.
            override fun friend(view: View, position: Int, dataBean: RoleListData) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "全部页",
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    "点击朋友圈-${dataBean.aiId}-${dataBean.aiName}",
                    "启动页",
                    ""
                )
                val activity = requireActivity()
                activity.startActivity(
                    Intent(
                        activity,
                        RoleCenterActivity::class.java
                    )
                        .putExtra("aiAdConfigId", dataBean.aiId.toString())
                        .putExtra("extra_tab_position", 3)
                )
            }
        })

        // 首页搜索入口
        binding.searchEntry.setOnClickListener {
            // Tells SearchActivity that the search started from the home entry.
            startActivity(Intent(mContext, SearchActivity::class.java).putExtra(SearchActivity.EXTRA_SOURCE, SearchActivity.SOURCE_HOME))
        }

        // 精选页刷新：下拉刷新重置第一页，上拉加载更多
        binding.refreshLayout.setOnRefreshListener {
            // Pull-to-refresh goes back to page 1, so the observer replaces the grid. The spinner
            // is closed as soon as the request is sent.
            pageNo = 1
            viewModel.recommendAll(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0))
            binding.refreshLayout.finishRefresh()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // pageNo is increased before the request, so from page 1 this asks for page 2 with
            // size 10. The observer then appends the records because pageNo is no longer 1.
            pageNo++
            viewModel.recommendAll(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0))
            binding.refreshLayout.finishLoadMore()
        }

    }

    /**
     * Public entry point that does the same as pull-to-refresh but without touching the refresh
     * layout. The observer replaces the list and scrolls back to the top.
     */
    fun refresh() {
        pageNo = 1
        viewModel.recommendAll(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0))
    }

    /**
     * 显示广告弹窗
     */
    private fun showAddHaremDialog(aiId: String) {
        // aiId.toIntOrNull() gives null for text that is not numeric, and the raw string is still
        // passed as the key. In the grant callback a blank resourceId falls back to aiId before
        // haremJoin, whose result the haremJoinResult observer handles.
        V5UnlockManager.unlock(
            requireActivity(),
            V5UnlockPoint.AI_V5_HAREM_ENTER_PALACE_UNLOCK,
            aiId.toIntOrNull(),
            aiId,
            AdTrigger.AI_ALL_ADD_HAREM_UNLOCK.value,
        ) { grant ->
            viewModel.haremJoin(
                aiId,
                grant.operationId,
                grant.resourceId.ifBlank { aiId }
            )
        }
    }

    /**
     * 显示广告弹窗
     */
    private fun showAddPalaceDialog() {
        // No role id is passed here. The unlock point's own code serves as the resource key, and
        // the grant's operationId and resourceId go to haremExpand, whose result is handled by the
        // haremExpandResult observer.
        V5UnlockManager.unlock(
            requireActivity(),
            V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK,
            null,
            V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code,
            AdTrigger.AI_ALL_ADD_PALACE_UNLOCK.value,
        ) { grant ->
            viewModel.haremExpand(
                grant.operationId,
                grant.resourceId
            )
        }
    }

}
