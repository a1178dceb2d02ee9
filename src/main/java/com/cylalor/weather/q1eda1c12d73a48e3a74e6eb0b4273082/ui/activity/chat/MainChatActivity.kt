package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.MessageListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatModeUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatSettingsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremGameListActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.RoleCenterActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat.InspirationSuggestionAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat.MainChatAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PurchaseCurrencyDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.VestPromptDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeClothesDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeModelDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.VestChatModeDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home.UnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel
import com.google.android.exoplayer2.ExoPlayer
import kotlinx.coroutines.launch

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    private val TAG = "MainChatActivity"
    var aIDetailsData: AIDetailsData? = null

    private var unlockDialog: UnlockDialog? = null
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null
    private var vestLimitGuideDialog: VestPromptDialog? = null
    var vestChatModeDialog: VestChatModeDialog? = null
    private var vestChatModeLoading = false
    private var vestGuideTriggered = false
    private var vestLocalSentCount = 0
    var changeModelDialog: ChangeModelDialog? = null
    private var changeClothesDialog: ChangeClothesDialog? = null
    private var inspirationAdapter: InspirationSuggestionAdapter? = null
    private var guideHoleRect: RectF? = null
    private var sending = false
    private var sentMessageCount = 0
    private var currentPlayingMsgId: String? = null
    private var chatSettings: ChatSettingsData? = null
    private var chatSettingsDirty = false
    private var chatModeUnlockData: ChatModeUnlockData? = null
    private var chatBgmUrl: String? = null
    private var message: MessageListRequest? = null
    private var isCustomRole: Boolean? = null
    private var customRoleLoading = false
    /**
     * Actions waiting for isCustomRole to be resolved. They are drained by
     * flushCustomRolePendingActions.
     */
    private val customRolePendingActions = mutableListOf<() -> Unit>()
    private var pendingUnlockMode = 0  // 点击解锁时待解锁的功能
    private var pendingShowChangeModel = false
    private var pendingSaveLayout: RelativeLayout? = null
    private var giftConfigList: GiftConfigData? = null

    /** 用于跳转 RoleCenterActivity */
    var aiAdConfigId: String = ""

    private var exoPlayer: ExoPlayer? = null
    private var mainChatAdapter: MainChatAdapter? = null
    private var messages = mutableListOf<MessageListRequest>()

    private var roleDetails = ""

    // region 定时奖励
    private var timerTotalSeconds = 0
    private var timerElapsedSeconds = 0
    private var isRewardUp = false   //是否已经点击领取时间奖励
    private var isTimerReceive = false
    private var isTimerCompleted = false
    private var isTimerPaused = false
    private var timerRunnable: Runnable? = null
    // endregion

    //超时弹窗
    private var inactivityRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())
    // 音乐播放相关
    private var mediaPlayer: MediaPlayer? = null

    private val roleCenterLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == android.app.Activity.RESULT_OK) {
                // Deletion is checked first and finishes the screen, so a result carrying both
                // flags never goes on to clear history.
                if (result.data?.getBooleanExtra("extra_role_deleted", false) == true) {
                    finish()
                    return@registerForActivityResult
                }
                if (result.data?.getBooleanExtra("extra_memory_cleared", false) == true) {
                    clearLocalHistory()
                    return@registerForActivityResult
                }
                // Any other OK result reloads the role config.
                viewModel.getAiAdConfig(aiAdConfigId)
            }
        }

    private val chatSettingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (result.data?.getBooleanExtra("extra_memory_cleared", false) == true) {
                    clearLocalHistory()
                    return@registerForActivityResult
                }

            }
        }

    private val transferLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Missing extras give an amount of 0.0 and a null remark.
                val amount = result.data?.getDoubleExtra("transferAmount", 0.0) ?: 0.0
                val remark = result.data?.getStringExtra("transferRemark")
                // A missing or non-positive id is passed as null for both triggerId and scene.
                val aiId = aIDetailsData?.id ?: 0
                // The transfer message is added only inside the unlock callback, so the chat list
                // is unchanged until that callback runs.
                V5UnlockManager.unlock(
                    activity = this@MainChatActivity,
                    point = V5UnlockPoint.AI_V5_TRANSFER,
                    triggerId = aiId.takeIf { it > 0 },
                    scene = aiId.takeIf { it > 0 }?.toString(),
                    triggerType = AdTrigger.AI_MAIN_CHAT_TRANSFER_UNLOCK.value
                ) { grant ->
                    messages.add(
                        MessageListRequest(
                            role = "user",
                            content = "",
                            type = 2,
                            transferAmount = amount,
                            transferRemark = remark,
                            transferStatus = 0
                        )
                    )
                    mainChatAdapter?.setData(messages)
                    mainChatAdapter?.notifyDataSetChanged()
                    // messages has just received an entry, so size - 1 is never negative here.
                    binding.recyclerView.scrollToPosition(messages.size - 1)
                    lifecycleScope.launch {
                        handleTransferUnlock(aiId, amount, remark, grant)
                    }
                }
            }
        }

    val adsViewModel by lazy { App.getAdsViewModel() }

    private fun openRoleCenter(tabPosition: Int = 0) {
        // Tabs 2 and 3 are gated on the role not being custom. Other tabs open at once.
        if (tabPosition == 2 || tabPosition == 3) {
            runIfCustomRoleSupported { launchRoleCenter(tabPosition) }
            return
        }
        launchRoleCenter(tabPosition)
    }

    private fun launchRoleCenter(tabPosition: Int) {
        roleCenterLauncher.launch(
            Intent(this, RoleCenterActivity::class.java).apply {
                putExtra("aiAdConfigId", aiAdConfigId)
                putExtra("extra_tab_position", tabPosition)
                putExtra("extra_from_chat_role_id", aiAdConfigId)
            }
        )
    }

    private fun openFriendMoments() {
        runIfCustomRoleSupported {
            startActivity(
                Intent(this, RoleCenterActivity::class.java).apply {
                    putExtra("aiAdConfigId", aiAdConfigId)
                    putExtra("extra_from_main_chat", true)
                    putExtra("extra_tab_position", 3)
                }
            )
        }
    }

    private fun openGroupPhoto() {
        runIfCustomRoleSupported {
            startActivity(
                Intent(this, GroupPhotoActivity::class.java).apply {
                    putExtra("extra_ai_role_id", aIDetailsData?.id ?: 0)
                }
            )
        }
    }

    /**
     * 点击后宫：未加入时先调检查接口；若已在后宫中则直接进入列表。
     */
    private fun startAddHarem() {
        runIfCustomRoleSupported {
            // Only an explicit false starts the join check. A null value, such as when details are
            // not loaded, falls through to the toast and opens the list.
            if (aIDetailsData?.joinedHarem == false) {
                // 未加入后宫：先调检查接口
                viewModel.haremCheckJoin(aiAdConfigId)
            } else {
                ToastUtil.showMessage("已在后宫中")
                openHaremPalace()
            }
        }
    }

    private fun openHaremPalace() {
        // The id falls back to parsing aiAdConfigId, then to 0. With no details, "12" gives 12 and
        // "abc" gives 0.
        val aiRoleId = aIDetailsData?.id ?: aiAdConfigId.toIntOrNull() ?: 0
        HaremGameListActivity.start(
            this,
            aiRoleId,
            aIDetailsData?.aiName,
            aIDetailsData?.avatar
        )
    }

    /**
     * isCustomRole has three states. True blocks with a tip, false runs the action, and null means
     * the custom role list has not answered yet.
     */
    private fun runIfCustomRoleSupported(action: () -> Unit) {
        when (isCustomRole) {
            true -> ToastUtil.showMessage(CUSTOM_ROLE_FEATURE_NOT_OPEN_TIP)
            false -> action()
            null -> {
                // The queued lambda re-enters this check instead of calling action directly, so
                // the same true/false rule applies once the flag is known.
                customRolePendingActions += { runIfCustomRoleSupported(action) }
                requestCustomRoleListIfNeeded()
            }
        }
    }

    private fun requestCustomRoleListIfNeeded() {
        // Only one customRoleList request is started while the flag is unknown. Later callers just
        // queue.
        if (!customRoleLoading && isCustomRole == null) {
            customRoleLoading = true
            viewModel.customRoleList()
        }
    }

    private fun flushCustomRolePendingActions() {
        if (customRolePendingActions.isEmpty()) return
        // Copying and clearing before running lets an action queue itself again, if the flag is
        // still null, without changing the list being iterated.
        val actions = customRolePendingActions.toList()
        customRolePendingActions.clear()
        actions.forEach { it.invoke() }
    }

    companion object {
        private const val CUSTOM_ROLE_FEATURE_NOT_OPEN_TIP = "自建角色该功能未开放，敬请期待~"
        private const val GUIDE_SEND_COUNT = 3
        private const val REQUEST_CODE_STORAGE_PERMISSION = 1001
        private const val REQUEST_CODE_VIP = 1002
    }

    // Drops every message after the last "system" / "details" entry
    private fun clearLocalHistory() {
        // indexOfLast yields -1 when there is no "system" or "details" entry, so the start becomes
        // 0 and the whole list is cleared. Example: [system, details, user, assistant] gives 1 + 1
        // = 2, which removes the last two entries.
        val firstMessageIndex = messages.indexOfLast {
            it?.role == "system" || it?.role == "details"
        } + 1
        // When the last entry is itself "system" or "details", the start equals the size, so
        // nothing is removed or redrawn.
        if (firstMessageIndex < messages.size) {
            // Clearing the subList view removes the range from messages itself.
            messages.subList(firstMessageIndex, messages.size).clear()
            mainChatAdapter?.notifyDataSetChanged()
            if (messages.isNotEmpty()) {
                binding.recyclerView.scrollToPosition(messages.size - 1)
            }
        }
    }
}
