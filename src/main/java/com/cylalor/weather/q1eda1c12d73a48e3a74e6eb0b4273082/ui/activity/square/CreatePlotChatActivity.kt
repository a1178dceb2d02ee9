/*
 * Builds the screen where the user casts a story's roles before entering a plot chat. The story id
 * from the intent drives a detail request, whose result fills the header and the role list.
 * Tapping a row stores its index, requests a list of candidates, and opens a picker dialog that
 * writes the pick into that row. The enter button first checks the local cast, then runs the
 * unlock flow. The role bindings are sent next, and only after they succeed is the enter request
 * made, whose room id opens the chat screen and closes this one.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square

import android.annotation.SuppressLint
import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5StoryRoleBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.RoleList
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryDetailData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityCreatePlotChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.PlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square.SceneAddRoleAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.SpacesItemDecoration
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.AddRoleToSceneDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.square.CreateViewModel

/**
 * 创建剧情聊天页面 Activity
 */
class CreatePlotChatActivity : BaseActivity<ActivityCreatePlotChatBinding, CreateViewModel>() {

    /**
     * Set from the intent extra through toString(), so a missing extra is held as the text "null";
     * later steps screen that out with a "null" check or toLongOrNull().
     */
    private var storyId: String? = null
    var sceneAddRoleAdapter: SceneAddRoleAdapter? = null
    /**
     * Latest story detail; the picker callback edits its roleList entries in place, and the enter
     * button reads its unlocked flag only to label the analytics event.
     */
    var currentStoryDetailData: StoryDetailData? = null
    /**
     * Row being cast, -1 until a row is tapped; the picker callback reads it to decide which
     * roleList entry receives the chosen actor.
     */
    var currentPosition:Int=-1
    override fun getViewBinding(): ActivityCreatePlotChatBinding {
        return ActivityCreatePlotChatBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<CreateViewModel> {
        return CreateViewModel::class.java
    }

    @SuppressLint("SetTextI18n")
    override fun initObserver() {
        super.initObserver()
        
        // 剧情详情结果
        viewModel.storyDetailResult.observe(this) { data ->
            currentStoryDetailData=data
            binding.title.text = data.storyName.toString()
            GlideUtil.loadImage(this, data.coverUrl, binding.img)
            binding.plotDesc.text = data.description.toString()

            // The whole list is redrawn because the detail result replaces every row's data at
            // once.
            sceneAddRoleAdapter?.setData(data.roleList)
            sceneAddRoleAdapter?.notifyDataSetChanged()
        }
        
        // 角色分配结果
        viewModel.storySelectRolesResult.observe(this) { success ->
            loadingDialog.dismiss()
            // The bindings request only assigns roles; entering the story is a separate request
            // whose result is handled by the storyEnterResult observer below.
            if (success) {
                // 角色分配成功，调用进入接口获取撮合房间
                viewModel.storyEnter(storyId.toString())
            } else {
                ToastUtil.showMessage("角色绑定失败，请重试")
            }
        }

        // 其他订阅
        viewModel.storySelectRolesError.observe(this) {
            // On a bindings error the loading dialog is closed and no message is shown.
            loadingDialog.dismiss()
        }
        
        // 进入剧情成功 - 跳转到 PlotChatActivity
        viewModel.storyEnterResult.observe(this) { enterData ->
            // 跳转到 PlotChatActivity
            val intent = Intent(this, PlotChatActivity::class.java)
            intent.putExtra("roomId", enterData.roomId.toString())
            startActivity(intent)
            // Closing this screen means leaving the chat does not return to the casting page.
            finish()
        }
        // Reply to the candidate request made on a row tap; it also closes the loading dialog
        // shown there.
        viewModel.intimacyListResult.observe(this) { data ->
            loadingDialog.dismiss()
            val user: String = App.userInfo.nickname
            val userId: Int = App.userInfo.id.toInt()
            // 列表首位插入用户自己
            data.add(0, AIDetailsData(userId, user))

            val addRoleDialog = AddRoleToSceneDialog(this, data)
            addRoleDialog.setTipListener(object : AddRoleToSceneDialog.TipListener {
                override fun onItemClick(dataBean: AIDetailsData?, actorType: String?) {
                    // A null pick maps to id 0, which skips the clearing loop below but is still
                    // written into the tapped row.
                    val selectedAiId = dataBean?.id ?: 0

                    // Keeps each non-zero actor id on at most one row: if id 7 sits on row 0 and
                    // is picked for row 2, row 0 is emptied, and its null actorType makes it count
                    // as unselected again.
                    if (selectedAiId != 0) {
                        currentStoryDetailData?.roleList?.forEachIndexed { index, role ->
                            if (index != currentPosition) {
                                if (role.actorAiId == selectedAiId) {
                                    role.actorType = null
                                    role.actorAiId = 0
                                    role.actorDisplayName=null
                                    role.avatarUrl=null
                                }
                            }
                        }
                    }
                    // Writes the pick into the tapped row; a null or empty actorType leaves the
                    // row counted as unselected by the enter check.
                    currentStoryDetailData?.roleList?.get(currentPosition)?.actorType=actorType
                    currentStoryDetailData?.roleList?.get(currentPosition)?.actorAiId=selectedAiId
                    currentStoryDetailData?.roleList?.get(currentPosition)?.actorDisplayName=dataBean?.aiName
                    currentStoryDetailData?.roleList?.get(currentPosition)?.avatarUrl=dataBean?.avatar
                    sceneAddRoleAdapter?.notifyDataSetChanged()
                }
            })
            addRoleDialog.show()
        }


    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        // 获取传递的 storyId
        storyId = intent.getStringExtra("storyId").toString()

        // initClick attaches the row listener with a null-safe call, so that listener only takes
        // effect if this adapter already exists when initClick runs.
        sceneAddRoleAdapter = SceneAddRoleAdapter(this)
        binding.roleRecyclerView.adapter = sceneAddRoleAdapter
        binding.roleRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Converts 12dp of row spacing to pixels, e.g. 24px at a density of 2.0; the second value
        // converts 0dp and is always 0.
        val spacingInPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12f,
            resources.displayMetrics
        ).toInt()
        val zeroDp = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()
        binding.roleRecyclerView.addItemDecoration(
            SpacesItemDecoration(spacingInPx, zeroDp)
        )


        // The answer arrives through the storyDetailResult observer, which fills the header and
        // the role list.
        viewModel.storyDetail(storyId.toString())

        // Records that the page was shown.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value,
            "other",
            "userInto",
            "创建剧情页面",
            BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
            BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
            "剧情创建页展示",
            "首页",
            ""
        )

        FontManager.applyFont(binding.plotDesc)
        FontManager.applyFont(binding.plotTitle,2)
        FontManager.applyFont(binding.title,2)

    }

    override fun initClick() {
        super.initClick()

        // 返回按钮
        binding.back.setOnClickListener { finish() }

        // 添加角色按钮点击
        sceneAddRoleAdapter?.setOnItemClickListener(object :SceneAddRoleAdapter.OnItemClickListener{
            override fun onItemClick(
                view: View?,
                position: Int,
                dataBean: RoleList
            ) {
                // Records the tap on a row's add-role button.
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value,
                    "other",
                    "userClick",
                    "创建剧情页面",
                    BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
                    BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
                    "点击加入角色按钮",
                    "首页",
                    ""
                )
                // The row index must be saved before the list request returns, because the dialog
                // callback writes to currentPosition.
                currentPosition=position
                // Closed by the intimacyListResult observer when the candidate list arrives.
                loadingDialog.show()
                viewModel.intimacyList("", null)
            }
        })
        // 进入剧情按钮：先解锁，再调用角色分配，成功后再进入
        binding.intoPlot.setOnClickListener {
            // 1. 本地检查：至少选择2个角色且选了用户自己
            if (!createPlotChatDetermination()) return@setOnClickListener
            // Only decides the analytics label; the unlock flow below runs whether or not the
            // story is already unlocked.
            val isUnlocked = currentStoryDetailData?.unlocked == true

            // 埋点
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value,
                "other",
                "userClick",
                "创建剧情页面",
                BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
                BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
                if (isUnlocked) "已解锁进入剧情" else "未解锁进入剧情",
                "首页",
                ""
            )

            // A blank or "null" storyId is sent as a null resource id. Role binding continues only
            // through onUnlocked, with the grant it supplies.
            V5UnlockManager.unlock(
                activity = this,
                point = V5UnlockPoint.AI_V5_SQUARE_STORY,
                aiId = null,
                resourceId = storyId?.takeIf { it.isNotBlank() && it != "null" },
                adTrigger = AdTrigger.AI_CREATE_PLOT_UNLOCK.value,
                onUnlocked = { grant -> createPlotChat(grant) }
            )
        }
    }
    /**
     * Returns true only if at least two rows have a non-empty actorType and one of them is "USER".
     * For example, rows [USER, AI, empty] pass, while [AI, AI] fail with the missing-user message.
     */
    private fun createPlotChatDetermination(): Boolean {
        // 1. 获取已选角色列表
        val selectedRoles = sceneAddRoleAdapter?.dataBean
            ?.filter { !it.actorType.isNullOrEmpty() } // 只要 actorType 不为空就算选了
            ?: emptyList()

        // 2. 至少选择2个角色
        if (selectedRoles.size < 2) {
            // Too few cast rows stop the flow here, before any unlock or network call.
            ToastUtil.showMessage("至少选择2个角色")
            return false
        }

        // 3. 是否选了「用户自己」
        var hasUserSelf = false
        selectedRoles.forEach {
            if(it.actorType=="USER"){
                hasUserSelf = true
            }
        }

        // Without the user's own row the flow also stops, so the bindings request always includes
        // a "USER" role.
        if (!hasUserSelf) {
            ToastUtil.showMessage("未选择用户自己")
            return false // 直接 return，不再调后续接口
        }

        return true// 检查通过，继续执行后续调用进入接口
    }

    private fun createPlotChat(grant: UnlockGrant) {
        // A blank operationId would leave nothing to tie the bindings request to the unlock, so
        // the flow stops with a message.
        if (grant.operationId.isBlank()) {
            ToastUtil.showMessage("解锁信息已失效，请退出重进")
            return
        }
        // A storyId of "123" gives 123, while a missing id held as "null" gives 0, which fails the
        // check below.
        val docId = storyId?.toLongOrNull() ?: 0L
        if (docId <= 0L) {
            ToastUtil.showMessage("剧情信息加载失败，请稍后重试")
            return
        }

        // 1) 收集当前已选的角色（actorType 不为空）
        val selectedRoles = sceneAddRoleAdapter?.dataBean?.filter { !it.actorType.isNullOrEmpty() } ?: emptyList()
        // Only rows with a non-empty actorType are sent, so toString() here never turns a null
        // actorType into text.
        val roles = selectedRoles.map {
            V5StoryRoleBinding(
                roleId = it.roleId,
                actorType = it.actorType.toString(),
                actorAiId = it.actorAiId
            )
        }
        // Closed by either the bindings result observer or the bindings error observer.
        loadingDialog.show()
        // 2) 调用角色分配接口
        viewModel.storySelectRoles(
            operationId = grant.operationId,
            resourceId = grant.resourceId.takeIf { it.isNotBlank() } ?: docId.toString(),
            storyId = docId,
            roleBindings = roles,
            scene = "STORY"
        )

    }
}
