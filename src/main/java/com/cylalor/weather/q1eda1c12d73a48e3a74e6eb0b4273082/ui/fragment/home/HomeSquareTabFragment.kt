/*
 * Shows one tab of a home "square" screen: a two-column grid of popular characters, multi-person
 * scenes or plot stories, with a row of filter tags above it. The tab index passed to newInstance
 * decides which adapter the grid shows, which tag tree is loaded and which list request
 * requestTabList sends. Clicks, pull-to-refresh, load-more and tag changes update the shared page
 * and tag-filter fields and then call requestTabList, and the observers in initObserver push each
 * LiveData result back into the adapters. currentPosition links a harem button tap to the later
 * check, expand and join results. Because initClick attaches listeners through safe calls on the
 * adapters, it relies on initData having created them first.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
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
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.PlazaPopularityData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.PlazaTagOptionsTreeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.PlazaTagParentData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.BannerConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentHomeSquareTabBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.AnnouncementJumpManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.GroupChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.PlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.ThereChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.TwoChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremGameListActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.RoleCenterActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreatePlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreateSceneActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square.SquarePlotAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square.SquareRightLabelTreeAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square.SquareRoleAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square.SquareSceneAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square.SquareSceneRoleAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.SpacesItemDecoration
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.SelectRoleDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.SquareTagTreeBottomDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.square.SquareViewModel
import java.io.Serializable

/**
 * Binds FragmentHomeSquareTabBinding and gets a SquareViewModel through BaseFragment's
 * getViewBinding and getViewModelClass.
 */
class HomeSquareTabFragment : BaseFragment<FragmentHomeSquareTabBinding, SquareViewModel>() {


    /**
     * Read from the arguments in initData and holds one of the TAB_ constants. It chooses the grid
     * adapter, the tag tree type and the request that requestTabList sends.
     */
    private var tabPosition = 0

    /**
     * All three adapters are created and observed, but initData attaches only the one that matches
     * the tab to the grid.
     */
    private var squareRoleAdapter: SquareRoleAdapter? = null
    private var squareSceneAdapter: SquareSceneAdapter? = null
    private var squarePlotAdapter: SquarePlotAdapter? = null

    /**
     * Horizontal strip of parent tags. applyTagSelection sets its highlighted index, and tapping
     * an entry toggles that parent's filter.
     */
    private var rightLabelAdapter: SquareRightLabelTreeAdapter? = null

    /**
     * Latest tag tree from plazaTagOptionsTreeResult. While it is null or has no parents, the pull
     * button shows a toast instead of the dialog.
     */
    private var tagTree: PlazaTagOptionsTreeData? = null

    /**
     * One-based page. It is reset to 1 on resume, refresh and any tag change, and load-more
     * increments it. Observers read it when a result arrives to decide between replacing and
     * appending.
     */
    private var page: Int = 1
    /**
     * Page size sent with popularity and multi-scene requests; the story request takes no paging.
     */
    private var size: Int = 10

    /**
     * Cached intimacy list handed to each SelectRoleDialog. It is empty until the first
     * intimacyListResult, and later results also reach an open dialog through onRoleListUpdated.
     */
    private var roles: List<AIDetailsData> = mutableListOf()

    private var currentAiId: String? = null

    /**
     * Child tag ids used as the list filter. requestTabList sends null instead of an empty list,
     * so empty means no filter.
     */
    private var currentTagIds: List<Int> = emptyList()
    /**
     * Parent tag id currently highlighted. 0 means none, and tapping the same parent in the strip
     * again clears it.
     */
    private var selectedParentId: Int = 0
    /**
     * Children picked explicitly in the bottom dialog, passed back to it so they are preselected
     * when it reopens. A strip tap leaves this empty.
     */
    private var selectedChildIds: List<Int> = emptyList()

    companion object {
        private const val ARG_TAB = "tab"

        // Values used for the tab argument and compared with tabPosition.
        const val TAB_POPULARITY = 0
        const val TAB_MULTI_SCENE = 1
        const val TAB_PLOT_STORY = 2

        // Stores the tab in the fragment arguments, so the value comes back through arguments when
        // the fragment is recreated.
        fun newInstance(tab: Int): HomeSquareTabFragment {
            val fragment = HomeSquareTabFragment()
            val args = Bundle()
            args.putInt(ARG_TAB, tab)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentHomeSquareTabBinding {
        // attachToParent is false because the fragment's view is added to the container by the
        // framework.
        return FragmentHomeSquareTabBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<SquareViewModel> {
        return SquareViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Keeps the tree for the pull dialog and feeds its parents into the tag strip.
        viewModel.plazaTagOptionsTreeResult.observe(this) {
            LogUtil.d("plazaTagOptionsTreeResult", it.toString())

            tagTree = it

            rightLabelAdapter?.setData(it.parents)
            rightLabelAdapter?.notifyDataSetChanged()
        }
        // Refresh or a tag change gives page 1, so the result replaces the list; a load-more on
        // page 2 appends it with addData.
        viewModel.plazaPopularityResult.observe(this) {
            if (page == 1) {
                squareRoleAdapter?.setData(it)
            } else {
                squareRoleAdapter?.addData(it)
            }
            squareRoleAdapter?.notifyDataSetChanged()
        }
        // currentPosition was set by addHarem, and getOrNull returns null for -1 or a row that no
        // longer exists, so nothing happens then. Otherwise the row is marked joined, redrawn and
        // the harem list is opened.
        viewModel.haremJoinResult.observe(this) {
            ToastUtil.showMessage("加入后宫成功")
            val item = squareRoleAdapter?.dataBean?.getOrNull(currentPosition)
            if (item != null) {
                item.joinedHarem = true
                squareRoleAdapter?.notifyItemChanged(currentPosition)
                HaremGameListActivity.start(requireContext(), item.aiId, item.aiName, item.avatar)
            }
        }
        // Three outcomes: already joined is handled like a successful join; needExpand runs the
        // expansion unlock first; otherwise it goes straight to the join unlock for the row at
        // currentPosition.
        viewModel.haremCheckJoinResult.observe(this) {
            if (it.alreadyJoined == true) {
                ToastUtil.showMessage("已在后宫中")
                val item = squareRoleAdapter?.dataBean?.getOrNull(currentPosition)
                if (item != null) {
                    item.joinedHarem = true
                    squareRoleAdapter?.notifyItemChanged(currentPosition)
                    HaremGameListActivity.start(requireContext(), item.aiId, item.aiName, item.avatar)
                }
                return@observe
            }
            if (it.needExpand == true) {
                showAddPalaceDialog()
            } else {
                val item = squareRoleAdapter?.dataBean?.getOrNull(currentPosition)
                if (item != null) {
                    showAddHaremDialog(item.aiId.toString())
                }
            }
        }
        // After the palace is expanded, it continues with the join unlock for the same row.
        viewModel.haremExpandResult.observe(this) {
            ToastUtil.showMessage("宫殿增加成功")

            val item = squareRoleAdapter?.dataBean?.getOrNull(currentPosition)
            if (item != null) {
                showAddHaremDialog(item.aiId.toString())
            }
        }
        viewModel.multiSceneListResult.observe(this) {
            LogUtil.d("multiSceneListResult", it.toString())

            // Page 1 replaces the list and any later page is appended, as on the popularity tab.
            if (page == 1) {
                squareSceneAdapter?.setData(it.records)
            } else {
                squareSceneAdapter?.addData(it.records)
            }
            squareSceneAdapter?.notifyDataSetChanged()
        }
        // Always replaces the story list, whatever page holds.
        viewModel.storyListResult.observe(this) {
            LogUtil.d("storyListResult", it.toString())

            squarePlotAdapter?.setData(it)
            squarePlotAdapter?.notifyDataSetChanged()
        }
        // The banner is shown only for a non-empty list, and its click listener is set again on
        // each emission.
        viewModel.bannerListResult.observe(this) {
            LogUtil.d("bannerListResult", it.toString())

            if (it.isNotEmpty()) {
                binding.bannerView.visibility = View.VISIBLE
                binding.bannerView.setData(it)
                binding.bannerView.setOnBannerClickListener { banner ->
                    onBannerClick(banner)
                }
            } else {
                binding.bannerView.visibility = View.GONE
            }
        }
        viewModel.storyAnnouncementResult.observe(this) {
            LogUtil.d("storyAnnouncementResult", it.toString())

            // The listener is cleared when jumpType is null or empty, so an earlier announcement's
            // jump cannot fire. Otherwise the lambda captures this announcement.
            binding.tvMarquee.text = it.content
            if (it.jumpType.isNullOrEmpty()) {
                binding.tvMarquee.setOnClickListener(null)
            } else {
                binding.tvMarquee.setOnClickListener { _ ->
                    AnnouncementJumpManage.jump(requireActivity(), it.jumpType)
                }
            }
        }
        // If a custom scene was already created, it shows that scene and fetches its details;
        // otherwise it shows the create entry instead.
        viewModel.multiSceneCreatePermissionResult.observe(this) {
            LogUtil.d("multiSceneCreatePermissionResult", it.toString())

            if (it.created) {
                binding.createCustomScene.visibility = View.GONE
                binding.showCustomScene.visibility = View.VISIBLE

                viewModel.multiSceneMyCustom()
            } else {
                binding.createCustomScene.visibility = View.VISIBLE
                binding.showCustomScene.visibility = View.GONE
            }
        }
        viewModel.multiSceneMyCustomResult.observe(this) {
            LogUtil.d("multiSceneMyCustomResult", "observer fire, fragment=${this.hashCode()}, vm=${viewModel.hashCode()}, adapter=${squareSceneRoleAdapter?.hashCode()}, adapterAttached=${squareSceneRoleAdapter === binding.sceneRoleRecyclerView.adapter}, characterList=${it.characterList}")

            // A null characterList becomes an empty strip. The stored room id is what the
            // start-chat button sends.
            squareSceneRoleAdapter?.setData(it.characterList ?: emptyList())
            squareSceneRoleAdapter?.notifyDataSetChanged()

            customRoomId = it.roomId
            customSceneId = it.sceneId
        }
        // Caches the list for future dialogs and updates the one currently open, if any.
        viewModel.intimacyListResult.observe(this) {
            LogUtil.d("intimacyListResult", it.toString())
            roles = it
            currentSelectRoleDialog?.onRoleListUpdated(it)
        }
    }
    override fun initData() {
        super.initData()
        // A missing argument or bundle falls back to 0, the popularity tab.
        tabPosition = arguments?.getInt(ARG_TAB, 0) ?: 0

        squareRoleAdapter = SquareRoleAdapter(mContext)
        squareSceneAdapter = SquareSceneAdapter(mContext)
        squarePlotAdapter = SquarePlotAdapter(mContext)

        // Every tab uses the same two-column vertical grid; only the adapter differs.
        binding.recyclerView.layoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = when (tabPosition) {
            TAB_MULTI_SCENE -> squareSceneAdapter
            TAB_PLOT_STORY -> squarePlotAdapter
            else -> squareRoleAdapter
        }

        // The tag strip and the scene-role strip are set up on every tab, even where their
        // sections are hidden.
        rightLabelAdapter = SquareRightLabelTreeAdapter(mContext)
        binding.rightLabelRecyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        binding.rightLabelRecyclerView.adapter = rightLabelAdapter

        squareSceneRoleAdapter = SquareSceneRoleAdapter(mContext)
        binding.sceneRoleRecyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        binding.sceneRoleRecyclerView.adapter = squareSceneRoleAdapter
        // Converts dp to pixels for the item spacing. 0dp stays 0, and 8dp at density 2.0 becomes
        // 16px.
        val space0 = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f, mContext.resources.displayMetrics
        ).toInt()
        val space8 = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f, mContext.resources.displayMetrics
        ).toInt()
        binding.sceneRoleRecyclerView.addItemDecoration(
            SpacesItemDecoration(space0, space8)
        )

        // Banners are requested only on the popularity tab; on other tabs bannerView keeps its
        // layout visibility.
        if (tabPosition == TAB_POPULARITY) {
            viewModel.bannerList("popularity")
        }

        binding.customScene.visibility = if (tabPosition == TAB_MULTI_SCENE) View.VISIBLE else View.GONE

        binding.tvMarquee.visibility = if (tabPosition == TAB_PLOT_STORY) View.VISIBLE else View.GONE
        // A TextView with marquee ellipsizing scrolls only while selected, so the marquee is
        // selected even though it is visible only on the story tab.
        binding.tvMarquee.isSelected = true
        if (tabPosition == TAB_PLOT_STORY) {
            viewModel.storyAnnouncement()
        }

        binding.sceneTip.visibility = View.GONE
        binding.createScene.text = "重新创建"

        // Loads the tag tree for this tab's type and the role list used by the scene dialogs.
        viewModel.plazaTagOptionsTree(tabType())
        viewModel.intimacyList("", null)

        // Records a page-view event through the view model.
        viewModel.behaviorAdd(BehaviorTrigger.AI_SQUARE_EVENT.value,"other","userInto","广场页面", BehaviorTrigger.AI_SQUARE_EVENT.desc,BehaviorTrigger.AI_SQUARE_EVENT.desc,"广场页面展示","首页","")

        FontManager.applyFont(binding.createCustomSceneTip)
        FontManager.applyFont(binding.sceneTip)
    }



    override fun initClick() {
        super.initClick()

        // Opens the tag dialog preloaded with the current parent and explicit children.
        binding.pull.setOnClickListener {
            val parents = tagTree?.parents
            if (parents.isNullOrEmpty()) {
                ToastUtil.showMessage("暂无标签数据")
                return@setOnClickListener
            }

            val dialog = SquareTagTreeBottomDialog(
                requireContext(),
                parents,
                selectedParentId,
                selectedChildIds
            )
            // Clearing resets to no parent and no filter, with page back to 1 inside
            // applyTagSelection, then reloads.
            dialog.setOnClearClick {
                applyTagSelection(0, emptyList())
                requestTabList()
            }
            // A confirm without a parent or children is ignored. Otherwise the chosen children
            // become both the filter and the explicit selection shown on reopen.
            dialog.setOnConfirmClick { data, childIds ->
                if (data == null || childIds.isEmpty()) return@setOnConfirmClick
                applyTagSelection(data.id, childIds, childIds)
                requestTabList()
            }
            dialog.show()
        }
        squareRoleAdapter?.setOnItemClickListener(object : SquareRoleAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View,
                position: Int,
                dataBean: PlazaPopularityData
            ) {
                // Records the click statistic, then passes the chat-opening lambda to
                // V5UnlockManager.unlock for this character. The aiId is sent as a string extra.
                currentAiId = dataBean.aiId.toString()
                viewModel.contentAiAdClickStatAdd(dataBean.aiId.toString(), "featured")
                V5UnlockManager.unlock(
                    activity = requireActivity(),
                    point = V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
                    aiId = dataBean.aiId,
                    resourceId = dataBean.aiId.toString(),
                    adTrigger = AdTrigger.AI_ALL_FIRST_UNLOCK.value,
                ) {
                    requireActivity().openActivity(
                        MainChatActivity::class.java,
                        "aiAdConfigId" to "${dataBean.aiId}"
                    )
                }
            }

            // Stores the row so the harem observers can find it again. Only a row not yet joined
            // triggers the server check.
            override fun addHarem(view: View, position: Int, dataBean: PlazaPopularityData) {
                currentPosition = position
                if (dataBean.joinedHarem != true) {
                    viewModel.haremCheckJoin(dataBean.aiId.toString())
                } else {
                    ToastUtil.showMessage("已在后宫中")
                    HaremGameListActivity.start(requireContext(), dataBean.aiId, dataBean.aiName, dataBean.avatar)
                }
            }

            // Goes through the same unlock point as a chat tap, then opens the character center
            // with an extra_tab_position extra.
            override fun friend(view: View, position: Int, dataBean: PlazaPopularityData) {
                V5UnlockManager.unlock(
                    activity = requireActivity(),
                    point = V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
                    aiId = dataBean.aiId,
                    resourceId = dataBean.aiId.toString(),
                    adTrigger = AdTrigger.AI_ALL_FIRST_UNLOCK.value,
                ) {
                    requireActivity().openActivity(
                        RoleCenterActivity::class.java,
                        "aiAdConfigId" to "${dataBean.aiId}",
                        "extra_tab_position" to 3,
                    )
                }
            }

        })
        squareSceneAdapter?.setOnItemClickListener(object : SquareSceneAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View,
                position: Int,
                dataBean: MultiSceneData
            ) {
                // The last character of sceneType picks the dialog mode: an ending of "2" gives
                // mode 0 and "3" gives mode 1. Any other ending, or null, opens no dialog. The
                // dialog's refresh callback requests the intimacy list again.
                var selectRoleDialog: SelectRoleDialog? = null
                if (dataBean.sceneType?.takeLast(1) == "2") {
                    selectRoleDialog = SelectRoleDialog(requireActivity(), dataBean, roles, 0) {
                        viewModel.intimacyList("", null)
                    }
                } else if (dataBean.sceneType?.takeLast(1) == "3") {
                    selectRoleDialog = SelectRoleDialog(requireActivity(), dataBean, roles, 1) {
                        viewModel.intimacyList("", null)
                    }
                }

                selectRoleDialog?.setTipListener(object : SelectRoleDialog.TipListener {
                    override fun showNativeAdView(nativeAdView: FrameLayout?) {
                        // The !! throws if the dialog passes a null container.
                        AdShowManager.showNativeAd(
                            requireActivity(),
                            nativeAdView!!,
                            object : NativeAdStateDelegate(
                                adsViewModel,
                                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                            ) {
                            },
                            App.isVIP()
                        )

                    }

                    override fun role(dataBean: AIDetailsData?, position: Int) {

                    }

                    // VIP users skip the ad, and the dialog's lookAds runs at once. Others get a
                    // reward ad with a fresh id, whose callback forwards to the same method. The
                    // cast throws if the host activity is not a BaseActivity.
                    override fun lookAds(dataBean: AIDetailsData?, position: Int) {
                        if (App.isVIP()) {
                            selectRoleDialog?.lookAds(dataBean, position)
                            return
                        }

                        val adId =
                            AdIdGenerator.generateIdForAdGroupId()

                        AdShowManager.showRewardAd(
                            requireActivity(),
                            object :
                                RewardAdStateDelegate(
                                    adsViewModel,
                                    AdTrigger.AI_SCENE_PEOPLE_UNLOCK.value,
                                    adId,
                                    false,
                                    0,
                                    loadingDialog = (activity as BaseActivity<*, *>).loadingDialog,
                                    callback = {
                                        selectRoleDialog?.lookAds(dataBean, position)
                                    }) {},
                            false,
                        )
                    }

                    // resourceId is sent only for a positive scene id; for example, an id of 0 or
                    // null sends null. The chat screen is then picked by the same sceneType suffix
                    // as the dialog mode.
                    override fun sure(dataBean: MultiSceneData) {
                        V5UnlockManager.unlock(
                            activity = requireActivity(),
                            point = V5UnlockPoint.AI_V5_MULTI_SCENE_ENTER,
                            resourceId = dataBean.id?.takeIf { it > 0 }?.toString(),
                            adTrigger = AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value,
                        ) {
                            if (dataBean.sceneType?.takeLast(1) == "2") {
                                requireActivity().openActivity(
                                    TwoChatActivity::class.java,
                                    "SceneData" to dataBean
                                )
                            } else if (dataBean.sceneType?.takeLast(1) == "3") {
                                requireActivity().openActivity(
                                    ThereChatActivity::class.java,
                                    "SceneData" to dataBean
                                )
                            }
                        }
                    }

                    // Closing the dialog requests an interstitial, with App.isVIP() passed along.
                    override fun close() {
                        AdShowManager.showIntersAd(
                            requireActivity(),
                            object :
                                IntersAdStateDelegate(
                                    adsViewModel,
                                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                                    startTimer = true
                                ) {},
                            App.isVIP()
                        )
                    }
                })

                // The dismiss listener clears the reference only if it still points to this
                // dialog, so closing an older dialog cannot drop a newer one that opened
                // meanwhile.
                if (selectRoleDialog != null) {
                    currentSelectRoleDialog = selectRoleDialog
                    selectRoleDialog.setOnDismissListener {
                        if (currentSelectRoleDialog === selectRoleDialog) {
                            currentSelectRoleDialog = null
                        }
                    }
                    selectRoleDialog.show()
                }
            }
        })
        squarePlotAdapter?.setOnItemClickListener(object : SquarePlotAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: StoryListData) {
                // A non-zero roomId means a room already exists for the story, so it opens the
                // chat; otherwise it opens the creation screen with the story id.
                if (dataBean.roomId != 0) {
                    requireActivity().openActivity(
                        PlotChatActivity::class.java,
                        "roomId" to "${dataBean.roomId}"
                    )
                } else {
                    requireActivity().openActivity(
                        CreatePlotChatActivity::class.java,
                        "storyId" to "${dataBean.storyId}"
                    )
                }
            }
        })
        rightLabelAdapter?.setOnItemClickListener(object : SquareRightLabelTreeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: PlazaTagParentData) {
                // Tapping the highlighted parent clears the filter; tapping another selects all of
                // its children as the filter.
                page = 1
                if (dataBean.id == selectedParentId) {
                    applyTagSelection(0, emptyList())
                } else {
                    applyTagSelection(dataBean.id, dataBean.children.map { it.id })
                }
                requestTabList()
            }

        })


        // finishRefresh is called as soon as the request is sent, not when its result arrives.
        binding.refreshLayout.setOnRefreshListener {
            page = 1
            requestTabList()
            binding.refreshLayout.finishRefresh()
        }

        // Load-more also ends its indicator right away. The story tab's request does not use page.
        binding.refreshLayout.setOnLoadMoreListener {
            page++
            requestTabList()
            binding.refreshLayout.finishLoadMore()
        }

        // Unlike createScene, this entry also records a click event before opening the editor.
        binding.createCustomScene.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_SQUARE_EVENT.value,"other","userClick","广场页面", BehaviorTrigger.AI_SQUARE_EVENT.desc,BehaviorTrigger.AI_SQUARE_EVENT.desc,"点击创建自定义场景","首页","")

            requireActivity().openActivity(CreateSceneActivity::class.java)
        }

        binding.createScene.setOnClickListener {
            requireActivity().openActivity(CreateSceneActivity::class.java)
        }

        // Sends customRoomId as a string, which is "0" until multiSceneMyCustomResult has arrived.
        binding.sceneStartChat.setOnClickListener {
            requireActivity().openActivity(
                GroupChatActivity::class.java,
                "roomId" to "$customRoomId"
            )
        }
    }

    // Starts the activity, putting each pair into the intent according to the type of its value
    private fun Context.openActivity(cls: Class<*>, vararg pairs: Pair<String, Any?>) {
        val intent = Intent(this, cls)
        for ((key, value) in pairs) {
            // String and the boxed numbers are also Serializable, so the earlier branches make
            // them use their typed putExtra overloads. Null and values of any unlisted type are
            // silently left out.
            when (value) {
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
            }
        }
        this.startActivity(intent)
    }

    /**
     * Row index of the last harem tap, read by the harem observers; -1 until the first tap.
     */
    private var currentPosition: Int = -1

    /**
     * Every selection change restarts at page 1. For example, with parent id 5 at index 2 of the
     * tree, the strip highlights index 2; clearing with 0 or an unknown id gives -1, so nothing is
     * highlighted. Only a non-zero parent is reported as a tag click.
     */
    private fun applyTagSelection(parentId: Int, childIds: List<Int>, explicitChildIds: List<Int> = emptyList()) {
        page = 1
        selectedParentId = parentId
        currentTagIds = childIds
        selectedChildIds = explicitChildIds
        if (parentId != 0) {
            viewModel.tagReportClick(parentId.toString())
        }
        val selectedParentIndex = tagTree?.parents?.indexOfFirst { it.id == parentId } ?: -1
        rightLabelAdapter?.setSelectedPosition(selectedParentIndex)
        rightLabelAdapter?.notifyDataSetChanged()
    }

    private fun requestTabList() {
        // An empty filter becomes null so the request carries no tag filter.
        val tagIds = currentTagIds.takeIf { it.isNotEmpty() }
        when (tabPosition) {
            TAB_POPULARITY -> viewModel.plazaPopularity(tagIds, page, size)
            TAB_MULTI_SCENE -> viewModel.multiSceneList(tagIds, page, size)
            TAB_PLOT_STORY -> viewModel.storyList(tagIds)
        }
    }

    /**
     * Maps the tab to the type string sent with the tag tree request; any unknown tab gets
     * "popularity".
     */
    private fun tabType(): String {
        return when (tabPosition) {
            TAB_MULTI_SCENE -> "multi_scene"
            TAB_PLOT_STORY -> "story"
            else -> "popularity"
        }
    }

    private fun onBannerClick(banner: BannerConfigData) {
        val jumpUrl = banner.jumpUrl
        // A banner without a jump URL does nothing.
        if (jumpUrl.isNullOrEmpty()) return

        // Only "external" banners whose URL contains "http", which also matches https, go to an
        // outside app; a failure to start it shows a toast. All other banners are routed through
        // AnnouncementJumpManage with the URL.
        if (banner.jumpType == "external" && jumpUrl.contains("http")) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl)))
            } catch (e: Exception) {
                ToastUtil.showMessage("未安装浏览器或不支持该操作")
            }
            return
        }

        AnnouncementJumpManage.jump(requireActivity(), jumpUrl)
    }

    /**
     * aiId becomes null when it is not numeric. On a granted unlock it joins with the grant's
     * operation id, and a blank granted resourceId falls back to aiId. The result comes back
     * through haremJoinResult.
     */
    private fun showAddHaremDialog(aiId: String) {
        V5UnlockManager.unlock(
            activity = requireActivity(),
            point = V5UnlockPoint.AI_V5_HAREM_ENTER_PALACE_UNLOCK,
            aiId = aiId.toIntOrNull(),
            resourceId = aiId,
            adTrigger = AdTrigger.AI_SQUARE_ADD_HAREM_UNLOCK.value
        ) { unlockGranted ->
            viewModel.haremJoin(
                aiId,
                unlockGranted.operationId,
                unlockGranted.resourceId.ifBlank { aiId }
            )
        }
    }
    /**
     * Uses the unlock point's own code as the resource id. Its result, haremExpandResult,
     * continues into showAddHaremDialog for the same row.
     */
    private fun showAddPalaceDialog() {
        V5UnlockManager.unlock(
            activity = requireActivity(),
            point = V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK,
            aiId = null,
            resourceId = V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code,
            adTrigger = AdTrigger.AI_ALL_ADD_PALACE_UNLOCK.value
        ) { unlockGranted ->
            viewModel.haremExpand(
                unlockGranted.operationId,
                unlockGranted.resourceId
            )
        }
    }

    /**
     * Filled by multiSceneMyCustomResult; 0 until it arrives.
     */
    private var customRoomId: Int = 0
    private var customSceneId: Int = 0

    private var squareSceneRoleAdapter: SquareSceneRoleAdapter? = null
    /**
     * Dialog that should receive role list updates; set when a scene dialog opens and cleared on
     * its dismiss.
     */
    private var currentSelectRoleDialog: SelectRoleDialog? = null
    /**
     * Taken from App on first use and handed to every ad state delegate in this fragment.
     */
    val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }


    /**
     * Each resume starts again at page 1 and reloads the current tab, so changes made on other
     * screens show up. The custom scene is fetched here for the multi-scene tab, and the
     * permission observer fetches it again when a scene exists.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        if (tabPosition == TAB_MULTI_SCENE) {
            viewModel.multiSceneMyCustom()
        }
        requestTabList()
        viewModel.multiSceneCreatePermission()
    }

    /**
     * Show and hide transactions do not resume the fragment, so the create permission is rechecked
     * here when it becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            viewModel.multiSceneCreatePermission()
        }
    }
}
