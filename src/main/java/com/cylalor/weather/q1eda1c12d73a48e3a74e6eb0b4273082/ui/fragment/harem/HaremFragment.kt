/*
 * Runs a screen that lists palace slots and offers four actions: adding a role, expanding the
 * palace, a timed event entry and two plain navigations. Each request goes to HaremViewModel, and
 * its answer comes back through an observer registered in initObserver. The event entry is a chain
 * of steps: a status request, then a state check in FubenManager, then config, an unlock query and
 * storyEnter. It ends in PlotChatActivity or HaremDungeonActivity. The pending flags lock out
 * repeat taps, and they let the shared observers act only on answers this screen asked for.
 * haremSlots caches the latest slot list for the dungeon extras.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.harem

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FubenManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FubenState
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.RemoteFontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.Slots
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentHaremBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremDungeonActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.SleepActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.PlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremGroupPhotoSelectActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.harem.PalaceAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.V5UnlockFlow
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.harem.AddRoleToHaremDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.harem.FubenDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.harem.HaremViewModel

import java.util.UUID

class HaremFragment : BaseFragment<FragmentHaremBinding, HaremViewModel>() {

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentHaremBinding {
        // Passing false leaves attaching the root view to the fragment machinery; the container
        // only supplies layout params.
        return FragmentHaremBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HaremViewModel> {
        return HaremViewModel::class.java
    }

    private lateinit var palaceAdapter: PalaceAdapter
    /**
     * Built on first use, so the host activity must be a BaseActivity by the time an unlock is
     * started.
     */
    private val unlockFlow: V5UnlockFlow by lazy {
        V5UnlockFlow(activity as BaseActivity<*, *>, viewModel, this)
    }
    /**
     * initData already requests the overview, so the first resume skips it and only later resumes
     * refresh.
     */
    private var skipFirstResume = true
    /**
     * True from requestAddRoleList until the list arrives, an error is observed, or the loading
     * dialog is cancelled; blocks repeat taps and makes intimacyListResult ignored otherwise.
     */
    private var pendingAddRoleEntry = false
    /**
     * Set by the event entry tap; cleared by the first status result or status error.
     */
    private var pendingFubenEntry = false
    /**
     * Spans the config fetch, unlock query and storyEnter steps; every exit from that chain clears
     * it and hides the loading dialog.
     */
    private var pendingFubenQuery = false
    /**
     * Story id as a string from the latest queryFubenUnlock, reused by hasSelectedRoles and
     * storyEnter.
     */
    private var pendingFubenStoryId = ""
    /**
     * Read by openDungeonActivity; while no overview has arrived it is empty and the activity gets
     * empty lists.
     */
    private var haremSlots: List<Slots> = ArrayList()

    override fun initObserver() {
        super.initObserver()
        // An expansion answer carries the full slot list, so it replaces both the cache and the
        // adapter data.
        viewModel.haremExpandResult.observe(this, Observer { data ->
            haremSlots = data.slots
            palaceAdapter.setData(data.slots)
            ToastUtil.showMessage("宫殿扩建成功")
        })
        viewModel.haremOverviewResult.observe(this, Observer { data ->
            LogUtil.d("HaremFragment","haremOverviewResult: $data")
            haremSlots = data.slots
            palaceAdapter.setData(data.slots)
        })
        viewModel.haremDungeonStatusResult.observe(this, Observer { data ->
            if (!pendingFubenEntry) return@Observer
            pendingFubenEntry = false
            // The status is stored before handleFubenEntry, because that method reads the state
            // back from FubenManager.
            FubenManager.updateStatus(mContext, data!!)
            handleFubenEntry()
        })
        viewModel.haremDungeonStatusError.observe(this, Observer {
            if (!pendingFubenEntry) return@Observer
            pendingFubenEntry = false
            ToastUtil.showMessage("获取限时副本状态失败，请稍后重试")
        })
        viewModel.haremDungeonConfigResult.observe(this, Observer { data ->
            FubenManager.updateConfig(data)
            if (!pendingFubenQuery) return@Observer
            val storyId = data?.storyId ?: 0L
            // A storyId of 42 calls queryFubenUnlock("42"); a null or 0 storyId skips unlocking
            // and opens the dungeon activity directly.
            if (storyId > 0L) {
                queryFubenUnlock(storyId.toString())
            } else {
                pendingFubenQuery = false
                hidePageLoading()
                openDungeonActivity()
            }
        })
        // A failed config fetch still lets the user in, through the dungeon activity.
        viewModel.haremDungeonConfigError.observe(this, Observer {
            if (!pendingFubenQuery) return@Observer
            pendingFubenQuery = false
            hidePageLoading()
            openDungeonActivity()
        })
        viewModel.unlockQueryResult.observe(this, Observer { event ->
            if (!pendingFubenQuery) return@Observer
            // unlockQueryResult is shared with other unlock points, so answers for other business
            // codes are ignored.
            if (event.businessCode != V5UnlockPoint.HAREM_DUNGEON_UNLOCK.code) return@Observer
            val unlocked = event.data?.unlocked == true
            if (unlocked) {
                // Unlocked, but no roles are selected for this story, so the dungeon activity
                // opens instead of entering the story.
                if (!FubenManager.hasSelectedRoles(mContext, pendingFubenStoryId)) {
                    pendingFubenQuery = false
                    hidePageLoading()
                    openDungeonActivity()
                } else {
                    // pendingFubenQuery stays true here so that the storyEnter observers pass
                    // their guard.
                    viewModel.storyEnter(pendingFubenStoryId)
                }
            } else {
                pendingFubenQuery = false
                hidePageLoading()
                openDungeonActivity()
            }
        })
        viewModel.storyEnterResult.observe(this, Observer { data ->
            if (!pendingFubenQuery) return@Observer
            pendingFubenQuery = false
            hidePageLoading()
            // A positive roomId opens the chat room, passing the id as a string extra; 0 or a
            // negative id falls back to the dungeon activity.
            if (data.roomId > 0) {
                requireActivity().startActivity(
                    Intent(requireActivity(), PlotChatActivity::class.java)
                        .putExtra("roomId", data.roomId.toString())
                )
            } else {
                openDungeonActivity()
            }
        })
        viewModel.storyEnterError.observe(this, Observer {
            if (!pendingFubenQuery) return@Observer
            pendingFubenQuery = false
            hidePageLoading()
            openDungeonActivity()
        })
        // A generic API failure releases the add-role lock and ends a pending event query;
        // pendingFubenEntry is left to the status observers.
        viewModel.apiException.observe(this, Observer {
            releaseAddRoleEntry()
            if (pendingFubenQuery) {
                pendingFubenQuery = false
                hidePageLoading()
                openDungeonActivity()
            }
        })
        // errorState only releases the add-role lock.
        viewModel.errorState.observe(this, Observer {
            releaseAddRoleEntry()
        })
        
        viewModel.intimacyListResult.observe(this, Observer { data ->
            if (!pendingAddRoleEntry) return@Observer
            // The lock and the loading dialog are released before the sheet is shown.
            releaseAddRoleEntry()
            LogUtil.d("HaremFragment","intimacyListResult: $data")
            val addRoleBottomSheetDialog = AddRoleToHaremDialog(mContext, data!!)
            addRoleBottomSheetDialog.setTipListener(object : AddRoleToHaremDialog.TipListener{
                // A tap on a role records the pick and moves on to the unlock and join step for
                // that role's id.
                override fun onItemClick(view: View, position: Int, dataBean: AIDetailsData?) {
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_HAREM_EVENT.value,
                        "other",
                        "userClick",
                        "后宫页",
                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                        BehaviorTrigger.AI_HAREM_EVENT.desc,
                        "入宫-选中角色-${dataBean?.id}-${dataBean?.aiName}",
                        "启动页",
                        ""
                    )
                    showAddRoleDialog(dataBean?.id.toString(),addRoleBottomSheetDialog)
                }
            })
            addRoleBottomSheetDialog.show()
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HAREM_EVENT.value,
                "other",
                "userInto",
                "后宫页",
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                "入宫-选角展示",
                "启动页",
                ""
            )
        })
        
        // After a join, the overview is requested again, so the adapter shows the new occupant
        // when haremOverviewResult fires.
        viewModel.haremJoinResult.observe(this, Observer { data ->
            LogUtil.d("HaremFragment","haremJoinResult: $data")
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HAREM_EVENT.value,
                "other",
                "other",
                "后宫页",
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                "入宫-解锁成功",
                "启动页",
                ""
            )
            viewModel.haremOverview()
            ToastUtil.showMessage("加入后宫成功")
        })
    }

    override fun onResume() {
        super.onResume()
        if (skipFirstResume) {
            skipFirstResume = false
            return
        }
        viewModel.haremOverview()
    }

    /**
     * Show and hide transactions do not call onResume, so becoming visible again triggers its own
     * refresh.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            viewModel.haremOverview()
        }
    }

    override fun initData() {
        super.initData()
        applyStatusBarInsetToTitle()
        // With a 1080 px wide screen, 1080 × 0.62 = 669.6, which truncates to 669 px.
        val imgW = (resources.displayMetrics.widthPixels * TITLE_WIDTH_RATIO).toInt()
        binding.ivTitleAnim.run {
            layoutParams.width = imgW
            // Assigning layoutParams back to the view requests a layout, so the new width takes
            // effect.
            layoutParams = layoutParams
            setFadeFromBottom(true)
        }
        GlideUtil.loadGif(mContext, R.drawable.harem_title_img_anim, binding.ivTitleAnim)
        GlideUtil.loadGif(mContext, R.drawable.fuben, binding.ivFubenAnim)
        setupPalaceList()
        viewModel.haremOverview()
        // Dot visibility comes from the saved flag before any tap.
        updateFubenDot()
        // Prefetching the config lets a later ONGOING tap use the cached storyId without a second
        // fetch.
        viewModel.haremDungeonConfig()
        viewModel.aiScriptList()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_HAREM_EVENT.value,
            "other",
            "userInto",
            "后宫页",
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            "后宫页面展示|event=page_view|source=后宫页",
            "启动页",
            ""
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RemoteFontManager.applyFont(binding.title, "source_han_serif_cn_heavy.otf")
    }

    private fun applyStatusBarInsetToTitle() {
        // Top padding is the status bar inset plus 20 dp in pixels. For example, a 72 px inset at
        // density 3 gives 72 + 60 = 132 px.
        ViewCompat.setOnApplyWindowInsetsListener(binding.title) { v, insets ->
            val statusBarHeight =
                insets.getInsets(WindowInsetsCompat.Type.statusBars()).top +
                (TITLE_TOP_GAP_DP * resources.displayMetrics.density).toInt()
            // Padding is set only when it changes, which avoids a relayout on every inset
            // dispatch; the insets are returned unconsumed.
            if (v.paddingTop != statusBarHeight) {
                v.setPadding(v.paddingLeft, statusBarHeight, v.paddingRight, v.paddingBottom)
            }
            insets
        }
        // Asks for a new inset pass so the listener runs even if insets were dispatched before it
        // was set.
        ViewCompat.requestApplyInsets(binding.title)
    }

    override fun initClick() {
        super.initClick()
        binding.addPalace.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HAREM_EVENT.value,
                "other",
                "userClick",
                "后宫页",
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                "点击扩建按钮",
                "启动页",
                ""
            )
            showAddPalaceDialog()
        }
        binding.addRole.setOnClickListener {
            requestAddRoleList("点击入宫按钮")
        }
        binding.ivFuben.setOnClickListener {
            // Taps are ignored while any step of the event chain is still waiting.
            if (pendingFubenEntry || pendingFubenQuery) return@setOnClickListener
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HAREM_EVENT.value,
                "other",
                "userClick",
                "后宫页",
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                "点击限时副本入口|event=entry_click|target=limited_dungeon",
                "启动页",
                ""
            )
            // The dot is hidden and saved as clicked before the status request, so it stays hidden
            // whatever the answer.
            markFubenDotClicked()
            pendingFubenEntry = true
            viewModel.haremDungeonStatus()
        }
        binding.sleep.setOnClickListener { startActivity(Intent(requireContext(), SleepActivity::class.java)) }
        binding.garden.setOnClickListener{
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HAREM_EVENT.value,
                "other",
                "userClick",
                "后宫页",
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                "点击御园合影入口|event=entry_click|target=group_photo",
                "启动页",
                ""
            )
            requireActivity().startActivity(Intent(requireActivity(),HaremGroupPhotoSelectActivity::class.java))
        }
    }

    private fun trackEnterPalace(name: String) {
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_HAREM_EVENT.value,
            "other",
            "userClick",
            "后宫页",
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            "$name|event=enter_palace|target=enter_palace",
            "启动页",
            ""
        )
    }

    private fun updateFubenDot() {
        // The dot stays visible until the first tap saves the flag under this key.
        val clicked = SpUtil.getBoolean(mContext, "fuben_dot_clicked", false)
        binding.ivFubenDot.visibility = if (clicked) View.GONE else View.VISIBLE
    }

    private fun markFubenDotClicked() {
        SpUtil.putBoolean(mContext, "fuben_dot_clicked", true)
        binding.ivFubenDot.visibility = View.GONE
    }

    private fun handleFubenEntry() {
        // NOT_STARTED shows the tip dialog, ONGOING starts the query chain, and ENDED only shows a
        // toast.
        when (FubenManager.state(mContext)) {
            FubenState.NOT_STARTED -> showFubenTipDialog()
            FubenState.ONGOING -> startFubenQuery()
            FubenState.ENDED -> ToastUtil.showMessage("活动已结束，敬请期待下轮开启")
        }
    }

    private fun startFubenQuery() {
        // A cached storyId above 0 goes straight to the unlock query. Otherwise the config is
        // fetched and the chain resumes in haremDungeonConfigResult.
        val config = FubenManager.config()
        val storyId = config?.storyId ?: 0L
        if (storyId > 0L) {
            queryFubenUnlock(storyId.toString())
            return
        }
        pendingFubenQuery = true
        showPageLoading()
        viewModel.haremDungeonConfig()
    }

    private fun queryFubenUnlock(resourceId: String) {
        pendingFubenQuery = true
        pendingFubenStoryId = resourceId
        showPageLoading()
        // Each query uses a fresh random UUID as its first argument; the answer arrives through
        // unlockQueryResult.
        viewModel.unlockQuery(
            UUID.randomUUID().toString(),
            V5UnlockPoint.HAREM_DUNGEON_UNLOCK.code,
            null,
            resourceId
        )
    }

    private fun openDungeonActivity() {
        // Only occupied slots with a nonzero aiId are passed. Slots [occupied aiId 5, empty,
        // occupied aiId 0] give ids [5]. The four lists share order and length, and null names or
        // avatars become "".
        val activeSlots = haremSlots.filter { it.occupied && (it.aiId != 0) }
        requireActivity().startActivity(
            Intent(requireContext(), HaremDungeonActivity::class.java).apply {
                putIntegerArrayListExtra("extra_ha_ai_ids", ArrayList(activeSlots.map { it.aiId }))
                putStringArrayListExtra("extra_ha_ai_names", ArrayList(activeSlots.map { it.aiName ?: "" }))
                putStringArrayListExtra("extra_ha_ai_avatars", ArrayList(activeSlots.map { it.avatar ?: "" }))
                putIntegerArrayListExtra("extra_ha_ai_intimacy", ArrayList(activeSlots.map { it.intimacyValue }))
            }
        )
    }

    private fun showPageLoading() {
        (activity as? BaseActivity<*, *>)?.loadingDialog?.show()
    }

    private fun hidePageLoading() {
        (activity as? BaseActivity<*, *>)?.loadingDialog?.run {
            // The cancel listener set by requestAddRoleList is cleared, so later uses of the
            // shared dialog do not call releaseAddRoleEntry.
            setCancelClickListener(null)
            dismiss()
        }
    }

    private fun releaseAddRoleEntry() {
        // Returns early when no add-role request is pending, so calling it from several error
        // paths is harmless.
        if (!pendingAddRoleEntry) return
        pendingAddRoleEntry = false
        hidePageLoading()
    }

    private fun showFubenTipDialog() {
        val config = FubenManager.config()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_HAREM_EVENT.value,
            "other",
            "userInto",
            "后宫页",
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            "限时副本未开启弹窗展示|event=fuben_popup_show|target=limited_dungeon",
            "启动页",
            ""
        )
        // The dialog text comes from FubenManager, and the image URL is null when no config is
        // cached.
        FubenDialog(
            requireContext(),
            FubenManager.notEnabledText(),
            config?.popupImageUrl
        ).show()
    }
    
    private fun setupPalaceList() {
        palaceAdapter = PalaceAdapter(mContext)
        binding.rvPalaces.run {
            layoutManager = LinearLayoutManager(mContext)
            adapter = palaceAdapter
        }
        // Tapping an empty palace takes the same path as the add-role button, with a different
        // tracking name.
        palaceAdapter.onEmptyPalaceClick = {
            requestAddRoleList("点击空宫殿入宫")
        }
    }

    private fun requestAddRoleList(trackName: String) {
        // Guarded so that only one list request is in flight.
        if (pendingAddRoleEntry) return
        pendingAddRoleEntry = true
        trackEnterPalace(trackName)
        (activity as? BaseActivity<*, *>)?.loadingDialog?.setCancelClickListener {
            releaseAddRoleEntry()
        }
        showPageLoading()
        viewModel.intimacyList("",null)
    }

    private fun showAddPalaceDialog() {

        viewModel.behaviorAdd(
            BehaviorTrigger.AI_HAREM_EVENT.value,
            "other",
            "userInto",
            "后宫页",
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            "扩建宫殿弹窗展示",
            "启动页",
            ""
        )

        // Here resourceId is the same code as businessCode. On a grant, the expansion is requested
        // with the grant's ids, and the result lands in haremExpandResult.
        unlockFlow.unlock(
            businessCode = V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code,
            resourceId = V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code,
        ) { grant ->
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HAREM_EVENT.value,
                "other",
                "other",
                "后宫页",
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                BehaviorTrigger.AI_HAREM_EVENT.desc,
                "扩建宫殿-解锁成功",
                "启动页",
                ""
            )
            viewModel.haremExpand(grant.operationId, grant.resourceId)
        }
    }
    /**
     * Runs the enter-palace unlock for one role. aiId is roleId parsed as an Int, or null when it
     * is not numeric. On a grant, it joins using the grant's resourceId, or roleId when that is
     * blank, and then dismisses the bottom sheet; the join result lands in haremJoinResult.
     */
    internal fun showAddRoleDialog(roleId: String, addRoleBottomSheetDialog: AddRoleToHaremDialog) {
        //入宫展示
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_HAREM_EVENT.value,
            "other",
            "userInto",
            "后宫页",
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            "入宫-展示",
            "启动页",
            ""
        )
        unlockFlow.unlock(
            businessCode = V5UnlockPoint.AI_V5_HAREM_ENTER_PALACE_UNLOCK.code,
            aiId = roleId.toIntOrNull(),
            resourceId = roleId,
        ) { grant ->
            viewModel.haremJoin(
                roleId,
                grant.operationId,
                grant.resourceId.ifBlank { roleId }
            )
            addRoleBottomSheetDialog.dismiss()
        }
    }

    
    private companion object {
        /**
         * Extra gap in dp added below the status bar inset for the title; TITLE_WIDTH_RATIO is the
         * title image's share of the screen width.
         */
        const val TITLE_TOP_GAP_DP = 20
        const val TITLE_WIDTH_RATIO = 0.62f
    }
}
