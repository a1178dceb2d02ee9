/*
 * Runs a one-to-one chat screen with an AI character. It loads the character's config, details,
 * chat history, intimacy progress, chat settings, outfit background and chat-mode data through
 * ChatViewModel, and rebuilds the shared messages list that MainChatAdapter displays. Paid or
 * limited actions (sending a message, gifts, punishment games, transfers, joining the harem,
 * changing outfits, love records) each go through V5UnlockManager.unlock, and only its grant
 * callback adds messages or fires the matching view model request. Replies come back through the
 * LiveData observers in initObserver, which update the list, dialogs and flags set by earlier
 * calls, such as sending, pendingShowChangeModel and pendingUnlockMode. A main-thread Handler
 * drives a companion timer that fills a progress bar and pauses after 60 seconds without a sent
 * message. The lifecycle callbacks start, pause and release background music, TTS audio and the
 * video background.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.constants.SpConstants
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.extensions.dpToPx
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.AlbumSaver
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ChatBgmPlayer
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.CustomerUtils
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ExoPlayerCacheUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.IntimacyConfigUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.MessageListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatModeUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatSettingsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.LoveRecordGenerateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.AlbumListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestChatModeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.BehaviorTracker
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.VestChatModeManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.RankingActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipPayActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremGameListActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.ChangeNameActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.RoleCenterActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.CurrencyPackageBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat.InspirationSuggestionAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat.MainChatAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ArrearsNoticeDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatPictureDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GiftPlayDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.InsufficientAmountDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PurchaseCurrencyDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.VestPromptDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.VipTipDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.AginUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeClothesDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeModelDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChatGiftDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChatInteractionDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChatModelGuideDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.IntimacyExplanationDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.LoveRecordCardDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.LoveRecordDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.OpenVipDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.VestChatModeDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.handleChatPictureClick
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home.UnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel
import com.google.android.exoplayer2.ExoPlayer
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * The two type parameters are supplied by getViewBinding and getViewModelClass below. The screen
 * itself is wired up in the initObserver, initData and initClick overrides.
 */
class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    private val TAG = "MainChatActivity"
    /**
     * Stays null until getAiAdConfigResult arrives. Most callers read its id with a fallback of 0,
     * so actions taken before the config loads work with an id of 0 or null.
     */
    var aIDetailsData: AIDetailsData? = null

    private var unlockDialog: UnlockDialog? = null
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null
    private var vestLimitGuideDialog: VestPromptDialog? = null
    var vestChatModeDialog: VestChatModeDialog? = null
    /**
     * Guard shared by loadVestChatMode and showVestChangeModelDialog. While one load is in flight,
     * the other call returns at once rather than starting a second load.
     */
    private var vestChatModeLoading = false
    /**
     * Set once the daily send threshold is reached in onMessageSent, so the limit guide is
     * triggered at most once per load. loadVestChatMode clears it again after each completed load.
     */
    private var vestGuideTriggered = false
    /**
     * Counts the non-VIP sends since the last completed vest mode load. It is added to the
     * server's todayChatCount, so the threshold check can include messages the cached data has not
     * seen yet.
     */
    private var vestLocalSentCount = 0
    /**
     * Holds the most recently built mode dialog. chatModeUnlockResult and chatModeSaveResult push
     * fresh data into it and select a mode in it, even after it has been dismissed.
     */
    var changeModelDialog: ChangeModelDialog? = null
    /** 看视频开通会员弹窗（OpenVipLookAdsDelegate 看完视频后计数） */
    var openVipDialog: OpenVipDialog? = null
    private var changeClothesDialog: ChangeClothesDialog? = null
    /**
     * Feeds the inspiration suggestion list. A tap on a suggestion sends it through
     * sendMessageDirectly and closes the panel.
     */
    private var inspirationAdapter: InspirationSuggestionAdapter? = null
    /**
     * Holds the cutout rectangle last passed to guideMask when the change-model guide is laid out.
     */
    private var guideHoleRect: RectF? = null
    /**
     * Set when a granted message is sent. It is cleared by the assistant reply observer or by
     * apiException. The keyboard send action and the moreMenu send path refuse to send while it is
     * true.
     */
    private var sending = false
    private var sentMessageCount = 0
    /**
     * msgId of the bubble whose TTS audio was last requested. onPlayVoiceClick compares against it
     * to turn a second tap into stop, and the player's completion and error listeners clear it.
     */
    private var currentPlayingMsgId: String? = null
    private var chatSettings: ChatSettingsData? = null
    /**
     * Set when the settings screen is launched. The next onResume clears it and requests the
     * settings again.
     */
    private var chatSettingsDirty = false
    /**
     * Last chat-mode data from chatModeGet, chatModeUnlock or chatModeSave. When it is still null,
     * showChangeModelDialog fetches the data instead of opening the dialog.
     */
    private var chatModeUnlockData: ChatModeUnlockData? = null
    /**
     * Last non-blank background music URL from chat settings. onResume uses it to restart music
     * without waiting for a fresh settings response.
     */
    private var chatBgmUrl: String? = null
    private var message: MessageListRequest? = null
    /**
     * Three states: null means the custom-role list has not been answered yet, true means this
     * character is user-built (gated features show a tip), and false means gated features run.
     */
    private var isCustomRole: Boolean? = null
    /**
     * Prevents a second customRoleList request while one is outstanding.
     */
    private var customRoleLoading = false
    /**
     * Actions queued while isCustomRole is null. They are replayed by
     * flushCustomRolePendingActions once the list or its error arrives.
     */
    private val customRolePendingActions = mutableListOf<() -> Unit>()
    private var pendingUnlockMode = 0  // 点击解锁时待解锁的功能
    /**
     * Set when the mode dialog was asked for before chatModeUnlockData existed. The
     * chatModeGetResult and errorState observers consume it and open the dialog.
     */
    private var pendingShowChangeModel = false
    /**
     * Love-record layout waiting on the storage permission prompt (pre-Q devices).
     * onRequestPermissionsResult saves it if permission is granted, then clears it.
     */
    private var pendingSaveLayout: RelativeLayout? = null
    /**
     * Gift and punishment config, first restored from cache and then replaced by the server list.
     * Lock flags on its items are changed in place by the unlock paths and written back to cache.
     */
    private var giftConfigList: GiftConfigData? = null

    /** 用于跳转 RoleCenterActivity */
    var aiAdConfigId: String = ""

    /**
     * Player behind the video background. loadBackground and releaseVideoPlayer replace it or set
     * it to null, so at most one player is attached to videoView.
     */
    private var exoPlayer: ExoPlayer? = null
    private var mainChatAdapter: MainChatAdapter? = null
    /**
     * The list passed to MainChatAdapter.setData. A rebuilt history starts with an optional
     * "system" intro and a "details" entry, followed by user and assistant turns.
     */
    private var messages = mutableListOf<MessageListRequest>()

    /**
     * Newline-joined profile lines built from characterDetailResult. It is copied into the
     * "details" entry each time history is rebuilt.
     */
    private var roleDetails = ""

    // region 定时奖励
    private var timerTotalSeconds = 0
    /**
     * Timer state: the total is companionSingleDuration minutes times 60, and the elapsed count
     * goes up by one per Handler tick of one second.
     */
    private var timerElapsedSeconds = 0
    /**
     * Consumed by the aiIntimacyAdd observer: when set, it is cleared and the follow-up
     * AginUnlockDialog is shown with the intimacy gain.
     */
    var isRewardUp = false   //是否已经点击领取时间奖励
    /**
     * Marks that the pending aiIntimacyAdd call came from claiming the timer reward. This lets the
     * observer tell it apart from the "send_message" calls made after every reply.
     */
    private var isTimerReceive = false
    private var isTimerCompleted = false
    /**
     * True while the inactivity timeout has removed the tick callback. resumeOnlineTimer posts the
     * tick again only from this state.
     */
    private var isTimerPaused = false
    /**
     * The ticking runnable. A new one is created on each startTimerCycle, and pause and resume
     * reuse it.
     */
    private var timerRunnable: Runnable? = null
    // endregion

    //超时弹窗
    private var inactivityRunnable: Runnable? = null
    /**
     * Main-looper Handler, so the timer and inactivity runnables can update views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    // 音乐播放相关
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Result from RoleCenterActivity. A deleted role finishes this screen, a memory wipe trims the
     * local list, and any other OK result refetches the config, which re-runs the whole
     * getAiAdConfigResult chain.
     */
    private val roleCenterLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == android.app.Activity.RESULT_OK) {
                if (result.data?.getBooleanExtra("extra_role_deleted", false) == true) {
                    finish()
                    return@registerForActivityResult
                }
                if (result.data?.getBooleanExtra("extra_memory_cleared", false) == true) {
                    clearLocalHistory()
                    return@registerForActivityResult
                }
                viewModel.getAiAdConfig(aiAdConfigId)
            }
        }

    /**
     * Only the memory-cleared flag is acted on. onResume handles the settings refresh through
     * chatSettingsDirty.
     */
    private val chatSettingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (result.data?.getBooleanExtra("extra_memory_cleared", false) == true) {
                    clearLocalHistory()
                    return@registerForActivityResult
                }

            }
        }

    /**
     * On an OK result from TransferActivity, the transfer is unlocked first. Only on grant is a
     * type 2 user bubble appended and completeTransfer run in lifecycleScope with the amount and
     * remark.
     */
    private val transferLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing intent or extra gives an amount of 0.0. A missing remark becomes an
                // empty string when passed to completeTransfer.
                val amount = result.data?.getDoubleExtra("transferAmount", 0.0) ?: 0.0
                val remark = result.data?.getStringExtra("transferRemark")
                val aiId = aIDetailsData?.id ?: 0
                // An aiId of 0 (config not loaded) is passed as null for both aiId and resourceId
                // through takeIf.
                V5UnlockManager.unlock(
                    activity = this@MainChatActivity,
                    point = V5UnlockPoint.AI_V5_TRANSFER,
                    aiId = aiId.takeIf { it > 0 },
                    resourceId = aiId.takeIf { it > 0 }?.toString(),
                    adTrigger = AdTrigger.AI_MAIN_CHAT_TRANSFER_UNLOCK.value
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
                    // After appending one item, size - 1 is the new bubble. For example, 6
                    // messages scroll to position 5.
                    binding.recyclerView.scrollToPosition(messages.size - 1)
                    lifecycleScope.launch {
                        completeTransfer(aiId, amount, remark.orEmpty(), grant)
                    }
                }
            }
        }

    /**
     * Shared ads view model from App, read lazily on first use by the reward-ad delegates.
     */
    val adsViewModel by lazy { App.adsViewModel }

    /**
     * Tabs 2 and 3 (private album and moments, per the callers below) are gated on the character
     * not being a custom role. Other tabs open directly.
     */
    private fun openRoleCenter(tabPosition: Int = 0) {
        if (tabPosition == 2 || tabPosition == 3) {
            runIfCustomRoleSupported { launchRoleCenter(tabPosition) }
            return
        }
        launchRoleCenter(tabPosition)
    }

    /**
     * The same id is sent under two keys, as the config id and as the chat role the center was
     * opened from. The result comes back to roleCenterLauncher.
     */
    private fun launchRoleCenter(tabPosition: Int) {
        roleCenterLauncher.launch(
            Intent(this, RoleCenterActivity::class.java).apply {
                putExtra("aiAdConfigId", aiAdConfigId)
                putExtra("extra_tab_position", tabPosition)
                putExtra("extra_from_chat_role_id", aiAdConfigId)
            }
        )
    }

    /**
     * Opens the role center on tab 3 as a plain startActivity, so no result comes back here,
     * unlike launchRoleCenter.
     */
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

    /**
     * A missing config sends 0 as the role id.
     */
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
        // Only an explicit joinedHarem == false goes to the server check. A true value, or a null
        // config or flag, takes the "already in harem" branch and opens the palace.
        runIfCustomRoleSupported {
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
        // The id falls back first to the numeric aiAdConfigId and then to 0. For example, no
        // config and id "42" gives 42, and a non-numeric id gives 0.
        val aiRoleId = aIDetailsData?.id ?: aiAdConfigId.toIntOrNull() ?: 0
        HaremGameListActivity.start(
            this,
            aiRoleId,
            aIDetailsData?.aiName,
            aIDetailsData?.avatar
        )
    }

    /**
     * Gate for features closed to custom roles. If the answer is unknown, the call is queued and a
     * list request is started, and it is re-evaluated once the answer arrives.
     */
    private fun runIfCustomRoleSupported(action: () -> Unit) {
        when (isCustomRole) {
            true -> ToastUtil.showMessage(CUSTOM_ROLE_FEATURE_NOT_OPEN_TIP)
            false -> action()
            null -> {
                // Queues a re-call rather than action itself, so the true/false check runs again
                // with the resolved isCustomRole.
                customRolePendingActions += { runIfCustomRoleSupported(action) }
                requestCustomRoleListIfNeeded()
            }
        }
    }

    private fun requestCustomRoleListIfNeeded() {
        // isCustomRole == null is checked as well, so a resolved answer is never refetched by this
        // helper.
        if (!customRoleLoading && isCustomRole == null) {
            customRoleLoading = true
            viewModel.customRoleList()
        }
    }

    private fun flushCustomRolePendingActions() {
        if (customRolePendingActions.isEmpty()) return
        // The queue is copied and cleared before the actions run, so an action that queues again
        // (the flag still null) lands in the fresh list instead of the one being iterated.
        val actions = customRolePendingActions.toList()
        customRolePendingActions.clear()
        actions.forEach { it.invoke() }
    }

    /**
     * Tip shown by runIfCustomRoleSupported for custom roles, plus the request code the storage
     * permission prompt uses.
     */
    companion object {
        private const val CUSTOM_ROLE_FEATURE_NOT_OPEN_TIP = "自建角色该功能未开放，敬请期待~"
        private const val GUIDE_SEND_COUNT = 3
        private const val REQUEST_CODE_STORAGE_PERMISSION = 1001
        private const val REQUEST_CODE_VIP = 1002
    }

    // Drops every message after the last "system" / "details" entry
    private fun clearLocalHistory() {
        // indexOfLast returns -1 when there is no system or details entry, which makes the start
        // index 0, so the whole list is cleared. For [system, details, user, assistant] the start
        // is 2, so two items are removed.
        val firstMessageIndex = messages.indexOfLast {
            it?.role == "system" || it?.role == "details"
        } + 1
        if (firstMessageIndex < messages.size) {
            messages.subList(firstMessageIndex, messages.size).clear()
            mainChatAdapter?.notifyDataSetChanged()
            if (messages.isNotEmpty()) {
                binding.recyclerView.scrollToPosition(messages.size - 1)
            }
        }
    }

    // Drops the trailing user message (if any) and refreshes the list
    private fun rollbackPendingUserMessage() {
        // Only a trailing "user" entry is removed. The adapter is refreshed either way, so an
        // error after the reply still redraws without removing the assistant bubble.
        if (messages.isNotEmpty() && messages.lastOrNull()?.role == "user") {
            messages.removeAt(messages.size - 1)
        }
        mainChatAdapter?.setData(messages)
        mainChatAdapter?.notifyDataSetChanged()
        if (messages.isNotEmpty()) {
            binding.recyclerView.scrollToPosition(messages.size - 1)
        }
    }

    // ✅ 加载背景图片或视频
    private fun loadBackground(url: String?) {
        // A null URL becomes an empty string and falls through to the image branch.
        val s = url.orEmpty()
        // The choice between the video and image view is made from the file suffix alone, without
        // case; for example ".MP4" also plays as video.
        if (s.endsWith(".mp4", ignoreCase = true)) {
            // 视频
            binding.img.visibility = View.GONE
            binding.videoView.visibility = View.VISIBLE
            releaseVideoPlayer() // 释放旧实例，重新创建
            // If playback fails, the player is dropped and the same URL is handed to the image
            // loader in the ImageView instead.
            exoPlayer = ExoPlayerCacheUtil.buildCachedPlayer(this, s) { error ->
                LogUtil.e(TAG, "Video playback error: ${error.message}")
                releaseVideoPlayer()
                binding.img.visibility = View.VISIBLE
                binding.videoView.visibility = View.GONE
                GlideUtil.loadImage(this, s, binding.img)
            }
            binding.videoView.player = exoPlayer
        } else {
            // 图片
            binding.img.visibility = View.VISIBLE
            binding.videoView.visibility = View.GONE
            releaseVideoPlayer()
            GlideUtil.loadImage(this, s, binding.img)
        }
    }

    /** 统一释放视频资源，避免泄漏 */
    private fun releaseVideoPlayer() {
        // Detaching the player from videoView as well leaves no view holding the released
        // instance.
        ExoPlayerCacheUtil.releasePlayer(exoPlayer)
        exoPlayer = null
        binding.videoView.player = null
    }

    private fun releaseMediaPlayer() {
        // stop() is only called on a playing player. reset and release still run for a prepared or
        // idle one, and the field is set to null in every case.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
        }
        mediaPlayer = null
    }

    override fun getViewModelClass(): Class<ChatViewModel> = ChatViewModel::class.java

    override fun getViewBinding(): ActivityMainChatBinding {
        return ActivityMainChatBinding.inflate(layoutInflater)
    }

    // Chat screen. [initObserver] wires the view model's result and error
    // LiveData to the UI: intimacy display, chat history, images, modes, gifts,
    // harem joining and API error handling.
    override fun initObserver() {
        // Custom-role answer: the character counts as custom when its id appears in the returned
        // list, and any queued gated actions run right after.
        super.initObserver()
        viewModel.customRoleListResult.observe(this) { list ->
            isCustomRole = list.any { it.id == aiAdConfigId }
            customRoleLoading = false
            flushCustomRolePendingActions()
        }
        // On a list error the character is treated as non-custom, so queued actions still run
        // instead of waiting forever.
        viewModel.customRoleListError.observe(this) {
            isCustomRole = false
            customRoleLoading = false
            flushCustomRolePendingActions()
        }
        viewModel.getAiAdConfigResult.observe(this) { it ->
            Log.d(TAG, "getAiAdConfigResult: $it-----${AppDataManager.getIntimacyConfigData()}")
            // The config must be assigned before loadGiftConfigFromCache, because the cache key is
            // built from aIDetailsData.id.
            aIDetailsData = it
            // 先从缓存恢复礼物配置
            loadGiftConfigFromCache()
            // 先计算临时亲密度等级，再更新亲密度UI
            val tempCurrentIntimacyLevel = IntimacyConfigUtil.getCurrentStageLevel(it.intimacyValue)
            // Example: intimacy 120 with a next stage threshold of 200 shows the stage name with
            // 120, and sets the bar to max 200 and progress 120. With no next stage the bar is
            // left as it was.
            binding.intimacyTv.text =  IntimacyConfigUtil.getIntimacyConfig(it.intimacyValue)?.name + ":  " + it.intimacyValue
            val next = IntimacyConfigUtil.getNextStage(it.intimacyValue)
            next?.threshold?.toInt()?.let { threshold ->
                binding.intimacyProgressBar.max = threshold
                binding.intimacyProgressBar.setProgress(it.intimacyValue, true)
            }
            val currentIntimacyLevel = tempCurrentIntimacyLevel
            LogUtil.d("ChatActivity", "currentIntimacyLevel: $currentIntimacyLevel")
            // Character details are requested here, and their observer issues the first history
            // request, so history loads only after the config has arrived.
            viewModel.characterDetail(aiAdConfigId)
            setData()
            // Mode data and vest mode data are refreshed on every config result, including the
            // refetch after the role center closes.
            viewModel.chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
            loadVestChatMode()
            viewModel.behaviorAdd(BehaviorTrigger.AI_INTO_MAINCHAT.value,"other","UserInto"
                ,"单人聊天页",BehaviorTrigger.AI_INTO_MAINCHAT.desc,BehaviorTrigger.AI_INTO_MAINCHAT.desc,"${aIDetailsData?.id}-${aIDetailsData?.aiName}","首页","")
        }
        viewModel.characterDetailResult.observe(this) {
            // 拉取聊天记录
            viewModel.singleChatHistory(1, 20,aiAdConfigId ,aIDetailsData?.openingRemarks)
            val strList = mutableListOf<String>()
            // Blank fields are skipped. For example, height "165", blank age, bust "90", waist
            // "60" and blank hip give the lines "身高：165 cm" and "三围：90-60".
            it.height?.takeIf { it.isNotBlank() }?.let {
                strList.add("身高：${it} cm")
            }
            it.age?.takeIf { it.isNotBlank() }?.let {
                strList.add("年龄：${it} 岁")
            }
            val measurements = listOfNotNull(
                it.bust?.takeIf { card -> card.isNotBlank() },
                it.waist?.takeIf { card -> card.isNotBlank() },
                it.hip?.takeIf { card -> card.isNotBlank() }
            )
            if (measurements.isNotEmpty()) {
                strList.add("三围：${measurements.joinToString("-")}")
            }
            it.introduction?.takeIf { it.isNotBlank() }?.let {
                strList.add("简介：${it}")
            }
            roleDetails = strList.joinToString("\n")
        }
        // Updates the text and bar the same way as the config observer, then writes the new value
        // back into aIDetailsData so later checks (name change, exclusive call name) see it.
        viewModel.intimacyBoostByAdResult.observe(this) {
            Log.d(TAG, "intimacyBoostByAdResult: $it")
            // 看广告提升亲密度后刷新亲密度UI
            IntimacyConfigUtil.getCurrentStageLevel(it.currentIntimacy)
            binding.intimacyTv.text =  IntimacyConfigUtil.getIntimacyConfig(it.currentIntimacy)?.name + ":  " + it.currentIntimacy
            val next = IntimacyConfigUtil.getNextStage(it.currentIntimacy)
            next?.threshold?.toInt()?.let { threshold ->
                binding.intimacyProgressBar.max = threshold
                binding.intimacyProgressBar.setProgress(it.currentIntimacy, true)
            }
            aIDetailsData?.intimacyValue = it.currentIntimacy

        }
        // Fires both for the "send_message" calls after each reply and for timer reward claims.
        // isTimerCompleted, isTimerReceive and isRewardUp limit the timer and dialog handling to
        // claims.
        viewModel.aiIntimacyAddResult.observe(this) {
            Log.d(TAG, "aiIntimacyAddResult: $it")
            // 当亲密度更新操作后使用
            AppDataManager.getIntimacyConfigData()?.undoneCount = it.undoneCount
            aIDetailsData?.intimacyValue = it.intimacyAfter
            if (isTimerCompleted&&isTimerReceive){
                isTimerReceive  = false
                binding.progressBar.progress = 10000
                // An undoneCount of 0 hides the companion bar. Any other count restarts a full
                // timer cycle for the next reward.
                if (it.undoneCount == 0){
                    binding.progressBarTv.text = "已领取"
                    binding.progressBarLl.visibility = View.GONE
                }else{
                    binding.progressBarTv.text = "陪伴"
                    binding.progressBarLl.visibility = View.VISIBLE
                    startTimerCycle()
                }
            }
            if (isRewardUp) {
                isRewardUp = false
                showAginUnlockDialog(it.intimacyAdd.toString())
            }
        }
        // Entry point of the companion timer: initData requests the undone count, and
        // setOnLineTimer only runs when the count is non-zero.
        viewModel.getUndoneCountResult.observe(this) {
            if (it.undoneCount == 0){
                // 未完成次数为 0 表示奖励已全部领取：直接展示完成态，不启动定时器
                binding.progressBar.max = 10000
                binding.progressBar.progress = 10000
                binding.progressBarTv.text = "已领取"
                binding.progressBarLl.visibility = View.GONE
            }else{
                // 仍有未完成次数：展示进度区域并启动在线计时
                binding.progressBarLl.visibility = View.VISIBLE
                setOnLineTimer()
            }
        }
        viewModel.singleChatResult.observe(this) {
            Log.d(TAG, "singleChatResult: $it")
            // 消息类型为 2 时重新拉取聊天记录
            if (it.messageType == 2) {
                viewModel.singleChatHistory(1, 20,aiAdConfigId ,aIDetailsData?.openingRemarks)
                return@observe
            }

            val content = it.content ?: ""
            val newId = it.recordId?.toString() ?: ""
            // An absent recordId gives an empty msgId, which onPlayVoiceClick treats as not
            // playable.
            val assistantMsg = MessageListRequest(
                role = "assistant",
                content = content,
                msgId = newId
            )
            // 最后一条已是 assistant 时替换它，否则追加
            if (messages.lastOrNull()?.role == "assistant") {
                messages.removeAt(messages.size - 1)
            }
            messages.add(assistantMsg)
            // 刷新列表
            mainChatAdapter?.setData(messages)
            mainChatAdapter?.notifyDataSetChanged()
            binding.recyclerView.scrollToPosition(messages.size - 1)
            sending = false
            // Each reply also reports a "send_message" intimacy action. Its result is handled by
            // aiIntimacyAddResult.
            viewModel.aiIntimacyAdd(aiAdConfigId,"send_message")
            viewModel.behaviorAdd(BehaviorTrigger.AI_MESSAGE_SEND_SUCCESS.value,"other","other"
                ,"聊天页","消息发送成功","","","首页","")
        }
        viewModel.imageGenerationCreateResult.observe(this) {
            Log.d(TAG, "imageGenerationCreateResult: $it")
            dismissLoadingDialog()
            val url = it.imageUrl
            // An empty URL does nothing here, while the loading dialog has already been dismissed
            // above.
            if (!url.isNullOrEmpty()) {
                val msgId =  it.recordId?.toString() ?: ""
                // Matches the server recordId against the bubble's msgId. If no bubble matches,
                // the list is unchanged, but the picture dialog is still shown.
                val index = messages.indexOfFirst { msg -> msg.msgId == msgId }
                if (index >= 0) {
                    // copy() replaces the element with a new instance instead of changing the
                    // shared one.
                    messages[index] = messages[index].copy(imageUrl = url)
                    mainChatAdapter?.notifyDataSetChanged()
                }
                ChatPictureDialog(this, url).show()
            }
        }
        // Any error clears the loading dialog. A pending mode dialog request is retried with
        // whatever mode data is cached.
        viewModel.errorState.observe(this) {
            dismissLoadingDialog()
            // 接口报错时仍展示待打开的模式切换弹窗
            if (pendingShowChangeModel) {
                pendingShowChangeModel = false
                showChangeModelDialog(chatModeUnlockData)
            }
        }
        viewModel.singleChatHistoryResult.observe(this) { historyInfo ->
            Log.d(TAG, "singleChatHistoryResult: $historyInfo")
            // History always rebuilds the list from scratch, so a reload after a voice reply or a
            // refetch drops any local-only bubbles.
            messages.clear()
            // 角色简介
            if (!TextUtils.isEmpty(aIDetailsData?.introduction)) {
                // The exclusive call name is added to the intro only once intimacy reaches the
                // threshold of stage index 1. For example, a threshold of 100 and intimacy 100
                // adds it, and 99 does not.
                val levelByIndex= IntimacyConfigUtil.getStageByIndex(1)
                var exclusiveCallName = ""
                val threshold = levelByIndex?.threshold
                val intimacyValue = aIDetailsData?.intimacyValue
                if (intimacyValue != null && threshold != null && intimacyValue >= threshold){
                    if (!TextUtils.isEmpty(aIDetailsData?.exclusiveCallName)){
                        exclusiveCallName = "你需要称呼我为：${aIDetailsData?.exclusiveCallName}"
                    }
                }
                messages.add(
                    MessageListRequest(
                        role = "system",
                        content = "${aIDetailsData?.introduction ?: ""}${exclusiveCallName}"
                    )
                )
            }
            // 角色详情
            messages.add(
                MessageListRequest(
                    role = "details",
                    content = roleDetails
                )
            )
            // 将历史记录转换为 MessageListRequest 并添加到 messages 列表
            historyInfo.records.reversed().forEach { record ->
                val isVoice = record.messageType == 2
                val isTransferSpecified = record.messageType == 3
                val content = record.userQuestion?.trim() ?: ""
                val aiContent = record.aiAnswer?.trim() ?: ""
                val msgId = record.id?.trim() ?: ""
                if (isTransferSpecified) {
                    messages.add(
                        MessageListRequest(
                            role = "assistant",
                            content = "",
                            messageType = 3,
                            transferAmount = record.transferAmount,
                            transferRemark = record.transferRemark,
                            transferReceiveStatus = record.transferReceiveStatus
                        )
                    )
                }
                // A user bubble needs text or a voice type and must not be a transfer record. A
                // voice record with an empty question still gets a user bubble with messageType 2.
                if ((content.isNotEmpty() || isVoice) && !isTransferSpecified) {
                    messages.add(
                        MessageListRequest(
                            role = "user",
                            content = content,
                            messageType = if (isVoice) 2 else null,
                            transferAmount = record.transferAmount,
                            transferRemark = record.transferRemark,
                            transferReceiveStatus = record.transferReceiveStatus
                        )
                    )
                }
                // A record with only an image and no answer still gets an assistant bubble, with
                // empty text and its image URL.
                if (aiContent.isNotEmpty() || !record.imageUrl.isNullOrEmpty() ) {
                    messages.add(
                        MessageListRequest(
                            role = "assistant",
                            content = aiContent,
                            msgId = msgId,
                            imageUrl = record.imageUrl?:""
                        )
                    )
                }
            }

            LogUtil.d("MainChatActivity", "messages: $messages")
            mainChatAdapter?.setData(messages)
            mainChatAdapter?.notifyDataSetChanged()
            // With the system and details entries always added, the list is never empty here, so
            // size - 1 is at least 0.
            binding.recyclerView.scrollToPosition(messages.size - 1)
        }
        viewModel.contentAiAdUnlockDetailAddResult.observe(this) {
            Log.d(TAG, "contentAiAdUnlockDetailAddResult: $it")
            // Only a true result counts as success. The toast, tracking event and dialog dismissal
            // run only then.
            if (it){
                ToastUtil.showMessage("已成功解锁对话次数~")
                viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_UNLOCK.value,"other","other"
                    ,"续费解锁弹窗","解锁成功","","","首页","")
                unlockDialog?.dismiss()
            }
        }
        viewModel.chatModeUnlockResult.observe(this) { data ->
            changeModelDialog?.setData(data)
            chatModeUnlockData = data
            // 有待选中的模式时，数据返回后自动选中该模式
            val pending = pendingUnlockMode
            // pendingUnlockMode is set by showUnlockModelTipDialog. Selecting it in the dialog and
            // then resetting to 0 makes sure a later unlock result does not reselect an old mode.
            if (pending != 0) {
                changeModelDialog?.selectMode(pending)
                pendingUnlockMode = 0
            }
        }
        viewModel.chatModeSaveResult.observe(this) { data ->
            ToastUtil.showMessage("模式更换成功")
            changeModelDialog?.setData(data)
            chatModeUnlockData = data
        }
        // Settings carry both the music choice and the bubble styles. Both are applied on each
        // response, including the one requested by every onResume.
        viewModel.chatSettingsResult.observe(this) { data ->
            chatSettings = data
            applyChatBgm(data)
            mainChatAdapter?.setChatBubbleStyle(data.aiBubble,data.userBubble)
        }
        viewModel.chatModeGetResult.observe(this) { data ->
            chatModeUnlockData = data
            // Only a pending request opens the dialog. Routine refreshes from onResume and the
            // config chain just update chatModeUnlockData.
            if (pendingShowChangeModel) {
                pendingShowChangeModel = false
                showChangeModelDialog(data)
            }
        }
        viewModel.privateAlbumListResult.observe(this) { list ->
            Log.d(TAG, "privateAlbumListResult: $list")
            showChangeClothesDialog(list)
        }
        // A blank dressBgUrl keeps whatever background is on screen, such as the config's bgImg.
        viewModel.dressChangeGetResult.observe(this) { data ->
            if (!TextUtils.isEmpty(data.dressBgUrl)) {
                loadBackground(data.dressBgUrl)
            }
        }
        viewModel.dressChangeSaveResult.observe(this) { success ->
            loadingDialog.dismiss()
            if (success) {
                // A successful save is confirmed by refetching the dress, whose observer swaps the
                // background.
                viewModel.dressChangeGet(aiAdConfigId)
            } else {
                ToastUtil.showMessage("更衣失败，请稍后重试")
            }
        }
        viewModel.dressChangeSaveError.observe(this) { msg ->
            loadingDialog.dismiss()
            ToastUtil.showMessage("更衣失败，请稍后重试")
        }
        viewModel.haremJoinResult.observe(this) {
            Log.d(TAG, "haremJoinResult: $it")
            // The local flag is set so later harem taps go straight to the palace without another
            // server check.
            aIDetailsData?.joinedHarem = true
            ToastUtil.showMessage("加入成功")
            openHaremPalace()
        }
        viewModel.haremCheckJoinResult.observe(this) { data ->
            if (data.alreadyJoined) {
                ToastUtil.showMessage("已在后宫中")
                openHaremPalace()
                return@observe
            }
            // 需要扩充宫殿时先弹扩充弹窗，否则直接弹加入弹窗
            if (data.needExpand) {
                showAddPalaceDialog()
            } else {
                showAddHaremDialog()
            }
        }
        viewModel.haremExpandResult.observe(this) { data ->
            ToastUtil.showMessage("宫殿增加成功")
            showAddHaremDialog()
        }
        viewModel.chatInspireRepliesResult.observe(this) { list ->
            Log.d(TAG, "chatInspireRepliesResult: $list")
            // The loading spinner started by the inspiration button is swapped for the list once
            // suggestions arrive.
            inspirationAdapter?.setData(list)
            inspirationAdapter?.notifyDataSetChanged()
            binding.inspirationLoading.visibility = View.GONE
            binding.inspirationRecyclerView.visibility = View.VISIBLE
        }
        viewModel.chatTtsResult.observe(this) { data ->
            Log.d(TAG, "chatTtsResult: $data")
            loadingDialog.dismiss()
            // 文本转语音：合成成功后播放音频
            releaseMediaPlayer()
            if (!TextUtils.isEmpty(data.fileUrl)) {
                try {
                    val player = MediaPlayer()
                    player.setOnPreparedListener { player.start() }
                    player.setOnCompletionListener {
                        // 播放完成后擦除当前正在播放的气泡 msgId
                        currentPlayingMsgId = null
                    }
                    // Returning false from the error listener makes MediaPlayer also call the
                    // completion listener, which also clears currentPlayingMsgId.
                    player.setOnErrorListener { _, _, _ ->
                        currentPlayingMsgId = null
                        false
                    }
                    player.setDataSource(data.fileUrl)
                    // prepareAsync defers start() to the prepared listener, so playback begins
                    // once the URL has buffered.
                    player.prepareAsync()
                    mediaPlayer = player
                } catch (e: Exception) {
                    LogUtil.e(TAG, "chatTts init player failed: ${e.message}")
                    currentPlayingMsgId = null
                }
            }
        }
        // 礼物配置列表：叠加解锁状态并写入缓存
        viewModel.giftConfigListResult.observe(this) { list ->
            Log.d(TAG, "giftConfigListResult: $list")
            giftConfigList =list
            // Unlock flags must be merged before saving: applyUnlockStateToGiftList reads the old
            // cache, and saving first would overwrite the lock states it needs to restore.
            applyUnlockStateToGiftList()
            saveGiftConfigToCache()
        }
        // 爱情纪录：生成成功后展示卡片图弹窗
        viewModel.loveRecordGenerateResult.observe(this) { data ->
            Log.d(TAG, "loveRecordGenerateResult: $data")
            showLoveRecordCardDialog(data)
        }
        // API 异常：先回滚待发送的用户消息，再按错误码展示对应弹窗
        viewModel.apiException.observe(this) { ex ->
            Log.d(TAG, "apiException: $ex")
            // Every exception clears sending and the loading dialog. Codes not listed below leave
            // the user bubble in place.
            sending = false
            dismissLoadingDialog()
            when (ex.code) {
                400 -> {
                    rollbackPendingUserMessage()
                }
                609 -> {
                    rollbackPendingUserMessage()
                    showInsufficientAmountDialog()
                }
                606 -> {
                    rollbackPendingUserMessage()
                    // 根据 isNoRisk 显示不同解锁弹窗
                    if (App.isNoRisk()){
                        showChatUnlocDialog(0)
                    }else{
                        showChatUnlocDialog(1)
                    }
                }
                607 -> {
                    rollbackPendingUserMessage()
                    showChatUnlocDialog(1)
                }
                601 -> { // 续费解锁
                    rollbackPendingUserMessage()
                    showUnlockDialog()
                    viewModel.behaviorAdd(BehaviorTrigger.AI_MESSAGE_SEND_FAIL.value,"other","other"
                        ,"聊天页","消息发送失败","","","首页","")
                }
                602 -> {
                    ToastUtil.showMessage(ex.msg)
                    rollbackPendingUserMessage()
                    viewModel.behaviorAdd(BehaviorTrigger.AI_WORD_INTERCEPTION.value,"other","other"
                        ,"聊天页","敏感词拦截","","","首页","")
                    viewModel.behaviorAdd(BehaviorTrigger.AI_MESSAGE_SEND_FAIL.value,"other","other"
                        ,"聊天页","消息发送失败","","","首页","")

                }
                603 -> { // VIP 解锁
                    rollbackPendingUserMessage()
                    showGoVipDialog()
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // The id is kept as a string and parsed with toIntOrNull or toLongOrNull at each call
        // site, and 0 is used when it is not numeric.
        aiAdConfigId = intent.getStringExtra("aiAdConfigId") ?: ""

        // 初始化 RecyclerView
        mainChatAdapter = MainChatAdapter(this, 1)

        // Top-to-bottom layout. Callers scroll to size - 1 after each change to keep the newest
        // bubble in view.
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = mainChatAdapter

        // 注册 RecyclerView 高度变化监听器，确保在键盘弹出时滚动到最后一条
        // 监听 RecyclerView 本身的高度变化，而不是 root 的
        binding.recyclerView.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val bottomChanged = bottom < oldBottom
            if (bottomChanged) {
                // 当高度变小（键盘弹出），滚动到底部
                // 使用 post 确保在布局完成后执行滚动
                binding.recyclerView.post {
                    // The count is read inside post, after layout, so it reflects bubbles added in
                    // the same frame.
                    val itemCount = mainChatAdapter?.itemCount ?: 0
                    if (itemCount > 0) {
                        binding.recyclerView.scrollToPosition(itemCount - 1)
                    }
                }
            }
        }

        // 存储原始的 margin 值
        val originalGuideMargin = (binding.bottomInputLayout.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        // Both original margins are captured once, so each insets pass adds to the XML value
        // instead of stacking on an earlier result.
        val originalToolMarginTop = (binding.topLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            binding.bottomMenu.visibility=View.GONE
            binding.inspiration.setImageResource(R.drawable.ic_more_send)
            binding.inspirationLayout.visibility=View.GONE
            // 更新右下角图片
            updateMoreMenuIcon()
            // 获取输入法（键盘）的Insets
            val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
            // 获取系统栏的Insets（导航栏）
            val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // 计算需要额外增加的底部间距：
            // 如果键盘高度大于导航栏高度，取两者之差；
            // 否则为 0。
            val bottomPadding = if (imeInsets.bottom > systemBarsInsets.bottom) {
                // Example: a keyboard inset of 900 px with a navigation bar of 120 px adds 780 px
                // to the input's margin. Together with the 120 px root padding below, the input
                // clears the full 900 px.
                imeInsets.bottom - systemBarsInsets.bottom
            } else {
                0
            }

            // 更新 bottomInputLayout 的 margin，保持原始 margin 值并增加底部间距
            val layoutParams = binding.bottomInputLayout.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is always original + bottomPadding, so closing the keyboard (padding 0)
            // restores the XML value.
            layoutParams.bottomMargin = originalGuideMargin + bottomPadding
            binding.bottomInputLayout.layoutParams = layoutParams

            // 仅设置根视图的左、右、下内边距
            view.setPadding(
                systemBarsInsets.left,
                0, // 顶部由 topLayout 的 margin 处理
                systemBarsInsets.right,
                systemBarsInsets.bottom // 底部留出导航栏的空间
            )

            // 更新 topLayout 的 margin，保持原始 margin 值并增加顶部间距
            val toolLayoutParams = binding.topLayout.layoutParams as ViewGroup.MarginLayoutParams
            // The status bar height is added to the top bar's margin instead of padding the root,
            // so the background behind it still reaches the top edge.
            toolLayoutParams.topMargin = originalToolMarginTop + systemBarsInsets.top
            binding.topLayout.layoutParams = toolLayoutParams
            // 返回原始的insets，以便它们可以继续向子视图分发
            windowInsets
        }
        // 加载广告配置
        viewModel.getAiAdConfig(aiAdConfigId)
        // 获取未完成任务数量
        viewModel.getUndoneCount(aiAdConfigId)
        // 获取自定义角色列表
        requestCustomRoleListIfNeeded()
        // 初始化灵感推荐适配器
        inspirationAdapter = InspirationSuggestionAdapter { suggestion ->
            // 点击灵感推荐后直接发送消息
            sendMessageDirectly(suggestion)
            // 隐藏灵感推荐布局
            binding.inspirationLayout.visibility = View.GONE
            // Restores the closed-panel icon that the inspiration button swaps in when the panel
            // opens.
            binding.inspiration.setImageResource(R.drawable.ic_more_send)
        }
        // Suggestions use their own vertical list, separate from the chat RecyclerView.
        binding.inspirationRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.inspirationRecyclerView.adapter = inspirationAdapter


        // Applies font 0 to the heart-value label and the input box.
        FontManager.applyFont(binding.hotNum, 0)
        FontManager.applyFont(binding.messageInput, 0)

        // Fetches the gift config on entry. The cached copy is restored earlier, once the config
        // result arrives.
        viewModel.giftConfigList()
        
        // 首次进入时显示切换模型引导
        showChatModelDialogOnFirstEnter()
    }


    private fun showChatModelDialogOnFirstEnter() {
        // VIP and non-VIP users have separate date keys, so becoming VIP can show the guide a
        // second time on the same day.
        val isVip = App.isVIP()
        // 根据VIP状态使用不同的key
        val dateKey = if (isVip) "chat_model_guide_shown_date_vip" else "chat_model_guide_shown_date_normal"
        
        // 检查是否已经显示过今天的引导
        if (isGuideShownToday(dateKey)) return
        
        // 延迟显示，确保布局已完成
        binding.root.post {
            // The post runs after the first layout pass. A screen closed before then skips the
            // guide.
            if (!isFinishing && !isDestroyed) {
                showChangeModelGuideIfNeeded(dateKey)
            }
        }
    }

    /**
     * The date is written before the dialog is shown, so the dialog counts as shown for today even
     * if it is closed at once.
     */
    private fun showChatModelGuideDialogOnce() {
        // 检查是否已经显示过弹窗
        val dialogKey = "chat_model_dialog_shown_date"
        if (isGuideShownToday(dialogKey)) return
        
        // 记录已显示弹窗
        SpUtil.putString(this, dialogKey, todayDate())
        
        showChatModelGuideDialog()
    }



    /**
     * 展示“切换模型”功能引导（底部左)
     * 每天最多展示一次
     */
    private fun showChangeModelGuideIfNeeded(dateKey: String) {
        // 检查是否已经显示过今天的引导
        if (isGuideShownToday(dateKey)) return

        // INVISIBLE keeps the overlay measured, so its height can reach the layout listener while
        // nothing is drawn.
        binding.guideLayout.visibility = View.INVISIBLE
        // Layout may pass more than once before both the overlay and the target have a height. The
        // listener waits for that instead of running once.
        binding.guideLayout.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val target = binding.changeModel2
                    // A zero height on either view means layout is not finished, so this pass is
                    // skipped and the next one is awaited.
                    if (binding.guideLayout.height > 0 && target.height > 0) {
                        // The listener is removed first, so the guide is positioned at most once
                        // even if the activity check below returns.
                        binding.guideLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // Activity已销毁时不显示
                        if (isFinishing || isDestroyed) return

                        // 1) 计算目标视图在 guideLayout 中的位置
                        val targetLoc = IntArray(2)
                        // Both positions are in window coordinates, so their difference gives the
                        // target's offset inside guideLayout.
                        target.getLocationInWindow(targetLoc)
                        val rootLoc = IntArray(2)
                        binding.guideLayout.getLocationInWindow(rootLoc)

// Step 1: Calculate the center of the target view in guideLayout coordinates
                        val targetLeft = (targetLoc[0] - rootLoc[0]).toFloat()
                        val targetTop = (targetLoc[1] - rootLoc[1]).toFloat()

                        // Example: target at (80, 1484) sized 40×32 gives a centre of (100, 1500).
                        val holeCenterX = targetLeft + target.width / 2f
                        val holeCenterY = targetTop + target.height / 2f
// Step 2: Calculate the hole bounds in Guide coordinates
                        val holeRadius = (Math.max(target.width, target.height) / 2f) + dpToPx(8)
                        val holeLeft = holeCenterX - holeRadius
                        val holeTop = holeCenterY - holeRadius
                        val holeRight = holeCenterX + holeRadius
                        val holeBottom = holeCenterY + holeRadius
                        val holeRectF = RectF(holeLeft, holeTop, holeRight, holeBottom)

                        // Step 3: Set Hole in Mask
                        binding.guideMask.setHole(holeRectF)
                        // The rectangle is the same square one passed to the mask above.
                        guideHoleRect = holeRectF

                        // Step 4: Position TextView (bottom-left-ish)
                        // 将文字放在镂空区域上方
                        val tv = binding.guideText
                        // Measured with UNSPECIFIED so the text's natural size is known before it
                        // is positioned.
                        tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

                        val lp = tv.layoutParams as FrameLayout.LayoutParams
                        // Gravity is set to the bottom-start corner, so bottomMargin is measured
                        // up from the overlay's bottom edge.
                        lp.gravity =Gravity.BOTTOM or Gravity.START
                            
                            // 水平偏左
                            lp.leftMargin = (holeCenterX - dpToPx(20)).toInt()//往左边靠一点
                            
                            // 垂直位置：底部

                        val tvMarginTop=dpToPx(8) // 文字与镂空区域之间的间隙
                        // Example: overlay height 1800 and hole top 1456 give 344, plus an 8 dp
                        // gap of 24 for a bottom margin of 368, which puts the text just above the
                        // hole.
                        val tvBottomMargin=binding.guideLayout.height - holeTop // 镂空区域顶部到底部的距离

                        // The distance is truncated to an Int before the gap is added.
                        lp.bottomMargin = tvBottomMargin.toInt() + tvMarginTop
                        tv.layoutParams = lp

                        // 3) 显示引导层
                        binding.guideLayout.visibility = View.VISIBLE

                        // 4) 记录已展示
                        SpUtil.putString(this@MainChatActivity, dateKey, todayDate())
                    }
                }
            }
        )
    }

    override fun initClick() {
        super.initClick()
        // One tap anywhere on the overlay dismisses the guide. The date was already recorded when
        // it was shown.
        binding.guideLayout.setOnClickListener { binding.guideLayout.visibility = View.GONE }
        binding.back.setOnClickListener { finish() }

        // The adapter was created in initData, which has to run before this method for the
        // listener to attach.
        mainChatAdapter?.setOnItemClickListener(object : MainChatAdapter.OnItemClickListener {

            override fun onItemClick(view: View, position: Int, dataBean: MessageListRequest?) {
            }



            override fun onChatPictureClick(position: Int, dataBean: MessageListRequest?) {

                val aiId = aIDetailsData?.id ?: 0
                // handleChatPictureClick decides whether a generation is needed. Only its payload
                // callback shows loading and starts generation, using the bubble's msgId as a Long
                // (0 if unparsable).
                this@MainChatActivity.handleChatPictureClick(dataBean?.imageUrl, aiId) { payload ->
                    showLoadingDialog()
                    viewModel.imageGenerationCreate(
                        dataBean?.msgId?.toLongOrNull() ?: 0L,
                        aiId,
                        payload.operationId,
                        payload.resourceId
                    )
                }
            }


            override fun onClickChangeName() {
                super.onClickChangeName()
                // Renaming needs intimacy stage level 2 or higher. A missing config is checked as
                // intimacy 0.
                if (IntimacyConfigUtil. getCurrentStageLevel(aIDetailsData?.intimacyValue ?: 0)>=2){
                    val intent = Intent(this@MainChatActivity, ChangeNameActivity::class.java)
                    aiAdConfigId?.let { intent.putExtra("aiAdConfigId", it) }
                    aIDetailsData?.aiName?.let { intent.putExtra("aiAdConfigName", it) }
                    aIDetailsData?.avatar?.let { intent.putExtra("aiAdConfigImg", it) }
                    startActivity(intent)
                }else{
                    ToastUtil.showMessage("亲密度不够哦")
                }
            }

            override fun onPlayTipClick(type: MainChatAdapter.PlayTipType, dataBean: MessageListRequest?) {
                when (type) {
                    MainChatAdapter.PlayTipType.HAREM ->{

                        viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            "点击聊天添加后宫-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
                        startAddHarem()

                    }
                    MainChatAdapter.PlayTipType.INTIMATE_SCENE -> {
                        startActivity(
                            Intent(this@MainChatActivity, MainActivity::class.java).putExtra(
                                "extra_go_to_square", true))
                    }
                    MainChatAdapter.PlayTipType.PHOTO -> {
                        // Opens GroupPhotoActivity without the role id extra that openGroupPhoto
                        // passes.
                        runIfCustomRoleSupported {
                            startActivity(Intent(this@MainChatActivity, GroupPhotoActivity::class.java))
                        }
                    }
                    MainChatAdapter.PlayTipType.PUNISHMENT_GAME ->{
                        viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            "点击聊天栏惩罚游戏-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
                        showPunishmentGameDialog()
                    }
                    MainChatAdapter.PlayTipType.CHANGE_MODEL -> {
                        viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            "点击快捷回复切换对话模式-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
                        showVestChangeModelDialog()
                    }
                    MainChatAdapter.PlayTipType.OUTFIT_CHANGE -> {
                        openChangeClothes()

                    }
                    MainChatAdapter.PlayTipType.MOMENTS -> {
                        openRoleCenter(3)
                    }
                    MainChatAdapter.PlayTipType.LOVE_RECORD -> {
                        showLoveRecordCardDialog()
                    }
                    MainChatAdapter.PlayTipType.INTIMACY -> {
                        // A fresh ad group id per tap. It is passed to both the reward delegate
                        // and the intimacyBoostByAd request, so the server can match the ad to the
                        // boost.
                        val bannerGroupId = AdIdGenerator.generateIdForAdGroupId()
                        AdShowManager.showRewardAd(this@MainChatActivity,
                            ChatPlayTipRewardDelegate(
                                bannerGroupId, adsViewModel,
                                AdTrigger.AI_MAIN_CHAT_UP_INTIMACY.value,
                                loadingDialog = loadingDialog
                            ) {
                                viewModel.intimacyBoostByAd(
                                    aiAdConfigId,
                                    bannerGroupId
                                )
                            },false)
                    }
                    MainChatAdapter.PlayTipType.PRIVATE_ALBUM -> openRoleCenter(2)
                    MainChatAdapter.PlayTipType.VIP -> {
                        viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                            "点击快捷回复开通会员-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
                        startActivity(Intent(this@MainChatActivity, VipNewActivity::class.java))
                    }
                    MainChatAdapter.PlayTipType.RANKING -> {
                        val intent = Intent(this@MainChatActivity, RankingActivity::class.java)
                        aiAdConfigId?.let { intent.putExtra("aiAdConfigId", it) }
                        startActivity(intent)
                    }
                }
            }


            override fun onPlayVoiceClick(position: Int, dataBean: MessageListRequest?) {
                // Bubbles with no msgId cannot be voiced, because the TTS request is keyed by it.
                val msgId = dataBean?.msgId
                if (TextUtils.isEmpty(msgId)) return

                //如果正在播放当前音频，停止
                val isSameMsg = currentPlayingMsgId == msgId
                // A tap on the bubble that is playing stops it. A tap on another bubble, or on a
                // finished one, requests new audio.
                val playing = mediaPlayer?.isPlaying == true
                if (playing && isSameMsg) {
                    releaseMediaPlayer()
                    currentPlayingMsgId = null
                    mainChatAdapter?.notifyDataSetChanged()
                    return
                }

                // The id is stored before the request, so chatTtsResult's listeners clear the
                // right bubble. The old player is released only when the new result arrives.
                currentPlayingMsgId = msgId
                loadingDialog.show()
                viewModel.chatTts(aiAdConfigId,dataBean?.content.toString(),msgId.toString())
            }
        })


        binding.headImgCard.setOnClickListener {
            openRoleCenter()
        }

        binding.root.setOnClickListener {
            hideKeyboard()
        }

        // Opens the rename screen directly, without the intimacy level check used by the bubble's
        // rename action.
        binding.exclusiveIdentity.setOnClickListener {
            val intent = Intent(this@MainChatActivity, ChangeNameActivity::class.java)
            aiAdConfigId?.let { intent.putExtra("aiAdConfigId", it) }
            aIDetailsData?.aiName?.let { intent.putExtra("aiAdConfigName", it) }
            aIDetailsData?.avatar?.let { intent.putExtra("aiAdConfigImg", it) }
            startActivity(intent)
        }

        binding.addHarem.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击顶部添加后宫-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            startAddHarem()
        }
        // 顶部菜单
        binding.menu.setOnClickListener {
            if (binding.topMenu.visibility == View.GONE) {
                binding.topMenu.visibility = View.VISIBLE
            } else {
                binding.topMenu.visibility = View.GONE
            }
        }

        // 输入框回车键监听
        binding.messageInput.setOnEditorActionListener { _, actionId, event ->
            val isSend = actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEND
            // A hardware Enter counts only on ACTION_DOWN, so one key press does not send twice on
            // the up event.
            val isEnter = event?.keyCode == android.view.KeyEvent.KEYCODE_ENTER
                    && event.action == android.view.KeyEvent.ACTION_DOWN

            if (isSend || isEnter) {
                val message = binding.messageInput.text?.toString()?.trim()
                // Blank text or an unfinished send leaves the input as it is, but the event is
                // still consumed below.
                if (!message.isNullOrEmpty() && !sending) {
                    sendMessageDirectly(message)
                    binding.messageInput.text?.clear()
                }
                true
            } else {
                false
            }
        }

        // Recomputes the moreMenu icon on every edit, so it turns into a send button as soon as
        // the text is not blank.
        binding.messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateMoreMenuIcon()
            }
        })

        // The inspiration button hides the keyboard and the tool menu, then toggles the suggestion
        // panel. Opening it always requests fresh suggestions.
        binding.inspiration.setOnClickListener {
            hideKeyboard()
            binding.bottomMenu.visibility = View.GONE
            updateMoreMenuIcon()
            if (binding.inspirationLayout.visibility == View.GONE){
                binding.inspiration.setImageResource(R.drawable.ic_more_send_true)
                binding.inspirationLayout.visibility= View.VISIBLE

                binding.inspirationLoading.visibility = View.VISIBLE
                binding.inspirationRecyclerView.visibility = View.GONE
                viewModel.chatInspireReplies(aiAdConfigId)
            }else{
                binding.inspiration.setImageResource(R.drawable.ic_more_send)
                binding.inspirationLayout.visibility= View.GONE
            }
        }

        // 更多菜单
        binding.moreMenu.setOnClickListener {
            // The same button either sends the typed text or, when the input is blank, toggles the
            // bottom tool menu.
            if (hasInputText()) {
                val message = binding.messageInput.text?.toString()?.trim()
                if (!message.isNullOrEmpty() && !sending) {
                    sendMessageDirectly(message)
                    binding.messageInput.text?.clear()
                }
            } else {
                viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                    "点击更多功能-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
                hideKeyboard()
                binding.inspiration.setImageResource(R.drawable.ic_more_send)
                binding.inspirationLayout.visibility= View.GONE
                // 切换底部菜单显示
                if (binding.bottomMenu.visibility == View.GONE) {
                    binding.moreMenu.setImageResource(R.drawable.ic_show_menu)
                    binding.bottomMenu.visibility = View.VISIBLE
                } else {
                    binding.moreMenu.setImageResource(R.drawable.ic_square_add)
                    binding.bottomMenu.visibility = View.GONE
                }
            }
        }

        // 礼物

        binding.ivGift.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击礼物-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            val aiId = aIDetailsData?.id ?: 0
            // The dialog is given the current gift list, which can still be the cached copy or
            // null before the server list arrives.
            val giftDialog = ChatGiftDialog(this,aiId.toString(),giftConfigList?.gift)
            giftDialog.setGiftClickListener { gift ->
                viewModel.behaviorAdd(BehaviorTrigger.AI_GIFT_SHOW.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_GIFT_SHOW.desc,BehaviorTrigger.AI_GIFT_SHOW.desc,
                    "点击礼物-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName+"-"+gift.giftName,"首页","")

                // A locked gift goes through the unlock flow and stays in the open dialog. An
                // unlocked gift closes the dialog and plays its effect and sound.
                if (gift.lock) {
                    V5UnlockManager.unlock(
                        this,
                        V5UnlockPoint.AI_V5_GIFT,
                        aiId,
                        gift.id,
                        AdTrigger.AI_MAIN_CHAT_GIFT_UNLOCK.value
                    ) {
                        viewModel.behaviorAdd(BehaviorTrigger.AI_GIFT_SHOW.value,"other", "other", "单人聊天页", BehaviorTrigger.AI_GIFT_SHOW.desc,BehaviorTrigger.AI_GIFT_SHOW.desc,
                            "解锁成功-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName+"-"+gift.giftName,"首页","")
                        // Saves a per-character unlock flag. applyUnlockStateToGiftList reads the
                        // same key pattern, so the unlock survives a fresh server list.
                        SpUtil.putBoolean(this@MainChatActivity,"gift_unlock_${aiId}_${gift.id}",true)
                        // 解锁成功后刷新礼物
                        refreshGiftAfterUnlock(gift, giftDialog, aiId.toString())
                    }
                } else {
                    giftDialog.dismiss()
                    val r = GiftPlayDialog(this,gift.effectUrl,gift.soundUrl)
                    r.show()
                }
            }
            giftDialog.show()
        }

        binding.punishmentGame.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击顶部惩罚游戏-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            showPunishmentGameDialog()
        }

        binding.groupPhoto.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击顶部合照-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            openGroupPhoto()
        }
        binding.loveRecord.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击恋爱记录-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            showLoveRecordCardDialog()
        }
        binding.album.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击顶部私密相册-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            openRoleCenter(2)
        }
        binding.intimacyScene.setOnClickListener {
            startActivity(Intent(this@MainChatActivity, MainActivity::class.java).putExtra(
                "extra_go_to_home_multi_scene", true))
        }

        binding.ranking.setOnClickListener {
            val intent = Intent(this@MainChatActivity, RankingActivity::class.java)
            aiAdConfigId?.let { intent.putExtra("aiAdConfigId", it) }
            startActivity(intent)
        }

        // Marks the settings as dirty before leaving, so onResume requests them again when the
        // user comes back.
        binding.ivChatSetting.setOnClickListener {
            chatSettingsDirty = true
            chatSettingLauncher.launch(
                ChatSettingActivity.buildIntent(this@MainChatActivity, aiAdConfigId, chatSettings)
            )
        }

        binding.changeModel2.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击底部更换模式-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            showVestChangeModelDialog()
        }

        binding.lookAds.setOnClickListener {
            // Same reward-ad flow as the INTIMACY play tip: one shared ad group id links the ad
            // with the boost request.
            val bannerGroupId = AdIdGenerator.generateIdForAdGroupId()
            AdShowManager.showRewardAd(this@MainChatActivity,
                ChatLookAdsButtonRewardDelegate(
                    bannerGroupId, adsViewModel,
                    AdTrigger.AI_MAIN_CHAT_UP_INTIMACY.value,
                    loadingDialog = loadingDialog
                ) {
                    viewModel.intimacyBoostByAd(
                        aiAdConfigId,
                        bannerGroupId
                    )
                },false)
        }

        binding.punishmentGameBottom.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击底部惩罚游戏-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            showPunishmentGameDialog()
        }

        binding.transferBottom.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击底部转账-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")

            // The transfer screen returns its result to transferLauncher, where the amount is
            // unlocked and recorded.
            val intent = Intent(this@MainChatActivity, TransferActivity::class.java).apply {
                putExtra("aiRoleId", aIDetailsData?.id?:0)
                putExtra("aiAdConfigId", aiAdConfigId)
                putExtra("aiAdConfigName", aIDetailsData?.aiName)
                putExtra("aiAdConfigImg", aIDetailsData?.avatar)
            }
            transferLauncher.launch(intent)
        }

        binding.friendBottom.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击底部朋友圈-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            openFriendMoments()
        }

        binding.wechatMoments.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击头部朋友圈-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            openFriendMoments()
        }

        binding.albumBottom.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击底部私密相册-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            openRoleCenter(2)
        }

        binding.groupPhotoBottom.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击底部合照-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            openGroupPhoto()
        }

        binding.addHaremBottom.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击底部加入后宫-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            startAddHarem()
        }

        binding.changeClothesBottom.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,BehaviorTrigger.AI_MAIN_CHAT_CLICK_EVENT.desc,
                "点击底部更衣-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName,"首页","")
            openChangeClothes()
        }

        binding.shareBottom.setOnClickListener {
            // The text always has the invite line, using "AI" when no name is loaded. The
            // introduction is appended on a new line only when it is not empty.
            val shareText = buildString {
                val aiName = aIDetailsData?.aiName ?: "AI"
                append("快来和 $aiName 聊天吧！")

                if (!TextUtils.isEmpty(aIDetailsData?.introduction)) {
                    append("\n${aIDetailsData?.introduction}")
                }
            }

            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, shareText)
                type = "text/plain"
            }
            startActivity(Intent.createChooser(shareIntent, "分享到"))
        }

        binding.reportBottom.setOnClickListener {
            CustomerUtils.onLineCustomer(this@MainChatActivity)
        }

        binding.intimacyLayout.setOnClickListener {
            val bannerGroupId = AdIdGenerator.generateIdForAdGroupId()
            val dialog = IntimacyExplanationDialog(this)
            // The listener gets its own ad group id for any reward ad started from the explanation
            // dialog.
            dialog.setTipListener(ChatIntimacyTipListener(this, bannerGroupId))
            dialog.show()
        }

        binding.progressBarLl.setOnClickListener {
            // Taps only count once the timer has completed. Both flags are then raised before the
            // "online_duration" intimacy call, for the aiIntimacyAdd observer to consume.
            if (isTimerCompleted){
                //领取奖励
                isTimerReceive = true
                isRewardUp = true
                viewModel.aiIntimacyAdd(aiAdConfigId,"online_duration")
            }

        }

    }

    // ==================== 缓存读写 ====================

    private fun giftConfigCacheKey(): String {
        // The key depends on the loaded character id, so each character has its own cached gift
        // config. Before the config loads, id 0 is used.
        return SpConstants.giftConfigKey(aIDetailsData?.id ?: 0)
    }

    private fun loadGiftConfigFromCache() {
        // Only a present cache replaces giftConfigList, and the local unlock flags are merged into
        // it at once.
        val cached = SpUtil.getObject(this, giftConfigCacheKey(), GiftConfigData::class.java)
        if (cached != null) {
            giftConfigList = cached
            applyUnlockStateToGiftList()
            LogUtil.d(TAG, "loadGiftConfigFromCache: ${cached.gift.size}")
        }
    }

    private fun saveGiftConfigToCache() {
        // Does nothing when no config has been loaded or cached.
        val data = giftConfigList ?: return
        SpUtil.putObject(this, giftConfigCacheKey(), data)
        LogUtil.d(TAG, "saveGiftConfigToCache: ${data.gift.size}")
    }

    /**
     * 将背包解锁标记合并到 giftConfigList 中
     * 旧缓存中 lock=false 或本地有解锁记录的项设为 lock=false
     */
    private fun applyUnlockStateToGiftList() {
        // Flags only move from locked to unlocked here. A server item with lock=true is cleared
        // when the old cache had it unlocked or a local flag exists. Nothing is set back to
        // locked.
        val list = giftConfigList ?: return
        val contextId = aIDetailsData?.id ?: 0
        // Punishment flags are keyed with the GENDER value from preferences as well as the
        // character id, unlike gift flags.
        val myGender = SpUtil.getInt(this, "GENDER", 0)

        // 从旧缓存恢复 gift lock 状态，避免覆盖掉背包已解锁标记
        val oldCached = SpUtil.getObject(
            this, giftConfigCacheKey(), GiftConfigData::class.java
        )
        // Maps each cached item id to its lock state. A missing cache gives empty maps, so only
        // the local flags count.
        val oldCachedGiftMap = oldCached?.gift?.associate { it.id to it.lock } ?: emptyMap()
        val oldCachedPunishMMap = oldCached?.punishM?.associate { it.id to it.lock } ?: emptyMap()
        val oldCachedPunishFMap = oldCached?.punishF?.associate { it.id to it.lock } ?: emptyMap()

        // 礼物
        for (item in list.gift) {
            // Items without an id are skipped and keep the server's lock state.
            val itemId = item.id ?: continue
            val cachedLock = oldCachedGiftMap[itemId]
            val unlocked = SpUtil.getBoolean(this, "gift_unlock_${contextId}_${itemId}", false)
            // Example: server gift 7 with lock=true and the old cache showing lock=false becomes
            // unlocked, while gift 8 locked in both sources and without a local flag stays locked.
            if (cachedLock == false || unlocked) item.lock = false
        }
        // 惩罚
        for (item in list.punishM) {
            val itemId = item.id ?: continue
            val cachedLock = oldCachedPunishMMap[itemId]
            val unlocked = SpUtil.getBoolean(this, "gift_unlock_${myGender}_${contextId}_${itemId}", false)
            if (cachedLock == false || unlocked) item.lock = false
        }

        for (item in list.punishF) {
            val itemId = item.id ?: continue
            val cachedLock = oldCachedPunishFMap[itemId]
            val unlocked = SpUtil.getBoolean(this, "gift_unlock_${myGender}_${contextId}_${itemId}", false)
            if (cachedLock == false || unlocked) item.lock = false
        }
    }

    /**
     * 背包开通后刷新礼物列表并更新缓存
     */
    private fun refreshGiftAfterUnlock(item: GiftData, dialog: Dialog? = null, aiId: String = aIDetailsData?.id?.toString() ?: "") {
        // Clears the lock on the matching config item, so the dialog's refreshData and the saved
        // cache both see it unlocked.
        val list = giftConfigList
        list?.gift?.firstOrNull { it.id == item.id }?.lock = false
        saveGiftConfigToCache()

        if (dialog is ChatGiftDialog) {
            dialog.refreshData()
        }
    }

    /**
     * 背包开通后刷新惩罚列表
     */
    private fun refreshPunishAfterUnlock(
        item: GiftData,
        dialog: Dialog? = null,
        aiId: Int = aIDetailsData?.id ?: 0,
        myGender: Int = SpUtil.getInt(this, "GENDER", 0),
    ) {
        // Gender 0 picks the punishM list and any other value picks punishF, the same rule
        // showPunishmentGameDialog uses to choose which list to show.
        val targetList = if (myGender == 0) {
            giftConfigList?.punishM
        } else {
            giftConfigList?.punishF
        }
        targetList?.firstOrNull { it.id == item.id }?.lock = false
        saveGiftConfigToCache()

        if (dialog is ChatInteractionDialog) {
            dialog.refreshData()
        }
    }
    private fun setData(){
        GlideUtil.loadImage(this, aIDetailsData?.avatar, binding.headImg)
        binding.name.setText(aIDetailsData?.aiName)
        // The background is only replaced when the config has a bgImg. A later dress result can
        // override it.
        if (!TextUtils.isEmpty(aIDetailsData?.bgImg))loadBackground(aIDetailsData?.bgImg)
        // Gender 0 shows the boy icon. Any other value, including a null config, shows the girl
        // icon.
        if (aIDetailsData?.gender == 0){
            binding.gender.setImageResource(R.drawable.ic_gender_boy)
        }else{
            binding.gender.setImageResource(R.drawable.ic_gender_girl)
        }
        binding.hotNum.setText(aIDetailsData?.intimacyValue.toString() + " 心动值")
    }

    /** 当前 messageInput 内容是否非空 */
    private fun hasInputText(): Boolean =
        !binding.messageInput.text?.toString()?.trim().isNullOrEmpty()

    /** 更新 moreMenu 图标：有内容显示发送按钮，无内容按 bottomMenu 原状态切换 ic_show_menu / ic_square_add */
    private fun updateMoreMenuIcon() {
        // Typed text takes priority over the menu state, so the send icon shows even while the
        // tool menu is open.
        binding.moreMenu.setImageResource(when {
            hasInputText() -> R.drawable.ic_square_send // 有内容→发送按钮
            binding.bottomMenu.isVisible -> R.drawable.ic_show_menu  // 工具箱已展开
            else -> R.drawable.ic_square_add // 工具箱未展开
        })
    }

    /**
     * 每次发送消息后调用，监控管控模式引导。
     * 已是会员跳过；累计达到阈值弹一次引导
     */
    private fun onMessageSent() {
        // VIP users skip both the tracking event and the threshold count.
        val isVip = App.isVIP()
        if (isVip){
            LogUtil.d(TAG, "vest guide skipped: 会员豁免, expire=${App.userInfo.expireTime}")
            return
        }
        // 每次发送消息都上报
        BehaviorTracker.track(
            BehaviorTrigger.AI_CHAT_GUIDE_MSG_SEND,
            "other",
            "聊天页",
            ""
        )
        // 已触发引导后不再计数
        if (vestGuideTriggered) return
        // The count goes up before the cache check, so sends made while the config is loading
        // still count toward the threshold.
        vestLocalSentCount++
        val cached = VestChatModeManager.cached()
        // Without cached mode data a load is started and this send is not checked. The load's
        // completion resets the local count.
        if (cached == null) {
            LogUtil.d(TAG, "vest guide skipped: 模式配置未就绪, localSent=$vestLocalSentCount")
            // 触发拉取；下次发送再检查
            loadVestChatMode()
            return
        }
        // A threshold of zero or less disables the guide, and a guide already shown today is not
        // repeated.
        if (cached.chatCountThreshold <= 0) return
        if (cached.guideShownToday) return
        // Example: the server reports 18 chats today and 2 more were sent locally, giving 20,
        // which reaches a threshold of 20 and triggers the guide.
        val todayCount = cached.todayChatCount + vestLocalSentCount
        LogUtil.d(TAG, "vest guide check: today=${cached.todayChatCount} + localSent=${vestLocalSentCount} = $todayCount, threshold=${cached.chatCountThreshold}")
        if (todayCount >= cached.chatCountThreshold) {
            vestGuideTriggered = true
            BehaviorTracker.track(
                BehaviorTrigger.AI_CHAT_GUIDE_THRESHOLD,
                "other",
                "聊天页",
                "threshold=${cached.chatCountThreshold};today=${todayCount}"
            )
            // Marking the guide as shown is awaited before the dialog opens, and the dialog is
            // skipped if the screen closed in the meantime.
            lifecycleScope.launch {
                // 1. 标记引导已展示
                VestChatModeManager.markGuideShown()
                // 2. 弹窗
                if (!isFinishing && !isDestroyed) {
                    showVestLimitGuideDialog()
                }
            }
        }
    }

    /** 当天是否已在该 dateKey 下记录过引导 */
    private fun isGuideShownToday(dateKey: String): Boolean {
        // A date string is stored per key. A blank or older value means the guide has not been
        // shown today.
        val d = SpUtil.getStringOrEmpty(this, dateKey)
        return d.isNotBlank() && d == todayDate()
    }

    /**
     * Gives the local date in ISO yyyy-MM-dd form, so string equality changes at local midnight.
     */
    private fun todayDate(): String = LocalDate.now().toString()

    /**
     * Sends through the chat unlock. Nothing is added or requested unless the grant callback runs,
     * and sending is not checked here.
     */
    private fun sendMessageDirectly(msg: String) {
        hideKeyboard()
        val id = aIDetailsData?.id ?: 0
        // An id of 0 is sent to the unlock as null, but the completion request below still
        // receives the raw id.
        val aiId = id.takeIf { it > 0 }
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
            aiId = aiId,
            adTrigger = AdTrigger.AI_SELECT_FIRST_UNLOCK.value,
        ) { grant ->
            message = MessageListRequest("user", msg)
            // The user bubble is added before the request returns. apiException removes it again
            // through rollbackPendingUserMessage.
            messages.add(message!!)
            sending = true
            // A blank grant operationId is replaced with a random UUID, so every completion
            // request has an operation id.
            viewModel.singleChatCompletions(
                id,
                msg,
                operationId = grant.operationId.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
                resourceId = grant.resourceId,
            )

            mainChatAdapter?.setData(messages)
            mainChatAdapter?.notifyDataSetChanged()
            binding.recyclerView.scrollToPosition(messages.size - 1)
            // A granted send counts as activity: it restarts the 60-second inactivity window and
            // resumes a paused companion timer.
            resetInactivityTimer()
            onMessageSent()
        }
    }


    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.messageInput.windowToken, 0)
    }

    /**
     * The join request uses the grant's resourceId, or the config id when that is blank.
     */
    private fun showAddHaremDialog() {
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_HAREM_ENTER_PALACE_UNLOCK,
            aiId = aiAdConfigId.toIntOrNull(),
            resourceId = aiAdConfigId,
            adTrigger = AdTrigger.AI_MAIN_CHAT_ADD_HAREM_ADS.value,
        ) { grant ->
            viewModel.haremJoin(
                aiAdConfigId,
                operationId = grant.operationId,
                resourceId = grant.resourceId.ifBlank { aiAdConfigId },
            )

        }
    }


    /**
     * A new dialog is built each time and stored, so contentAiAdUnlockDetailAddResult can dismiss
     * the instance currently shown.
     */
    private fun showUnlockDialog() {
        unlockDialog =
            UnlockDialog(
                this,
                aIDetailsData?.continueChatPopup,
                false
            )
        unlockDialog?.setTipListener(object : UnlockDialog.TipListener {
            override fun sure(
                adGroupId: String,
                lookAdNum: Int
            ) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RENEW_ADS_DIALOG_CLICK.value,
                    "other",
                    "userClick",
                    "续费解锁弹窗",
                    "解锁视频点击",
                    "",
                    "",
                    "首页",
                    ""
                )

                // After the reward ad, a continue-chat unlock is recorded on the server for this
                // character, under the dialog's ad group id.
                val rewardState = UnlockAdDelegate(
                    adGroupId,
                    lookAdNum,
                    this@MainChatActivity,
                    adsViewModel,
                    AdTrigger.AI_AGAIN_UNLOCK.value ,
                    loadingDialog,
                ) { isPlayAd ->
                    viewModel.contentAiAdUnlockDetailAdd(
                        aiAdConfigId,
                        "continue",
                        adGroupId,
                        "continue_chat"
                    )
                }

                // isVIP is passed as false explicitly, so the ad is requested whatever the user's
                // VIP state.
                AdShowManager.showRewardAd(this@MainChatActivity, rewardState, isVIP = false)
            }

            override fun close() {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RENEW_ADS_DIALOG_CLOSE.value,
                    "other",
                    "userClose",
                    "续费解锁弹窗",
                    "弹框关闭",
                    "",
                    "",
                    "首页",
                    ""
                )
            }

            override fun loadNativeAd(nativeAdView: FrameLayout) {
            }
        })
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RENEW_ADS_DIALOG_SHOW.value,
            "other",
            "userInto",
            "续费解锁弹窗",
            "解锁弹框展示",
            "",
            "",
            "首页",
            ""
        )
        unlockDialog?.show()
    }


    /**
     * The dialog's only action opens the VIP purchase page.
     */
    private fun showGoVipDialog() {
        val vipTipDialog =
            VipTipDialog(
                this
            )
        vipTipDialog.setTipListener(object : VipTipDialog.TipListener {
            override fun showNativeAdView(nativeAdView: FrameLayout) {
            }

            override fun close() {

            }

            override fun goVIP() {
                startActivity(Intent(this@MainChatActivity, VipNewActivity::class.java))
            }
        })
        vipTipDialog.show()
    }


    private fun showChatUnlocDialog(type: Int) {
        val adgroupId = AdIdGenerator.generateIdForAdGroupId()
        val dialog = ChatUnlockDialog(this, type)
        // The listener keeps the dialog type. Type 1 opens the VIP page, and type 0 plays a reward
        // ad and records a continue-chat unlock.
        dialog.tipListener = ChatUnlockTipListener(type, this, adgroupId)
        dialog.show()
    }

    /**
     * Public so ChatUnlockTipListener can show it when a type 0 unlock dialog is closed by a
     * non-VIP user.
     */
    fun showVipDialogAfterUnlockClose() {
        val detail = ArrearsNoticeDialog(this)

        detail.setTipListener(VipArrearsListener(detail, this))
        detail.show()
    }


    /**
     * The dialog's button chains into the currency purchase dialog.
     */
    private fun showInsufficientAmountDialog() {

        val dialog = InsufficientAmountDialog(this)
        dialog.setTipListener(object : InsufficientAmountDialog.TipListener {
            override fun showNativeAdView(nativeAdView: FrameLayout) {
            }

            override fun close() {

            }

            override fun button() {
                showPurchaseCurrencyialog()
            }
        })
        dialog.show()
    }


    fun showPurchaseCurrencyialog() {
        // Returns early while a purchase dialog is already showing, so repeated prompts do not
        // stack dialogs.
        val isShowRef = purchaseCurrencyDialog?.isShowing == true
        if (isShowRef)
            return
        purchaseCurrencyDialog =
            PurchaseCurrencyDialog(
                this
            )
        purchaseCurrencyDialog?.tipListener = object : PurchaseCurrencyDialog.TipListener {
            override fun selectPackage(dataBean: CurrencyPackageBean) {
            }

            override fun close() {

            }

            override fun clickPackage(dataBean: CurrencyPackageBean) {
                val intent = Intent(this@MainChatActivity, VipPayActivity::class.java).apply {
                    putExtra("priceId", dataBean?.id.toString())
                    putExtra("price", dataBean?.price.toString())
                    putExtra("title", "${dataBean?.coin ?: "0"}心动币")
                    putExtra("purchaseSource", "V5_COIN")
                }
                // Uses request code 1001. onActivityResult answers an OK result with the
                // coins-arrived toast and closes the purchase dialog.
                startActivityForResult(intent, 1001)

            }
        }
        purchaseCurrencyDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ToastUtil.showMessage("心动币已到账，消耗心动币即可聊天、播放语音~")
            purchaseCurrencyDialog?.dismiss()
            purchaseCurrencyDialog = null
        }
        // Code 1002 reloads the vest mode data, which also resets the local send count and the
        // guide flag.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            ToastUtil.showMessage("已解锁无限制模式")
            BehaviorTracker.track(BehaviorTrigger.AI_CHAT_GUIDE_PAY_SUCCESS, "other", "聊天页", "")
            loadVestChatMode()
        }
    }


    private fun showPunishmentGameDialog() {
        val aiId = aIDetailsData?.id ?: 0
        val gender = aIDetailsData?.gender ?: 0
        // A character with gender 0 shows the punishM list and any other gender shows punishF.
        val punish =
            if (gender == 0) giftConfigList?.punishM else giftConfigList?.punishF
        val dialog = ChatInteractionDialog(this, gender, aiId.toString(), punish)

        dialog.setGiftClickListener { gift ->
            if (gift.lock) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.value,
                    "other",
                    "other",
                    "单人聊天页",
                    BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.desc,
                    BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.desc,
                    "惩罚游戏解锁-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${gift.giftName}",
                    "首页",
                    ""
                )
                V5UnlockManager.unlock(
                    activity = this,
                    point = V5UnlockPoint.AI_V5_PUNISH_GAME,
                    aiId = aiId,
                    resourceId = gift.id,
                    adTrigger = AdTrigger.AI_MAIN_CHAT_PUNISHMENT_GAME_UNLOCK.value,
                ) {
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.value,
                        "other",
                        "other",
                        "单人聊天页",
                        BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.desc,
                        BehaviorTrigger.AI_PUNISHMENT_GAME_EVENT.desc,
                        "惩罚游戏解锁成功-${aIDetailsData?.id}-${aIDetailsData?.aiName}-${gift.giftName}",
                        "首页",
                        ""
                    )
                    // Stores the same gender, character and item key pattern that
                    // applyUnlockStateToGiftList checks for punishments.
                    SpUtil.putBoolean(this, "gift_unlock_$gender" + "_$aiId" + "_" + gift.id, true)
                    refreshPunishAfterUnlock(gift, dialog, aiId, gender)
                }
            } else {
                dialog.dismiss()
                GiftPlayDialog(this, gift.effectUrl).show()
            }
        }
        dialog.show()
    }

    /**
     * Confirming hands over to the vest mode dialog flow.
     */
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
        // Returns at once while a load is in flight, including one started by
        // showVestChangeModelDialog.
        if (vestChatModeLoading) return
        vestChatModeLoading = true
        lifecycleScope.launch {
            VestChatModeManager.load()
            // After every completed load, whatever its result, the local send count and the guide
            // flag are reset, so threshold checks restart from the freshly loaded todayChatCount.
            vestLocalSentCount = 0
            vestGuideTriggered = false
            vestChatModeLoading = false
        }
    }

    /**
     * Uses the cached mode data when present. Otherwise it loads first and shows the dialog only
     * if the data arrives.
     */
    private fun showVestChangeModelDialog() {
        val cached = VestChatModeManager.cached()
        if (cached != null) {
            showVestModeDialog(cached)
            return
        }
        // If a load is already running, this tap is dropped and no dialog opens when that load
        // completes.
        if (vestChatModeLoading) return
        vestChatModeLoading = true
        lifecycleScope.launch {
            val data = VestChatModeManager.load()
            vestChatModeLoading = false
            // The state check runs after the suspend point, because the activity may have finished
            // during the load.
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
        // Returns while a mode dialog is already showing, so repeated taps do not stack dialogs.
        vestChatModeDialog?.takeIf { it.isShowing }?.let { return }
        val dialog = VestChatModeDialog(this, data)
        vestChatModeDialog = dialog
        dialog.setTipListener(VestModeListener(dialog, this))
        dialog.show()
    }

    fun showVestLimitGuideDialog() {
        if (isFinishing || isDestroyed) return
        // Same single-instance guard as the mode dialog. The tracking event below fires only when
        // a new dialog is actually shown.
        vestLimitGuideDialog?.takeIf { it.isShowing }?.let { return }
        val dialog = VestPromptDialog(
            this,
            "想要更沉浸的对话吗",
            "切换VIP专属模式，更懂对话节奏\n更懂你的AI，仅限会员专属",
            "返回原模型",
            "开通会员解锁",
        )
        vestLimitGuideDialog = dialog
        dialog.setTipListener(VestLimitGuideListener(dialog, this))
        dialog.show()
        BehaviorTracker.track(BehaviorTrigger.AI_CHAT_GUIDE_DIALOG_SHOW, "userInto", "聊天页", "")
    }

    private fun showChangeModelDialog(data: ChatModeUnlockData?) {
        // With no data, one fetch is started and the pending flag is set. Repeated calls while it
        // is pending do nothing.
        if (data == null) {
            if (pendingShowChangeModel) return
            pendingShowChangeModel = true
            viewModel.chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
            return
        }

        changeModelDialog = ChangeModelDialog(context = this, data = data)
        changeModelDialog?.setTipListener(object : ChangeModelDialog.TipListener {
            override fun close() {}

            override fun lookAds(type: Int) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                    "other",
                    "userClick",
                    "单人聊天页",
                    BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    "点击未解锁模式-" + aIDetailsData?.id + "-" + aIDetailsData?.aiName + "-" + when (type) {
                        2 -> "无限制"
                        3 -> "爱意"
                        else -> ""
                    },
                    "首页",
                    "",
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                    "other",
                    "other",
                    "单人聊天页",
                    BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    "更换模式-" + aIDetailsData?.id + "-" + aIDetailsData?.aiName + "-" + when (type) {
                        2 -> "无限制"
                        3 -> "爱意"
                        else -> ""
                    },
                    "首页",
                    "",
                )
                showUnlockModelTipDialog(type)
            }

            override fun button(type: Int) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
                    "other",
                    "userClick",
                    "单人聊天页",
                    BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
                    "模式点击保存-" + aIDetailsData?.id + "-" + aIDetailsData?.aiName + "-" + when (type) {
                        2 -> "无限制"
                        3 -> "爱意"
                        else -> ""
                    },
                    "首页",
                    "",
                )
                // Type 3 asks for confirmation first. Every other type is saved right away and the
                // dialog is closed.
                if (type == 3) {
                    val tipDialog = TipDialog3(this@MainChatActivity,
                        "当前模型每条消息需消耗10个心动币,\n确认使用该模型吗?", "确定")
                    tipDialog.setTipListener(ChatChangeModelTipListener(tipDialog, this@MainChatActivity, type))
                    tipDialog.show()
                } else {
                    // A non-numeric config id saves against character 0.
                    viewModel.chatModeSave(
                        aiAdConfigId.toIntOrNull() ?: 0,
                        type
                    )
                    changeModelDialog?.dismiss()
                }
            }
        })
        changeModelDialog?.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_MODEL_CHANGE_EVENT.value,
            "other",
            "other",
            "单人聊天页",
            BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
            BehaviorTrigger.AI_MODEL_CHANGE_EVENT.desc,
            "更换模式弹窗展示-" + aIDetailsData?.id + "-" + aIDetailsData?.aiName,
            "首页",
            "",
        )
    }

    /**
     * Outfit changes are closed to custom roles. The album request's observer opens the picker.
     */
    private fun openChangeClothes() {
        runIfCustomRoleSupported {
            viewModel.privateAlbumList(aiAdConfigId)
        }
    }

    private fun unlockAndSaveDress(bgUrl: String) {
        // A blank URL stops before any unlock is attempted.
        if (bgUrl.isBlank()) return
        // No resourceId is sent. The save uses the grant's resourceId and operationId.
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
            // The loading dialog stays up until dressChangeSaveResult or dressChangeSaveError
            // dismisses it.
            loadingDialog.show()
            viewModel.dressChangeSave(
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
                // The picker is closed with dismissForSelect before the unlock starts.
                changeClothesDialog?.dismissForSelect()
                unlockAndSaveDress(albumListData.imageUrl.toString())
            }

            override fun showNativeAdView(adContainer: FrameLayout?) {
            }
        })
        changeClothesDialog?.show()
    }

    private fun showUnlockModelTipDialog(type:Int){
        val aiAdRewardId = AdIdGenerator.generateIdForAdGroupId()
        when(type){
            2->{
                // Type 2 opens for VIP users or users with the exclusive avatar frame. Everyone
                // else gets the membership prompt.
                if(App.isVIP() || App.userInfo.hasExclusiveAvatarFrame == true) {
                    // Remembers the mode, so chatModeUnlockResult selects it in the open dialog
                    // once the unlock returns.
                    pendingUnlockMode = type
                    viewModel.chatModeUnlock(aiAdConfigId.toIntOrNull() ?: 0,
                    aiAdRewardId, type, 1)
                }else{
                    val tipDialog3  = TipDialog3(this@MainChatActivity,
                            "成为钻石会员即可解锁本档，由你掌控这段关系的节奏。",
                            "去完成", "与TA的对话，多一分暧昧张力。")
                    tipDialog3.setTipListener(object : TipDialog3.TipListener{
                        override fun confirm() {
                            //成为会员
                            val storePageDialog = StorePageDialog(this@MainChatActivity)
                            storePageDialog.show()
                        }

                        override fun close() {

                        }

                    })
                    tipDialog3.show()
                }
            }
            3->{
                // Type 3 opens for VIP users only. Other types fall through the when and do
                // nothing.
                if (App.isVIP()) {
                    pendingUnlockMode = type
                    viewModel.chatModeUnlock(aiAdConfigId.toIntOrNull() ?: 0,
                    aiAdRewardId, type, 1)
                } else {
                    val tipDialog3 = TipDialog3(this@MainChatActivity,
                            "开通会员即可畅享高档模型全景演绎，与TA的关系再进一步。",
                            "开通会员", "比普通对话，多一层心跳。")
                    tipDialog3.setTipListener(object : TipDialog3.TipListener {
                        override fun confirm() {
                            //成为会员
                            val storePageDialog = StorePageDialog(this@MainChatActivity)
                            storePageDialog.show()
                        }

                        override fun close() {

                        }

                    })
                    tipDialog3.show()
                }
            }

        }
    }


    // 拓宽后宫
    private fun showAddPalaceDialog() {
        // Resource id is the expand point's own code. No character id is sent, because the
        // expansion is not tied to one character.
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK,
            aiId = null,
            resourceId = V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code,
            adTrigger = AdTrigger.AI_MAIN_CHAT_ADD_PALACE_UNLOCK.value
        ) { grant ->
            viewModel.haremExpand(operationId = grant.operationId, resourceId = grant.resourceId)
        }
    }

    /**
     * 解锁并生成恋爱记录
     */
    private fun showLoveRecordCardDialog() {
        val aiId = aIDetailsData?.id ?: 0
        // An unloaded config (id 0) sends null ids. The grant's operation and resource ids are
        // passed as the ad authorization and reward id.
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_LOVE_RECORD,
            aiId = aiId.takeIf { it > 0 },
            resourceId = aiId.takeIf { it > 0 }?.toString(),
            adTrigger = AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value
        ) { grant ->
            viewModel.loveRecordGenerate(
                aiId = aiId,
                adAuthorize = grant.operationId,
                adRewardId = grant.resourceId
            )
        }
    }

    private fun showLoveRecordCardDialog(loveRecordGenerateData: LoveRecordGenerateData){
        val loveRecordCardDialog = LoveRecordCardDialog(this)
        // A missing start date is shown as an empty string. The four index items keep a fixed
        // order and labels.
        loveRecordCardDialog.setData(
                loveRecordGenerateData.acquaintanceDays,
                loveRecordGenerateData.startDate ?: "",
                loveRecordGenerateData.compatibilityPercentage,
                listOf(
                        LoveRecordCardDialog.IndexItem(
                                "情绪共鸣",
                                loveRecordGenerateData.emotionalResonancePercentage
                        ),
                        LoveRecordCardDialog.IndexItem(
                                "沟通默契",
                                loveRecordGenerateData.communicationCompatibilityPercentage
                        ),
                        LoveRecordCardDialog.IndexItem(
                                "价值观一致",
                                loveRecordGenerateData.valueAlignmentPercentage
                        ),
                        LoveRecordCardDialog.IndexItem(
                                "未来期待",
                                loveRecordGenerateData.futureExpectationPercentage
                        ),
                )
        )
        loveRecordCardDialog.setTipListener(object : LoveRecordCardDialog.TipListener{
            override fun success() {
            }

            override fun close() {
            }

        })
        loveRecordCardDialog.show()
    }

    private fun showLoveRecordDialog(){
        // VIP users or permanent diamond members get the dialog variant built with 1, and others
        // get the default one.
        val loveRecordDialog = if (App.isVIP() || App.userInfo.hasPermanentDiamondMember == true) {
            LoveRecordDialog(this,1)
        } else {
            LoveRecordDialog(this)
        }
        loveRecordDialog.setTipListener(object : LoveRecordDialog.TipListener{
            override fun close() {

            }

            override fun sure(groupId: String) {
                // Each finished reward ad adds one to the dialog's count through addNum.
                AdShowManager.showRewardAd(
                    this@MainChatActivity,
                    ChatLoveRecordRewardDelegate(
                        groupId,
                        this@MainChatActivity,
                        adsViewModel,
                        AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value,
                        loadingDialog,
                        onAdFinish = {
                            loveRecordDialog.addNum()
                        }
                    ),
                    false
                )
            }

            override fun success() {
                viewModel.behaviorAdd(
                        BehaviorTrigger.AI_LOVE_RECORD_EVENT.value,
                        "other",
                        "other",
                        "单人聊天页",
                        BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                        BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                        "恋爱记录解锁成功-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                        "首页",
                        ""
                )
            }

            override fun share() {
                //文字分享
                val shareText = buildString {
                    append("快来和 ${aIDetailsData?.aiName ?: "AI"} 聊天吧！")
                    if (!TextUtils.isEmpty(aIDetailsData?.introduction)) {
                        append("\n${aIDetailsData?.introduction}")
                    }
                }
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, shareText)
                    type = "text/plain"
                }
                startActivity(Intent.createChooser(intent, "分享到"))
            }

            override fun download(layout: RelativeLayout?) {
                //保存图片
                layout ?: return
                // On Android Q and later, the save needs no storage permission request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    doSaveLayoutToGallery(layout)
                } else {
                    if (ContextCompat.checkSelfPermission(
                            this@MainChatActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this@MainChatActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_CODE_STORAGE_PERMISSION
                        )
                        // The layout is kept so the permission callback can save it after a grant.
                        pendingSaveLayout = layout
                        return
                    }
                    doSaveLayoutToGallery(layout)
                }
            }
        })
        loveRecordDialog.show()
        viewModel.behaviorAdd(
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.value,
                "other",
                "other",
                "单人聊天页",
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                "恋爱记录解锁展示-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                "首页",
                ""
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission result is also passed to ChatPictureDialog, which can request storage
        // permission on its own.
        ChatPictureDialog.onStoragePermissionResult(requestCode, grantResults)
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            // An empty result array, from a cancelled request, is treated as denied and the toast
            // is shown.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pendingSaveLayout?.let { doSaveLayoutToGallery(it) }
                pendingSaveLayout = null
            } else {
                ToastUtil.showMessage("需要存储权限才能保存图片")
            }
        }
    }

    /** 将 Layout 转为 Bitmap 并保存到相册 */
    private fun doSaveLayoutToGallery(layout: View) {
        // A view that has not been laid out yet (zero size) cannot be captured.
        val bitmap = viewToBitmap(layout)
        if (bitmap == null) {
            ToastUtil.showMessage("布局尚未完成绘制")
            return
        }
        lifecycleScope.launch{
            val ok = AlbumSaver.saveBitmap(
                    context = this@MainChatActivity,
                    bitmap = bitmap,
                    fileNamePrefix = "love_record",
                    mimeType = "image/png",
                    galleryAlbum = "LoveRecord",
                    format = Bitmap.CompressFormat.PNG)

            ToastUtil.showMessage(if (ok) "图片已保存到相册" else "保存失败，请重试")
        }

    }

    /**
     * 设置在线定时器（陪伴计时器）
     */
    private fun setOnLineTimer() {
        // Nothing happens without an intimacy config or with a duration of zero or less, so the
        // bar stays as getUndoneCountResult left it.
        val intimacyConfig = AppDataManager.getIntimacyConfigData() ?: return
        val singleDuration = intimacyConfig.companionSingleDuration
        if (singleDuration <= 0) return
        // Minutes become seconds: a duration of 5 gives 300 ticks to complete.
        timerTotalSeconds = singleDuration * 60
        timerElapsedSeconds = 0
        isTimerCompleted = false
        binding.progressBar.max = 10000
        binding.progressBar.progress = 0
        binding.progressBarTv.text = "陪伴"
        startTimerCycle()
    }

    /**
     * 启动计时周期：每秒推进进度，达到陪伴时长后标记完成，不再自动计时
     */
    private fun startTimerCycle() {
        // Each cycle restarts from zero and removes any earlier tick and inactivity callbacks, so
        // only one of each stays queued.
        timerElapsedSeconds = 0
        isTimerCompleted = false
        isTimerPaused = false
        timerRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable?.let { handler.removeCallbacks(it) }
        timerRunnable = object : Runnable {
            override fun run() {
                // Progress is scaled to the bar's max of 10000 and capped. Example: 30 of 300
                // seconds gives 1000, and 300 of 300 gives 10000.
                timerElapsedSeconds++
                val progressIncrement = (timerElapsedSeconds.toFloat() / timerTotalSeconds * 10000).toInt().coerceAtMost(10000)
                binding.progressBar.progress = progressIncrement
                // On completion the tick is not re-posted and the inactivity check is cancelled.
                // The next cycle starts only after the reward claim's aiIntimacyAdd result.
                if (timerElapsedSeconds >= timerTotalSeconds) {
                    isTimerCompleted = true
                    inactivityRunnable?.let { handler.removeCallbacks(it) }
                    binding.progressBar.progress = 10000
                    binding.progressBarTv.text = "待领取"
                } else {
                    // Re-posting itself once a second keeps exactly one tick queued until pause or
                    // stop removes it.
                    handler.postDelayed(this, 1000)
                }
            }
        }
        // The first tick comes one second after the start, and the inactivity window opens at the
        // same time.
        handler.postDelayed(timerRunnable!!, 1000)
        startInactivityTimer()
    }

    /**
     * 启动 60 秒无活跃检测：60 秒无聊天则暂停计时
     */
    private fun startInactivityTimer() {
        // Any earlier inactivity callback is removed first, so each call fully restarts the
        // 60-second window.
        inactivityRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable = Runnable {
            pauseOnlineTimer()
        }
        // If no message is sent within 60000 ms, the tick pauses. The next send resumes it through
        // resetInactivityTimer.
        handler.postDelayed(inactivityRunnable!!, 60000)
    }

    /**
     * 用户聊天活动：重置 60 秒无活跃计时，若计时已暂停则恢复计时
     */
    private fun resetInactivityTimer() {
        // A completed timer ignores activity, so sending after completion neither resumes nor
        // re-arms anything.
        if (isTimerCompleted) return
        // A paused timer resumes before the inactivity window is restarted, so the window covers
        // the resumed run.
        if (isTimerPaused) resumeOnlineTimer()
        startInactivityTimer()
    }

    /**
     * 暂停在线计时（用户 60 秒无聊天时调用）
     */
    private fun pauseOnlineTimer() {
        // Pausing twice, or after completion, does nothing. Elapsed seconds are kept, so resuming
        // continues from the same progress.
        if (isTimerCompleted || isTimerPaused) return
        isTimerPaused = true
        // Only the tick is removed. The inactivity runnable has already run, since it is what
        // calls this method.
        timerRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * 恢复在线计时（用户再次聊天时调用）
     */
    private fun resumeOnlineTimer() {
        // Resumes only from a pause. It removes any queued tick before posting one, so ticks never
        // double up.
        if (isTimerCompleted || !isTimerPaused) return
        isTimerPaused = false
        timerRunnable?.let { handler.removeCallbacks(it) }
        handler.postDelayed(timerRunnable!!, 1000)
    }

    /**
     * Removes both callbacks so no runnable touches the binding after onDestroy.
     */
    private fun stopOnlineTimer() {
        timerRunnable?.let { handler.removeCallbacks(it) }
        inactivityRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * 显示 AI 广告解锁弹窗
     */
    private fun showAginUnlockDialog(aginAdProbability: String) {
        // Each dialog gets its own ad group id, which is passed to its reward delegate.
        val aginAdGroupId = AdIdGenerator.generateIdForAdGroupId()
        val aginUnlockDialog = AginUnlockDialog(this, aginAdProbability)
        aginUnlockDialog.setTipListener(object : AginUnlockDialog.TipListener {
            override fun lookAds() {
                // The completion callback is empty, so whatever follows the ad is left to
                // ChatAginUnlockRewardDelegate.
                AdShowManager.showRewardAd(this@MainChatActivity, ChatAginUnlockRewardDelegate(aginAdGroupId , this@MainChatActivity, aginUnlockDialog, adsViewModel, AdTrigger.AI_AGAIN_LOOK.value, loadingDialog) {
                }, false)
            }

            override fun close() {
            }
            override fun showNativeAdView(nativeAdView: FrameLayout?) {}
        })
        aginUnlockDialog.show()
    }

    /**
     * A blank music URL clears chatBgmUrl and stops music without saving the enabled flag.
     */
    private fun applyChatBgm(settings: ChatSettingsData) {
        val url = settings.backgroundMusicUrl.orEmpty()
        chatBgmUrl = url.takeIf { it.isNotBlank() }
        if (url.isBlank()) {
            ChatBgmPlayer.release()
            return
        }
        val isOpen = settings.backgroundMusicEnabled == true
        // Saves the enabled flag, so onResume can decide on playback before the next settings
        // response arrives.
        SpUtil.putBoolean(this@MainChatActivity, "chat_setting_music", isOpen)
        if (isOpen) {
            ChatBgmPlayer.play(url)
        } else {
            ChatBgmPlayer.release()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume refreshes settings, outfit, mode data and vest mode data for this character.
        viewModel.chatSettingsGet(aiAdConfigId.toLongOrNull() ?: 0L)
        viewModel.dressChangeGet(aiAdConfigId)
        viewModel.chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
        loadVestChatMode()
        // Music restarts from the last known URL and the saved flag. A blank URL or a disabled
        // flag releases the player.
        val url = chatBgmUrl
        val isOpen = SpUtil.getBoolean(this@MainChatActivity, "chat_setting_music", false)
        if (isOpen && !url.isNullOrBlank()) {
            ChatBgmPlayer.play(url)
        } else {
            ChatBgmPlayer.release()
        }
        // The flag set before opening the settings screen is cleared here, and settings are
        // requested again on return.
        if (chatSettingsDirty) {
            chatSettingsDirty = false
            viewModel.chatSettingsGet(aiAdConfigId.toLongOrNull() ?: 0L)
        }
    }

    /**
     * Music is only paused here. onResume plays it again or releases it.
     */
    override fun onPause() {
        super.onPause()
        ChatBgmPlayer.pause()
    }


    /**
     * Frees every player and the timer callbacks. The purchase dialog is dismissed only if it is
     * still showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        ChatBgmPlayer.release()
        releaseMediaPlayer()
        releaseVideoPlayer()
        stopOnlineTimer()
        purchaseCurrencyDialog?.let { d ->
            if (d.isShowing) d.dismiss()
        }
        purchaseCurrencyDialog = null
    }


    private fun viewToBitmap(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        // ARGB_8888 uses 4 bytes per pixel. A 1080×1920 layout takes 8,294,400 bytes.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * 弹窗点击事件
     */
    class ChatUnlockTipListener(
        private val type: Int,
        private val activity: MainChatActivity,
        private val adGroupId: String,
    ) : ChatUnlockDialog.TipListener {

        /**
         * Type 1 opens the VIP page and returns. Type 0 plays a reward ad and then records a
         * continue-chat unlock for the character, under the dialog's ad group id.
         */
        override fun button1() {
            if (type == 1) {
                activity.startActivity(Intent(activity, VipNewActivity::class.java))
                return
            } else if (type == 0) {//看视频解锁
                // The delegate uses the activity's shared ads view model and loading dialog, so
                // the ad and its loading state follow the chat screen.
                val rewardDelegate = ChatUnlockRewardDelegate(
                    adGroupId = adGroupId,
                    activity = activity,
                    model = activity.adsViewModel,
                    adChannel = AdTrigger.AI_AGAIN_UNLOCK.value,
                    loadingDialog = activity.loadingDialog
                ) {
                    activity.viewModel.contentAiAdUnlockDetailAdd(
                        activity.aiAdConfigId,
                        "continue",
                        adGroupId,
                        "continue_chat"
                    )
                }
                AdShowManager.showRewardAd(activity, rewardDelegate, false)
            }
        }

        /**
         * Both dialog types offer the currency purchase as their second button.
         */
        override fun button2() {
            activity.showPurchaseCurrencyialog()
        }

        override fun close() {
            // Only a type 0 dialog closed by a non-VIP user leads into the arrears notice dialog.
            if (type == 0 && !App.isVIP()) {
                activity.showVipDialogAfterUnlockClose()
            }
        }

        override fun showNativeAdView(nativeAdView: FrameLayout?) {

        }
    }
}
