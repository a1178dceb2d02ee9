package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.media.MediaPlayer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.CustomerUtils
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.IntimacyConfigUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.MessageListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatSettingsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.RankingActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.ChangeNameActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat.MainChatAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GiftPlayDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChatGiftDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.IntimacyExplanationDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.handleChatPictureClick
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    companion object

    /**
     * Created elsewhere. It must exist before initClick, or the item listener is never attached.
     */
    private var mainChatAdapter: MainChatAdapter? = null

    /** AI 广告配置 ID */
    private var aiAdConfigId: String? = null

    /**
     * True once the online-duration timer has finished. The progress bar click checks it before
     * claiming a reward.
     */
    private var isTimerCompleted = false

    private var isTimerReceive = false

    private var isRewardUp = false

    private var aIDetailsData: AIDetailsData? = null

    private var chatSettings: ChatSettingsData? = null

    /**
     * The msgId whose audio is playing or being requested. It is null when nothing is playing.
     */
    private var currentPlayingMsgId: String? = null

    private var mediaPlayer: MediaPlayer? = null

    /**
     * When true, both the editor action and moreMenu skip sending.
     */
    private var sending = false

    /** 聊天设置页的跳转回传结果 */
    private lateinit var chatSettingLauncher: ActivityResultLauncher<Intent>
    private lateinit var transferLauncher: ActivityResultLauncher<Intent>

    private var chatSettingsDirty = false

    private var giftConfigList:GiftConfigData?=null

    /**
     * Wires every click handler on this screen. The base class handlers are set first.
     */
    override fun initClick() {
        super.initClick()
        // Tapping anywhere on the guide overlay dismisses it.
        binding.guideLayout.setOnClickListener { binding.guideLayout.visibility = View.GONE }
        binding.back.setOnClickListener { finish() }

        // The listener is attached only if the adapter already exists when initClick runs. With a
        // null adapter, none of the item callbacks below are registered.
        mainChatAdapter?.setOnItemClickListener(object : MainChatAdapter.OnItemClickListener {

            override fun onItemClick(view: View, position: Int, dataBean: MessageListRequest?) {
            }



            override fun onChatPictureClick(position: Int, dataBean: MessageListRequest?) {

                // The id falls back to 0 when AI details are not loaded yet.
                val aiId = aIDetailsData?.id ?: 0
                handleChatPictureClick(this@MainChatActivity, dataBean?.imageUrl, aiId) { payload ->
                    showLoadingDialog()
                    // A msgId that is null or not numeric is sent as 0L.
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
                // Renaming requires intimacy stage 2 or higher. When details are not loaded, the
                // value counts as 0.
                if (IntimacyConfigUtil. getCurrentStageLevel(aIDetailsData?.intimacyValue ?: 0)>=2){
                    val intent = Intent(this@MainChatActivity, ChangeNameActivity::class.java)
                    // Each extra is added only when it is non-null, so the target screen can
                    // receive any subset of them.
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

                        // Labels are "action-id-name". Kotlin writes a missing value as "null", so
                        // id 12 with no name gives "点击聊天添加后宫-12-null".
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
                        // A new group id is made for each ad showing. The same id goes to the
                        // reward delegate and to intimacyBoostByAd, which ties the boost to this
                        // showing.
                        val bannerGroupId = AdIdGenerator.generateIdForAdGroupId()
                        AdShowManager.showRewardAd(this@MainChatActivity,
                            IntimacyRewardAdDelegate(
                                bannerGroupId, adsViewModel,
                                com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger.AI_MAIN_CHAT_UP_INTIMACY.value,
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
                    else -> {}
                }
            }


            override fun onPlayVoiceClick(position: Int, dataBean: MessageListRequest?) {
                val msgId = dataBean?.msgId
                // Messages with a null or empty msgId have no audio to request, so the tap is
                // ignored.
                if (TextUtils.isEmpty(msgId)) return

                //如果正在播放当前音频，停止
                val isSameMsg = currentPlayingMsgId == msgId
                val playing = mediaPlayer?.isPlaying == true
                // A tap on the message that is already playing stops it and clears the marker. A
                // tap on any other message goes on to request new audio.
                if (playing && isSameMsg) {
                    releaseMediaPlayer()
                    currentPlayingMsgId = null
                    // Every row is redrawn, so any playing state shown for the stopped message is
                    // refreshed.
                    mainChatAdapter?.notifyDataSetChanged()
                    return
                }

                // The marker is recorded before the TTS request, so a second tap on this message
                // while its audio plays takes the stop branch above.
                currentPlayingMsgId = msgId
                loadingDialog.show()
                // msgId is non-empty at this point because of the guard above.
                viewModel.chatTts(aiAdConfigId,dataBean?.content.toString(),msgId.toString())
            }
        })


        binding.headImgCard.setOnClickListener {
            openRoleCenter()
        }

        // Tapping the background closes the soft keyboard.
        binding.root.setOnClickListener {
            hideKeyboard()
        }

        binding.exclusiveIdentity.setOnClickListener {
            // This opens the same screen as onClickChangeName but without the intimacy-stage
            // check.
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
            // Each tap toggles the top menu between shown and gone.
            if (binding.topMenu.visibility == View.GONE) {
                binding.topMenu.visibility = View.VISIBLE
            } else {
                binding.topMenu.visibility = View.GONE
            }
        }

        // 输入框回车键监听
        binding.messageInput.setOnEditorActionListener { _, actionId, event ->
            val isSend = actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEND
            // Only ACTION_DOWN counts, so a single Enter press sends once and not again on key-up.
            // The event is null for plain IME actions, and then the result is false.
            val isEnter = event?.keyCode == android.view.KeyEvent.KEYCODE_ENTER
                    && event.action == android.view.KeyEvent.ACTION_DOWN

            if (isSend || isEnter) {
                val message = binding.messageInput.text?.toString()?.trim()
                // The text is trimmed first, so input of only spaces sends nothing. The sending
                // flag blocks a second send while one is in progress.
                if (!message.isNullOrEmpty() && !sending) {
                    sendMessageDirectly(message)
                    // The input is cleared only after the message has been handed to
                    // sendMessageDirectly.
                    binding.messageInput.text?.clear()
                }
                // Returns true for every send or Enter action, even when nothing is sent (empty
                // text or a send in progress). This keeps the keyboard from acting on it.
                true
            } else {
                false
            }
        }

        binding.messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit refreshes the moreMenu icon so it matches the send or menu role
                // chosen above.
                updateMoreMenuIcon()
            }
        })

        binding.inspiration.setOnClickListener {
            hideKeyboard()
            // The bottom menu is closed first for the same reason: only one bottom panel is shown
            // at a time.
            binding.bottomMenu.visibility = View.GONE
            updateMoreMenuIcon()
            // The inspiration icon follows the panel state: ic_more_send_true while open,
            // ic_more_send while closed.
            if (binding.inspirationLayout.visibility == View.GONE){
                binding.inspiration.setImageResource(R.drawable.ic_more_send_true)
                binding.inspirationLayout.visibility= View.VISIBLE

                // The loading view replaces the list until replies arrive. Replies are requested
                // again every time the panel is opened.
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
            // moreMenu works as the send button while the input has text, and as the panel toggle
            // when it is empty.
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
                // Opening or closing the bottom menu always collapses the inspiration panel, so
                // the two panels are never open together.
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
            // Uses AI id 0 when details are missing. The gift list may be null if the config has
            // not arrived.
            val giftDialog = ChatGiftDialog(this,aiId.toString(),giftConfigList?.gift)
            giftDialog.setGiftClickListener { gift ->
                viewModel.behaviorAdd(BehaviorTrigger.AI_GIFT_SHOW.value,"other", "userClick", "单人聊天页", BehaviorTrigger.AI_GIFT_SHOW.desc,BehaviorTrigger.AI_GIFT_SHOW.desc,
                    "点击礼物-"+aIDetailsData?.id+"-"+aIDetailsData?.aiName+"-"+gift.giftName,"首页","")

                // Locked gifts go through the unlock flow. Unlocked gifts play right away.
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
                        // The flag is stored under a key built from both ids, so an unlock holds
                        // only for one gift of one AI. For example, aiId 12 and gift.id 3 give
                        // "gift_unlock_12_3".
                        SpUtil.putBoolean(this@MainChatActivity,"gift_unlock_${aiId}_${gift.id}",true)
                        // 解锁成功后刷新礼物
                        refreshGiftAfterUnlock(gift, giftDialog, aiId.toString())
                    }
                } else {
                    // The gift picker is closed before the effect dialog opens, so the two never
                    // stack.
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

        binding.ivChatSetting.setOnClickListener {
            // The flag is set on every launch, whatever the settings page returns.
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
            // Same rule as the INTIMACY tip: one fresh group id per showing, shared by the
            // delegate and the boost request.
            val bannerGroupId = AdIdGenerator.generateIdForAdGroupId()
            AdShowManager.showRewardAd(this@MainChatActivity,
                LookAdsRewardAdDelegate(
                    bannerGroupId, adsViewModel,
                    com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger.AI_MAIN_CHAT_UP_INTIMACY.value,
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

            val intent = Intent(this@MainChatActivity, TransferActivity::class.java).apply {
                // aiRoleId is sent as 0 when details are missing. The other extras may be null.
                putExtra("aiRoleId", aIDetailsData?.id?:0)
                putExtra("aiAdConfigId", aiAdConfigId)
                putExtra("aiAdConfigName", aIDetailsData?.aiName)
                putExtra("aiAdConfigImg", aIDetailsData?.avatar)
            }
            // The screen is started through the launcher so its result comes back to this
            // activity.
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
            val shareText = buildString {
                // The name falls back to "AI". The introduction is appended on a new line only
                // when it is non-empty.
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
            // A chooser is shown on every share, even if the user has set a default app.
            startActivity(Intent.createChooser(shareIntent, "分享到"))
        }

        binding.reportBottom.setOnClickListener {
            CustomerUtils.onLineCustomer(this@MainChatActivity)
        }

        binding.intimacyLayout.setOnClickListener {
            // A new group id is made on each tap and passed to the tip listener for this dialog.
            val bannerGroupId = AdIdGenerator.generateIdForAdGroupId()
            val dialog = IntimacyExplanationDialog(this)
            dialog.setTipListener(com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.delegate.IntimacyTipListener(this, bannerGroupId))
            dialog.show()
        }

        binding.progressBarLl.setOnClickListener {
            // A reward can be claimed only after the online timer has completed. Both flags are
            // set before the request is issued.
            if (isTimerCompleted){
                //领取奖励
                isTimerReceive = true
                isRewardUp = true
                // The request names "online_duration" as the source of the intimacy gain.
                viewModel.aiIntimacyAdd(aiAdConfigId,"online_duration")
            }

        }

    }

}
