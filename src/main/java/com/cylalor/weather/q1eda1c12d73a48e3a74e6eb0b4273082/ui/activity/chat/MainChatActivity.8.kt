package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatModeUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.AlbumListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestChatModeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.BehaviorTracker
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.VestChatModeManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.VestPromptDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeClothesDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeModelDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChatModelGuideDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.VestChatModeDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel
import kotlinx.coroutines.launch

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {
    private var aiAdConfigId: String = ""
    private var pendingShowChangeModel: Boolean = false
    private var aIDetailsData: AIDetailsData? = null
    private var vestChatModeDialog: VestChatModeDialog? = null
    private var vestLimitGuideDialog: VestPromptDialog? = null
    private var vestChatModeLoading = false
    private var vestLocalSentCount = 0
    private var vestGuideTriggered = false
    private var changeClothesDialog: ChangeClothesDialog? = null
    private var changeModelDialog: ChangeModelDialog? = null

    private fun showChatModelGuideDialog() {
        val dialog = ChatModelGuideDialog(this)
        dialog.setTipListener(object : ChatModelGuideDialog.TipListener {
            override fun cancel() {}

            override fun confirm() {
                showVestChangeModelDialog()
            }
        })
        dialog.show()
    }

    private fun loadVestChatMode() {
        // A second call while a load is in flight is dropped, so only one VestChatModeManager.load
        // runs at a time from here.
        if (vestChatModeLoading) return
        vestChatModeLoading = true
        lifecycleScope.launch {
            VestChatModeManager.load()
            // Local send count and guide flag restart from zero only after a load finishes, not
            // when it starts.
            vestLocalSentCount = 0
            vestGuideTriggered = false
            vestChatModeLoading = false
        }
    }

    private fun showVestChangeModelDialog() {
        // A cached mode list opens the dialog at once; the network is used only when nothing is
        // cached.
        val cached = VestChatModeManager.cached()
        if (cached != null) {
            showVestModeDialog(cached)
            return
        }
        // Taps during a pending load are ignored rather than queued, so at most one dialog follows
        // one load.
        if (vestChatModeLoading) return
        vestChatModeLoading = true
        lifecycleScope.launch {
            val data = VestChatModeManager.load()
            vestChatModeLoading = false
            // The activity may have closed while load suspended, and a dialog must not be shown on
            // a finishing or destroyed window.
            if (isFinishing || isDestroyed) return@launch
            if (data == null) {
                ToastUtil.showMessage("模式信息获取失败，请稍后重试")
                return@launch
            }
            showVestModeDialog(data)
        }
    }

    private fun showVestModeDialog(data: VestChatModeData) {
        if (isFinishing || isDestroyed) return
        // At most one mode dialog is visible; a repeat request while it is showing does nothing.
        vestChatModeDialog?.takeIf { it.isShowing }?.let { return }
        val dialog = VestChatModeDialog(this, data)
        vestChatModeDialog = dialog
        dialog.setTipListener(VestModeTipListener(
            dialog = dialog,
            onShowGuide = ::showVestLimitGuideDialog,
            onSaveChanged = { handleVestModeSaveChanged() },
        ))
        dialog.show()
    }

    private fun showVestLimitGuideDialog() {
        if (isFinishing || isDestroyed) return
        // Same single-instance rule as the mode dialog: a showing guide is not stacked.
        vestLimitGuideDialog?.takeIf { it.isShowing }?.let { return }
        val dialog = VestPromptDialog(
            this,
            "想要更沉浸的对话吗",
            "切换VIP专属模式，更懂对话节奏\n更懂你的AI，仅限会员专属",
            "返回原模型",
            "开通会员解锁",
        )
        vestLimitGuideDialog = dialog
        dialog.setTipListener(VestLimitGuideTipListener(
            dialog = dialog,
            onShowChangeModel = ::showVestChangeModelDialog,
            onShowVip = ::showVestChangeModelDialog,
            onMemberClick = { handleVestMemberClick("聊天页") },
        ))
        dialog.show()
        // The show event is tracked after show(), so it is sent only once this dialog has been
        // created.
        BehaviorTracker.track(BehaviorTrigger.AI_CHAT_GUIDE_DIALOG_SHOW, "userInto", "聊天页", "")
    }

    /**
     * A null data fetches the modes instead of opening the dialog; pendingShowChangeModel keeps
     * repeated calls from sending duplicate chatModeGet requests.
     */
    private fun showChangeModelDialog(data: ChatModeUnlockData?) {
        if (data == null) {
            if (pendingShowChangeModel) return
            pendingShowChangeModel = true
            // A blank or non-numeric aiAdConfigId is sent as 0, e.g. "" and "abc" both give 0.
            getViewModel().chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
            return
        }

        changeModelDialog = ChangeModelDialog(context = this, data = data)
        changeModelDialog?.setTipListener(object : ChangeModelDialog.TipListener {
            override fun close() {}

            override fun lookAds(type: Int) {
                // Two events are recorded per tap, one for the click and one for the mode change.
                // If aIDetailsData is null, its id and name are joined in as the text "null".
                getViewModel().behaviorAdd(
                    behaviorType = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                    operationEntry = "other",
                    operationType = "userClick",
                    operationPageType = "单人聊天页",
                    operationContent = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    operationDesc = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    parentId = "点击未解锁模式-" + aIDetailsData?.id + "-" + aIDetailsData?.aiName + "-" + when (type) {
                        // Types 2 and 3 get a label; any other type ends parentId with a bare "-".
                        2 -> "无限制"
                        3 -> "爱意"
                        else -> ""
                    },
                    entry = "首页",
                    entryList = "",
                )
                getViewModel().behaviorAdd(
                    behaviorType = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                    operationEntry = "other",
                    operationType = "other",
                    operationPageType = "单人聊天页",
                    operationContent = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    operationDesc = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    parentId = "更换模式-" + aIDetailsData?.id + "-" + aIDetailsData?.aiName + "-" + when (type) {
                        2 -> "无限制"
                        3 -> "爱意"
                        else -> ""
                    },
                    entry = "首页",
                    entryList = "",
                )
                showUnlockModelTipDialog(type)
            }

            override fun button(type: Int) {
                getViewModel().behaviorAdd(
                    behaviorType = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                    operationEntry = "other",
                    operationType = "userClick",
                    operationPageType = "单人聊天页",
                    operationContent = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    operationDesc = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    parentId = "模式点击保存-" + aIDetailsData?.id + "-" + aIDetailsData?.aiName + "-" + when (type) {
                        2 -> "无限制"
                        3 -> "爱意"
                        else -> ""
                    },
                    entry = "首页",
                    entryList = "",
                )
                // Type 3 charges 10 coins per message, so it is saved only after the user
                // confirms; other types save at once.
                if (type == 3) {
                    val tipDialog = TipDialog3(this@MainChatActivity,
                        "当前模型每条消息需消耗10个心动币,\n确认使用该模型吗?", "确定")
                    tipDialog.setTipListener(ChangeModelButtonTipListener(
                        dialog = tipDialog,
                    ) {
                        getViewModel().chatModeSave(
                            aiAdConfigId.toIntOrNull() ?: 0,
                            type
                        )
                        // The mode dialog is dismissed only when save is confirmed; cancelling the
                        // tip leaves it open.
                        changeModelDialog?.dismiss()
                    })
                    tipDialog.show()
                } else {
                    getViewModel().chatModeSave(
                        aiAdConfigId.toIntOrNull() ?: 0,
                        type
                    )
                    changeModelDialog?.dismiss()
                }
            }
        })
        changeModelDialog?.show()
        // The display event is sent after show(), on every call that reaches this point with
        // non-null data.
        getViewModel().behaviorAdd(
            behaviorType = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
            operationEntry = "other",
            operationType = "other",
            operationPageType = "单人聊天页",
            operationContent = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
            operationDesc = BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
            parentId = "更换模式弹窗展示-" + aIDetailsData?.id + "-" + aIDetailsData?.aiName,
            entry = "首页",
            entryList = "",
        )
    }

    private fun openChangeClothes() {
        runIfCustomRoleSupported {
            getViewModel().privateAlbumList(aiAdConfigId)
        }
    }

    private fun unlockAndSaveDress(bgUrl: String) {
        // A blank URL stops here, before any unlock flow or ad is started.
        if (bgUrl.isBlank()) return
        // Unlock receives the id as nullable (null when not numeric), while the save below falls
        // back to 0.
        V5UnlockManager.unlock(
            this,
            V5UnlockPoint.AI_V5_DRESS_CHANGE,
            aiAdConfigId.toIntOrNull(),
            null,
            AdTrigger.AI_MAIN_CHAT_CHANGE_CLOTHES_UNLOCK.value,
        ) { grant ->
            // 缺少 operationId 时无法提交换装保存
            if (grant.operationId.isBlank()) {
                ToastUtil.showMessage("解锁信息已失效，请退出重进")
                return@unlock
            }
            // The loading dialog is shown only once a usable grant exists, so the early return
            // above never leaves it open.
            loadingDialog.show()
            getViewModel().dressChangeSave(
                contrastId = aiAdConfigId.toIntOrNull() ?: 0,
                dressUrl = bgUrl,
                resourceId = grant.resourceId,
                v5OperationId = grant.operationId,
            )
        }
    }

    private fun showChangeClothesDialog(dataBean: MutableList<AlbumListData?>?) {
        changeClothesDialog = ChangeClothesDialog(this, dataBean)
        changeClothesDialog?.setTipListener(object : ChangeClothesDialog.TipListener {
            override fun close() {
            }

            override fun select(albumListData: AlbumListData) {
                // The dialog closes before unlock begins, so the unlock flow is not shown over it.
                changeClothesDialog?.dismissForSelect()
                unlockAndSaveDress(albumListData.imageUrl.toString())
            }

            override fun showNativeAdView(adContainer: FrameLayout?) {
            }
        })
        changeClothesDialog?.show()
    }
}
