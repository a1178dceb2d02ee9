/*
 * Lets the user fill a story's role slots with themselves and harem AIs, then enters a limited
 * dungeon chat room. initData requests the dungeon status and config. The config's storyId
 * triggers a story detail request, and that role list feeds the adapter. Tapping a slot opens a
 * picker, fed from Intent extras or else from a harem overview request, and the choice is written
 * into roleList by bindRole. Entering checks the roles, runs the unlock flow, submits the role
 * bindings and then requests a room whose roomId opens PlotChatActivity; the loading dialog stays
 * up until a result or error observer dismisses it.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem

import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FubenManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5StoryRoleBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.RoleList
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityHaremDungeonBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square.SceneAddRoleAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.PlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.V5UnlockFlow
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.SpacesItemDecoration
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.harem.HaremAddRoleToSceneDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.harem.HaremViewModel
import com.cssky.adadapter.model.AdEcpmInfo

class HaremDungeonActivity : BaseActivity<ActivityHaremDungeonBinding, HaremViewModel>() {
    /** 后宫列表位 AI 经 Intent 传入时用的 extra：id、名称、头像、亲密度。 */
    companion object {
        const val EXTRA_HA_AI_IDS = "extra_ha_ai_ids"
        const val EXTRA_HA_AI_NAMES = "extra_ha_ai_names"
        const val EXTRA_HA_AI_AVATARS = "extra_ha_ai_avatars"
        const val EXTRA_HA_AI_INTIMACY = "extra_ha_ai_intimacy"

        /**
         * Marks the user's own slot: story detail pre-fills such slots with the current user, and
         * checkRoles requires at least one filled slot of this type.
         */
        private const val ACTOR_USER = "USER"
        /**
         * Milliseconds exitWithInters waits for the interstitial to report it was shown before
         * finishing anyway.
         */
        private const val EXIT_AD_FALLBACK_DELAY = 3000L
        /**
         * Extra top gap in dp passed with the back button and title to applyStatusBarTopInset.
         */
        private const val TOP_BAR_GAP_DP = 16
    }

    /**
     * Built on first use, which is enterStory; its grant callback leads to createDungeonRoom.
     */
    private val unlockFlow by lazy { V5UnlockFlow(this, viewModel, this) }
    /**
     * Replaced wholesale by each story detail result; bindRole and the user pre-fill change its
     * items in place, and checkRoles and createDungeonRoom read them.
     */
    private var roleList: MutableList<RoleList> = mutableListOf()
    private var roleAdapter: SceneAddRoleAdapter? = null
    /**
     * Stays -1 until a slot is tapped; bindRole rejects it, so a picker result without a tapped
     * slot changes nothing.
     */
    private var currentRolePosition = -1

    // 后宫列表位 AI（角色选择弹窗的数据源）：经 Intent 传入
    private var haremRoleList: MutableList<AIDetailsData> = mutableListOf()
    // 是否经 Intent 传入了列表位
    private var hasHaremRolesExtra = false

    // 副本剧情：配置接口给的 storyId，进入时用于建房
    private var dungeonStoryId = 0L

    override fun getViewBinding(): ActivityHaremDungeonBinding = ActivityHaremDungeonBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<HaremViewModel> = HaremViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.haremDungeonStatusResult.observe(this) { data ->
            FubenManager.updateStatus(this, data!!)
        }

        viewModel.haremDungeonConfigResult.observe(this) { data ->
            dungeonStoryId = data?.storyId ?: 0L
            if (dungeonStoryId > 0L) {
                viewModel.storyDetail(dungeonStoryId.toString())
            }
        }

        viewModel.storyDetailResult.observe(this) { data ->
            binding.tvTitle.text = data.storyName ?: ""
            data.coverUrl?.takeIf { it.isNotEmpty() }?.let {
                GlideUtil.loadImage(this, it, binding.ivBg)
            }
            binding.tvStoryDesc.text = data.description ?: ""
            roleList = data.roleList
            val myId = App.userInfo.id.toInt()
            roleList.forEach {
                // A USER slot with no actor yet gets the current user's id, and the nickname when
                // no name is set, so it arrives already counted as the user's pick by checkRoles.
                if (it.actorType == ACTOR_USER && it.actorAiId == 0) {
                    it.actorAiId = myId
                    if (it.actorDisplayName.isNullOrEmpty()) {
                        it.actorDisplayName = App.userInfo.nickname
                    }
                }
            }
            roleAdapter?.setData(roleList)
            roleAdapter?.notifyDataSetChanged()
        }

        // On success the loading dialog stays up across markRolesSelected and the enter request,
        // until storyEnterResult or storyEnterError dismisses it.
        viewModel.storySelectRolesResult.observe(this) { success ->
            if (!success) {
                loadingDialog.dismiss()
                ToastUtil.showMessage("角色绑定失败，请重试")
                return@observe
            }
            FubenManager.markRolesSelected(this, dungeonStoryId.toString())
            viewModel.storyEnter(dungeonStoryId.toString())
        }

        viewModel.storySelectRolesError.observe(this) {
            loadingDialog.dismiss()
        }

        viewModel.storyEnterResult.observe(this) { data ->
            loadingDialog.dismiss()
            // A roomId of zero or below counts as failure even though the request returned.
            if (data.roomId <= 0) {
                ToastUtil.showMessage("副本创建失败，请重试")
                return@observe
            }
            openDungeonChat(data.roomId.toString())
        }

        viewModel.storyEnterError.observe(this) { loadingDialog.dismiss() }

        // 拉取后宫列表，把已入住的 AI 作为角色选择的数据源
        viewModel.haremOverviewResult.observe(this) { data ->
            loadingDialog.dismiss()
            // Only occupied slots with a nonzero aiId become candidates; slots [occupied aiId 5,
            // empty, occupied aiId 0] yield one candidate, id 5.
            val list = data.slots.filter { it.occupied && it.aiId != 0 }.map { slot ->
                AIDetailsData(
                    id = slot.aiId,
                    aiName = slot.aiName,
                    avatar = slot.avatar,
                    intimacyValue = slot.intimacyValue,
                )
            }
            showRoleDialog(list)
        }

        viewModel.errorState.observe(this) { loadingDialog.dismiss() }
    }

    /**
     * The current user is put first only when at least one harem AI exists; an empty input shows
     * an empty picker. Two AIs give three entries and role_count=3.
     */
    private fun showRoleDialog(haremRoles: List<AIDetailsData>) {
        val dataList = haremRoles.toMutableList()
        // 第一位固定为用户自己，其次是被选的后宫 AI
        if (dataList.isNotEmpty()) {
            dataList.add(
                0,
                AIDetailsData(
                    id = App.userInfo.id.toInt(),
                    aiName = App.userInfo.nickname,
                ),
            )
        }
        track(
            "role_popup_show",
            "userInto",
            "限时副本选角弹窗展示",
            sourceAction = "role_count=${dataList.size}",
        )
        HaremAddRoleToSceneDialog(this, dataList).apply {
            setTipListener(object : HaremAddRoleToSceneDialog.TipListener {
                override fun onItemClick(dataBean: AIDetailsData?, actorType: String?) {
                    // Both null is ignored; otherwise bindRole runs on the tapped slot, where a
                    // null dataBean writes aiId 0 and a null name and avatar.
                    if (dataBean == null && actorType == null) return
                    bindRole(currentRolePosition, dataBean, actorType)
                }
            })
        }.show()
    }

    // 接收 Intent 传入的后宫列表位 AI，按下标组装成 AIDetailsData
    private fun readHaremRoles(): MutableList<AIDetailsData> {
        // Only the presence of the key decides this flag, so a key whose list cannot be read
        // leaves the flag true with an empty picker list and no overview request.
        hasHaremRolesExtra = intent.hasExtra(EXTRA_HA_AI_IDS)
        val ids = intent.getIntegerArrayListExtra(EXTRA_HA_AI_IDS) ?: return mutableListOf()
        val names = intent.getStringArrayListExtra(EXTRA_HA_AI_NAMES)
        val avatars = intent.getStringArrayListExtra(EXTRA_HA_AI_AVATARS)
        val intimacy = intent.getIntegerArrayListExtra(EXTRA_HA_AI_INTIMACY)
        // The ids list sets the length; missing or shorter side lists give null names or avatars
        // and 0 intimacy at those indexes. Ids [7, 9] with names ["A"] give a second entry with a
        // null name.
        return ids.mapIndexed { index, id ->
            AIDetailsData(
                id = id,
                aiName = names?.getOrNull(index),
                avatar = avatars?.getOrNull(index),
                intimacyValue = intimacy?.getOrNull(index) ?: 0,
            )
        }.toMutableList()
    }

    override fun initData() {
        super.initData()
        setupImmersiveInsets()
        applyStatusBarTopInset(binding.ivBack, TOP_BAR_GAP_DP)
        applyStatusBarTopInset(binding.tvTitle, TOP_BAR_GAP_DP)
        // 从 Intent 读取，供角色选择弹窗使用；未传入时点击场景位再拉取后宫列表
        haremRoleList = readHaremRoles()

        // roleList is still empty here; the story detail observer fills it later and resets the
        // adapter's data.
        roleAdapter = SceneAddRoleAdapter(this).apply {
            setData(roleList)
            setOnItemClickListener(object : SceneAddRoleAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int, dataBean: RoleList) {
                    currentRolePosition = position
                    if (hasHaremRolesExtra) {
                        showRoleDialog(haremRoleList)
                    } else {
                        loadingDialog.show()
                        viewModel.haremOverview()
                    }
                }
            })
        }
        binding.roleRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.roleRecyclerView.adapter = roleAdapter
        // 12 dp converted to pixels for the item spacing.
        binding.roleRecyclerView.addItemDecoration(
            SpacesItemDecoration(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12f,
                    resources.displayMetrics,
                ).toInt(),
                0,
            ),
        )
        roleAdapter?.notifyDataSetChanged()
        // 拉取副本状态（同步到 FubenManager）+ 配置（拿到 storyId 后再拉剧情详情）
        viewModel.haremDungeonStatus()
        viewModel.haremDungeonConfig()
        track("page_view", "userInto", "限时副本剧情页展示")
    }

    /**
     * Builds a pipe-separated extra string; with storyId 42 a click gives
     * "name|event=btn_click|target=limited_dungeon|resourceId=42". Any semicolons in sourceAction
     * become pipes. The page_view call in initData gets a resourceId only if a storyId is already
     * known, from an earlier config or FubenManager's.
     */
    private fun track(event: String, behaviorType: String, name: String, sourceAction: String = "") {
        val extra = buildString {
            append(name).append("|event=").append(event)
            append("|target=").append("limited_dungeon")
            val sid = currentStoryId()
            if (sid > 0) append("|resourceId=").append(sid)
            if (sourceAction.isNotBlank()) append("|").append(sourceAction.replace(";", "|"))
        }
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_HAREM_EVENT.value,
            "other",
            behaviorType,
            "限时副本-剧情页",
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            extra,
            "后宫页",
            "",
        )
    }

    override fun initClick() {
        super.initClick()
        binding.ivBack.setOnClickListener { exitWithInters() }
        binding.btnEnterStory.setOnClickListener { enterStory() }
    }

    // 点返回时展示插屏广告，关闭后 finish；不满足展示条件直接 finish，延迟后仍未展示则兜底 finish
    private fun exitWithInters() {
        if (isFinishing) return
        val adBool = AppDataManager.systemInfoData?.ad?.adBool ?: false
        // Finishes straight away when ads are off in the system config, the user is VIP, or
        // isNoRisk is false.
        if (!adBool || App.isVIP() || !App.isNoRisk()) {
            finish()
            return
        }
        // Shared by the ad callbacks and the delayed fallback below; once it is set, only
        // onAdClose finishes the page.
        var adShown = false
        AdShowManager.showIntersAd(
            this,
            object : IntersAdStateDelegate(
                viewModel = App.adsViewModel,
                triggerPoint = AdTrigger.AI_FUBEN_EXIT_SHOW_INTERS.value,
            ) {
                override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdShow(adEcpmInfo, transId)
                    adShown = true
                }

                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    // The isFinishing guard keeps the close callback from finishing twice after
                    // the fallback has already run.
                    if (!isFinishing) finish()
                }
            },
            App.isVIP(),
        )
        // If no show callback has arrived within 3000 ms, the page finishes without the ad.
        binding.root.postDelayed({
            if (!adShown && !isFinishing) finish()
        }, EXIT_AD_FALLBACK_DELAY)
    }

    // 绑定（或取消绑定）某位 AI 到该场景位
    private fun bindRole(position: Int, dataBean: AIDetailsData?, actorType: String?) {
        // Rejects -1 and any position beyond the current roleList.
        if (position < 0 || position >= roleList.size) return
        val aiId = dataBean?.id ?: 0
        // 选中 AI 时：先把它从其他场景位清零，保证跨位 AI id 唯一；取消绑定不需要清零
        if (aiId != 0) {
            // With AI 5 in slot 0 and AI 5 picked for slot 2, slot 0 is cleared and slot 2 gets 5.
            // The user's own id is compared too, so picking the user moves the user slot.
            roleList.forEachIndexed { index, role ->
                if (index != position && role.actorAiId == aiId) {
                    role.actorType = null
                    role.actorAiId = 0
                    role.actorDisplayName = null
                    role.avatarUrl = null
                }
            }
        }
        roleList[position].apply {
            this.actorType = actorType
            this.actorAiId = aiId
            this.actorDisplayName = dataBean?.aiName
            this.avatarUrl = dataBean?.avatar
        }
        roleAdapter?.notifyDataSetChanged()
    }

    private fun enterStory() {
        track("btn_click", "userClick", "点击进入副本剧情")
        if (!checkRoles()) return
        // The resource id is the storyId as text when it is positive, else the unlock point code
        // itself.
        unlockFlow.unlock(
            V5UnlockPoint.HAREM_DUNGEON_UNLOCK.code,
            null,
            currentStoryId().takeIf { it > 0 }?.toString() ?: V5UnlockPoint.HAREM_DUNGEON_UNLOCK.code,
        ) { grant ->
            createDungeonRoom(grant)
        }
    }

    // 副本 storyId：优先配置接口给的，其次取 FubenManager 的配置
    private fun currentStoryId(): Long = if (dungeonStoryId > 0L) dungeonStoryId else FubenManager.config()?.storyId ?: 0L

    /**
     * Needs a positive storyId and a non-blank grant operationId; either failing shows a toast and
     * submits nothing.
     */
    private fun createDungeonRoom(grant: UnlockGrant) {
        val sid = currentStoryId()
        if (sid <= 0) {
            ToastUtil.showMessage("副本信息加载失败，请稍后重试")
            return
        }
        if (grant.operationId.isBlank()) {
            ToastUtil.showMessage("解锁信息已失效，请退出重试")
            return
        }
        // Only slots with an actorType are submitted, each as role id, actor type and actor AI id;
        // the grant's resourceId is used unless blank, then the storyId.
        val roleBindings = roleList
            .filter { !it.actorType.isNullOrEmpty() }
            .map { V5StoryRoleBinding(it.roleId, it.actorType ?: "", it.actorAiId) }
        loadingDialog.show()
        // 以 HAREM_DUNGEON 场景提交选角
        viewModel.storySelectRoles(
            operationId = grant.operationId,
            resourceId = grant.resourceId.ifBlank { sid.toString() },
            storyId = sid,
            roleBindings = roleBindings,
            scene = "HAREM_DUNGEON",
        )
    }

    /**
     * Needs at least two filled slots, one of them of USER type: user plus one AI passes, while
     * two AIs without the user fail with a toast.
     */
    private fun checkRoles(): Boolean {
        val selected = roleList.filter { !it.actorType.isNullOrEmpty() }
        if (selected.size < 2) {
            ToastUtil.showMessage("至少选择2个角色")
            return false
        }
        if (selected.none { it.actorType == ACTOR_USER }) {
            ToastUtil.showMessage("未选择用户自己")
            return false
        }
        return true
    }

    /**
     * finish follows the launch, so backing out of the chat does not return to this page.
     */
    private fun openDungeonChat(roomId: String) {
        track("enter_chat", "other", "进入副本聊天页", sourceAction = "roomId=$roomId")
        startActivity(
            Intent(this, PlotChatActivity::class.java).putExtra("roomId", roomId),
        )
        finish()
    }
}
