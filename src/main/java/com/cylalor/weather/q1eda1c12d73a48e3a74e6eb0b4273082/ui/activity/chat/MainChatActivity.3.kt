package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.IntimacyConfigUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.MessageListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatModeUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatSettingsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat.InspirationSuggestionAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat.MainChatAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatPictureDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeModelDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home.UnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel

/**
 * Chat screen. [initObserver] wires the view model's result and error
 * LiveData to the UI: intimacy display, chat history, images, modes, gifts,
 * harem joining and API error handling.
 */
class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {
    companion object

    private val TAG = "MainChatActivity"

    private val messages = mutableListOf<MessageListRequest>()
    private var mainChatAdapter: MainChatAdapter? = null
    private var inspirationAdapter: InspirationSuggestionAdapter? = null
    lateinit var aiAdConfigId: String

    private var sending: Boolean = false

    var aIDetailsData: AIDetailsData? = null
    private var unlockDialog: UnlockDialog? = null
    var changeModelDialog: ChangeModelDialog? = null
    private var chatModeUnlockData: ChatModeUnlockData? = null
    private var pendingShowChangeModel: Boolean = false
    private var pendingUnlockMode: Int = 0
    private var chatSettings: ChatSettingsData? = null

    // 当前角色是否为自定义角色（null 表示尚未查询）
    private var isCustomRole: Boolean? = null
    // customRoleList 请求是否进行中
    private var customRoleLoading: Boolean = false

    // 亲密度奖励发放后是否弹出再次领取弹窗
    private var isRewardUp: Boolean = false

    // 礼物配置列表
    private var giftConfigList: GiftConfigData? = null

    // 在线计时奖励的领取状态
    private var isTimerReceive: Boolean = false
    private var isTimerCompleted: Boolean = false

    // 当前正在播放语音的气泡 msgId
    private var currentPlayingMsgId: String? = null
    // 文本转语音的播放器
    private var mediaPlayer: MediaPlayer? = null

    // 角色资料文本（身高、年龄、三围、简介）
    private var roleDetails: String? = null


    override fun initObserver() {
        super.initObserver()
        viewModel.customRoleListResult.observe(this) { list ->
            isCustomRole = list.any { it.id == aiAdConfigId }
            customRoleLoading = false
            flushCustomRolePendingActions()
        }
        viewModel.customRoleListError.observe(this) {
            isCustomRole = false
            customRoleLoading = false
            flushCustomRolePendingActions()
        }
        viewModel.getAiAdConfigResult.observe(this) { it ->
            Log.d(TAG, "getAiAdConfigResult: $it-----${AppDataManager.getIntimacyConfigData()}")
            aIDetailsData = it
            // 先从缓存恢复礼物配置
            loadGiftConfigFromCache()
            // 先计算临时亲密度等级，再更新亲密度UI
            val tempCurrentIntimacyLevel = IntimacyConfigUtil.getCurrentStageLevel(it.intimacyValue)
            binding.intimacyTv.text =  IntimacyConfigUtil.getIntimacyConfig(it.intimacyValue)?.name + ":  " + it.intimacyValue
            val next = IntimacyConfigUtil.getNextStage(it.intimacyValue)
            // The progress bar changes only when a next stage exists. At the top stage its max and
            // progress are left as they were. The threshold is truncated by toInt().
            next?.threshold?.toInt()?.let { threshold ->
                binding.intimacyProgressBar.max = threshold
                binding.intimacyProgressBar.setProgress(it.intimacyValue, true)
            }
            val currentIntimacyLevel = tempCurrentIntimacyLevel
            LogUtil.d("ChatActivity", "currentIntimacyLevel: $currentIntimacyLevel")
            // Chat history is only requested once character details arrive. That same callback is
            // where roleDetails for the "details" row is built.
            viewModel.characterDetail(aiAdConfigId)
            setData()
            // A non-numeric aiAdConfigId is sent as mode id 0.
            viewModel.chatModeGet(aiAdConfigId.toIntOrNull() ?: 0)
            loadVestChatMode()
            viewModel.behaviorAdd(BehaviorTrigger.AI_INTO_MAINCHAT.value,"other","UserInto"
                ,"单人聊天页",BehaviorTrigger.AI_INTO_MAINCHAT.desc,BehaviorTrigger.AI_INTO_MAINCHAT.desc,"${aIDetailsData?.id}-${aIDetailsData?.aiName}","首页","")
        }
        viewModel.characterDetailResult.observe(this) {
            // 拉取聊天记录
            viewModel.singleChatHistory(1, 20,aiAdConfigId ,aIDetailsData?.openingRemarks)
            val strList = mutableListOf<String>()
            it.height?.takeIf { it.isNotBlank() }?.let {
                strList.add("身高：${it} cm")
            }
            it.age?.takeIf { it.isNotBlank() }?.let {
                strList.add("年龄：${it} 岁")
            }
            // Only non-blank parts are joined. For example, bust "90", blank waist and hip "88"
            // give "三围：90-88".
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
            // With height "170", age "20", bust "90", waist "60" and hip "90", this gives "身高：170
            // cm\n年龄：20 岁\n三围：90-60-90". If every field is blank, the result is an empty string,
            // not null.
            roleDetails = strList.joinToString("\n")
        }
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
            // This keeps the cached intimacy in step so later checks, such as the exclusive call
            // name on history rebuild, use the boosted value.
            aIDetailsData?.intimacyValue = it.currentIntimacy

        }
        viewModel.aiIntimacyAddResult.observe(this) {
            Log.d(TAG, "aiIntimacyAddResult: $it")
            // 当亲密度更新操作后使用
            AppDataManager.getIntimacyConfigData()?.undoneCount = it.undoneCount
            aIDetailsData?.intimacyValue = it.intimacyAfter
            // The timer reward is applied only when both flags are set. isTimerReceive is cleared
            // first, so later intimacy results from ordinary messages do not repeat it. An
            // undoneCount of 0 hides the bar; otherwise the cycle restarts.
            if (isTimerCompleted&&isTimerReceive){
                isTimerReceive  = false
                binding.progressBar.progress = 10000
                if (it.undoneCount == 0){
                    binding.progressBarTv.text = "已领取"
                    binding.progressBarLl.visibility = View.GONE
                }else{
                    binding.progressBarTv.text = "陪伴"
                    binding.progressBarLl.visibility = View.VISIBLE
                    startTimerCycle()
                }
            }
            // isRewardUp is a one-shot flag. It is cleared before the dialog shows so the next
            // intimacy result does not reopen it.
            if (isRewardUp) {
                isRewardUp = false
                showAginUnlockDialog(it.intimacyAdd.toString())
            }
        }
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
            val assistantMsg = com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.MessageListRequest(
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
            // sending is cleared only after the reply is in the list. apiException also clears it
            // when the send fails.
            sending = false
            viewModel.aiIntimacyAdd(aiAdConfigId,"send_message")
            viewModel.behaviorAdd(BehaviorTrigger.AI_MESSAGE_SEND_SUCCESS.value,"other","other"
                ,"聊天页","消息发送成功","","","首页","")
        }
        viewModel.imageGenerationCreateResult.observe(this) {
            Log.d(TAG, "imageGenerationCreateResult: $it")
            dismissLoadingDialog()
            val url = it.imageUrl
            if (!url.isNullOrEmpty()) {
                val msgId =  it.recordId?.toString() ?: ""
                // The image is attached to the row whose msgId equals the record id. If no row
                // matches, the list is left alone but the picture dialog still opens.
                val index = messages.indexOfFirst { msg -> msg.msgId == msgId }
                if (index >= 0) {
                    messages[index] = messages[index].copy(imageUrl = url)
                    mainChatAdapter?.notifyDataSetChanged()
                }
                ChatPictureDialog(this, url).show()
            }
        }
        viewModel.errorState.observe(this) {
            dismissLoadingDialog()
            // 接口报错时仍展示待打开的模式切换弹窗
            if (pendingShowChangeModel) {
                pendingShowChangeModel = false
                showChangeModelDialog(chatModeUnlockData)
            }
        }
        viewModel.getAiHistoryInfoResult.observe(this) { historyInfo ->
            Log.d(TAG, "getAiHistoryInfoResult: $historyInfo")
            // The list is rebuilt from scratch on every history result. The system intro row is
            // added only if there is an introduction, and the details row is always added, so
            // messages is never empty when the code scrolls to size - 1.
            messages.clear()
            // 角色简介
            if (!TextUtils.isEmpty(aIDetailsData?.introduction)) {
                // The exclusive call name is appended only when intimacy has reached the threshold
                // of the stage at index 1. If that stage or the intimacy value is missing, the
                // intro is shown without it.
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
                    com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.MessageListRequest(
                        role = "system",
                        content = "${aIDetailsData?.introduction ?: ""}${exclusiveCallName}"
                    )
                )
            }
            // 角色详情
            messages.add(
                com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.MessageListRequest(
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
                // A transfer record (type 3) gets an assistant row with empty content and never a
                // user row. It can still be followed by an AI row if the record has an answer or
                // an image.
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
                // Voice records (type 2) get a user row even when the question text is blank.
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
                // An AI row is added when there is answer text or an image. Its msgId is the
                // record id, which the image-generation result later matches against.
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
            binding.recyclerView.scrollToPosition(messages.size - 1)
        }
        viewModel.contentAiAdUnlockDetailAddResult.observe(this) {
            Log.d(TAG, "contentAiAdUnlockDetailAddResult: $it")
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
            // 0 means no mode is waiting to be selected. The pending value is consumed once the
            // unlock data has been applied to the dialog.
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
        viewModel.chatSettingsResult.observe(this) { data ->
            chatSettings = data
            applyChatBgm(data)
            mainChatAdapter?.setChatBubbleStyle(data.aiBubbleStyle(),data.userBubbleStyle())
        }
        viewModel.chatModeGetResult.observe(this) { data ->
            chatModeUnlockData = data
            // chatModeGet also resolves the pending dialog request. The flag is cleared first so
            // it opens only once.
            if (pendingShowChangeModel) {
                pendingShowChangeModel = false
                showChangeModelDialog(data)
            }
        }
        viewModel.privateAlbumListResult.observe(this) { list ->
            Log.d(TAG, "privateAlbumListResult: $list")
            showChangeClothesDialog(list)
        }
        viewModel.dressChangeGetResult.observe(this) { data ->
            if (!TextUtils.isEmpty(data.dressBgUrl)) {
                loadBackground(data.dressBgUrl)
            }
        }
        viewModel.dressChangeSaveResult.observe(this) { success ->
            loadingDialog.dismiss()
            // A successful save re-fetches the dress data so the new background is loaded from
            // dressChangeGetResult.
            if (success) {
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
                    // prepareAsync returns at once; playback starts only in onPrepared.
                    player.setOnPreparedListener { player.start() }
                    player.setOnCompletionListener {
                        // 播放完成后擦除当前正在播放的气泡 msgId
                        currentPlayingMsgId = null
                    }
                    // Returning false lets MediaPlayer go on to call the completion listener as
                    // well.
                    player.setOnErrorListener { _, _, _ ->
                        currentPlayingMsgId = null
                        false
                    }
                    player.setDataSource(data.fileUrl)
                    player.prepareAsync()
                    mediaPlayer = player
                } catch (e: Exception) {
                    LogUtil.e(TAG, "chatTts init player failed: ${e.message}")
                    // The playing marker is cleared on completion, on error and on setup failure
                    // alike.
                    currentPlayingMsgId = null
                }
            }
        }
        // 礼物配置列表：叠加解锁状态并写入缓存
        viewModel.giftConfigListResult.observe(this) { list ->
            Log.d(TAG, "giftConfigListResult: $list")
            giftConfigList =list
            // Unlock state is applied before caching, so the cache holds the merged list.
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
            // Every code, including ones not listed below, resets sending and dismisses loading.
            // Unlisted codes do nothing more.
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
                    // For 602 the server's message is shown as is, before the user message is
                    // rolled back.
                    ToastUtil.showMessage(ex.message)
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

}
