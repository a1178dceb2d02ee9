package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.MessageListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.BehaviorTracker
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipPayActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.CurrencyPackageBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat.MainChatAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ArrearsNoticeDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GiftPlayDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.InsufficientAmountDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PurchaseCurrencyDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.VipTipDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChatInteractionDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home.UnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel
import java.util.UUID

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {
    val messages: MutableList<MessageListRequest> = mutableListOf()
    private var message: MessageListRequest? = null
    private var mainChatAdapter: MainChatAdapter? = null
    var aIDetailsData: AIDetailsData? = null
    private var unlockDialog: UnlockDialog? = null
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null
    private var giftConfigList: GiftConfigData? = null
    private var sending = false
    /**
     * Advertising configuration ID of the AI.
     */
    var aiAdConfigId: String = ""


    private fun sendMessageDirectly(msg: String) {
        hideKeyboard()
        val id = aIDetailsData?.id ?: 0
        // A non-positive or missing id is passed to the unlock as a null aiId, but the raw id (0
        // when details are absent) is still sent to the chat request.
        val aiId = id.takeIf { it > 0 }
        V5UnlockManager.unlock(
            activity = this,
            pointId = V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
            aiId = aiId,
            resourceClick = AdTrigger.AI_SELECT_FIRST_UNLOCK.value,
        ) { grant ->
            message = MessageListRequest("user", msg)
            // The user message is added only inside the grant callback, so a refused unlock leaves
            // the list and the adapter unchanged.
            messages.add(message!!)
            // Set before the request goes out so that the in-flight state is already visible when
            // the reply arrives.
            sending = true
            // When the grant carries a blank operationId, a random UUID stands in, so every
            // request gets a non-blank operation id.
            viewModel.singleChatCompletions(
                id,
                msg,
                operationId = grant.operationId.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
                resourceId = grant.resourceId,
            )

            mainChatAdapter?.setData(messages)
            mainChatAdapter?.notifyDataSetChanged()
            // The list has just grown by one, so size - 1 is at least 0 and points at the new
            // message.
            binding.recyclerView.scrollToPosition(messages.size - 1)
            resetInactivityTimer()
            onMessageSent()
        }
    }


    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.messageInput.windowToken, 0)
    }

    private fun showAddHaremDialog() {
        // aiAdConfigId doubles as the numeric AI id; a non-numeric value such as "abc" gives a
        // null aiId.
        V5UnlockManager.unlock(
            activity = this,
            pointId = V5UnlockPoint.AI_V5_HAREM_ENTER_PALACE_UNLOCK,
            aiId = aiAdConfigId.toIntOrNull(),
            resourceId = aiAdConfigId,
            resourceClick = AdTrigger.AI_MAIN_CHAT_ADD_HAREM_ADS.value,
        ) { grant ->
            viewModel.haremJoin(
                aiAdConfigId,
                operationId = grant.operationId,
                resourceId = grant.resourceId.ifBlank { aiAdConfigId },
            )

        }
    }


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

                // The completion callback records the continue-chat unlock detail without
                // consulting isPlayAd.
                val rewardState = SureRewardAdStateDelegate(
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

                // isLoad = false is passed with the reward state built above for this dialog's ad
                // group.
                AdShowManager.showRewardAd(this@MainChatActivity, rewardState, isLoad = false)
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
        // The show event is logged before show(), so it is recorded even if showing the dialog
        // fails.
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
        // Each dialog gets a freshly generated ad group id, so repeated openings do not share one.
        val adgroupId = AdIdGenerator.generateIdForAdGroupId()
        val dialog = ChatUnlockDialog(this, type)
        dialog.setTipListener(ChatUnlockTipListener(type, this, adgroupId))
        dialog.show()
    }

    fun showVipDialogAfterUnlockClose() {
        val detail = ArrearsNoticeDialog(this)

        detail.setTipListener(ArrearsNoticeTipListener(detail, this))
        detail.show()
    }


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
        // Returns early while a purchase dialog is already on screen, so repeated taps cannot
        // stack a second one.
        val isShowRef = purchaseCurrencyDialog?.isShowing == true
        if (isShowRef)
            return
        purchaseCurrencyDialog =
            PurchaseCurrencyDialog(
                this
            )
        purchaseCurrencyDialog?.setTipListener(object : PurchaseCurrencyDialog.TipListener {
            override fun selectPackage(dataBean: CurrencyPackageBean?) {
            }

            override fun close() {

            }

            override fun clickPackage(dataBean: CurrencyPackageBean?) {
                val intent = Intent(this@MainChatActivity, VipPayActivity::class.java).apply {
                    putExtra("priceId", dataBean?.id.toString())
                    putExtra("price", dataBean?.price.toString())
                    // A null package yields the title "0心动币".
                    putExtra("title", "${dataBean?.coin ?: "0"}心动币")
                    putExtra("purchaseSource", "V5_COIN")
                }
                // Request code 1001 is matched in onActivityResult to confirm the coin purchase.
                startActivityForResult(intent, 1001)

            }
        })
        purchaseCurrencyDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ToastUtil.showMessage("心动币已到账，消耗心动币即可聊天、播放语音~")
            // Dismissing and clearing the reference lets the next call build a fresh dialog
            // instead of hitting the isShowing guard.
            purchaseCurrencyDialog?.dismiss()
            purchaseCurrencyDialog = null
        }
        // A successful 1002 result switches the chat into the unlimited mode by reloading it.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            ToastUtil.showMessage("已解锁无限制模式")
            BehaviorTracker.track(BehaviorTrigger.AI_CHAT_GUIDE_PAY_SUCCESS, "other", "聊天页", "")
            loadVestChatMode()
        }
    }


    private fun showPunishmentGameDialog() {
        val aiId = aIDetailsData?.id ?: 0
        val gender = aIDetailsData?.gender ?: 0
        val punish =
            if (gender == 0) giftConfigList?.punishM else giftConfigList?.punishF
        val dialog = ChatInteractionDialog(this, gender, aiId.toString(), punish)

        dialog.setGiftClickListener { gift ->
            if (gift.lock) {
                // This event and the one after a successful unlock share one trigger and differ
                // only in the detail text ("解锁" vs "解锁成功").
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
                    pointId = V5UnlockPoint.AI_V5_PUNISH_GAME,
                    aiId = aiId,
                    resourceId = gift.id,
                    resourceClick = AdTrigger.AI_MAIN_CHAT_PUNISHMENT_GAME_UNLOCK.value,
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
                    // The key joins gender, AI id and gift id, e.g. gender 1, aiId 42, gift 7
                    // gives "gift_unlock_1_42_7". It must match the key used wherever the lock
                    // state is read back.
                    SpUtil.putBoolean(this, "gift_unlock_$gender" + "_$aiId" + "_" + gift.id, true)
                    // Refresh runs after the flag is stored so the dialog can reflect the unlocked
                    // gift.
                    refreshPunishAfterUnlock(gift, dialog, aiId, gender)
                }
            } else {
                // An already unlocked gift closes the picker before its effect is played.
                dialog.dismiss()
                GiftPlayDialog(this, gift.effectUrl).show()
            }
        }
        dialog.show()
    }

}
