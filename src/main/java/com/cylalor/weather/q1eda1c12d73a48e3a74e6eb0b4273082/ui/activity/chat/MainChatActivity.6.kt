package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.app.Dialog
import android.text.TextUtils
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.constants.SpConstants
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.BehaviorTracker
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.VestChatModeManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChatGiftDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChatInteractionDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel
import java.time.LocalDate
import kotlinx.coroutines.launch

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    companion object

    internal var aIDetailsData: AIDetailsData? = null
    private val TAG = ""
    private var giftConfigList: GiftConfigData? = null
    private var vestGuideTriggered = false
    private var vestLocalSentCount = 0
    // ==================== 缓存读写 ====================

    private fun giftConfigCacheKey(): String {
        // With no details loaded, the key uses id 0.
        return SpConstants.giftConfigKey(aIDetailsData?.id ?: 0)
    }

    private fun loadGiftConfigFromCache() {
        val cached = SpUtil.getObject(this, giftConfigCacheKey(), GiftConfigData::class.java)
        if (cached != null) {
            giftConfigList = cached
            applyUnlockStateToGiftList()
            LogUtil.d(TAG, "loadGiftConfigFromCache: ${cached.gift.size}")
        }
    }

    private fun saveGiftConfigToCache() {
        val data = giftConfigList ?: return
        SpUtil.putObject(this, giftConfigCacheKey(), data)
        LogUtil.d(TAG, "saveGiftConfigToCache: ${data.gift.size}")
    }

    /**
     * 将背包解锁标记合并到 giftConfigList 中
     * 旧缓存中 lock=false 或本地有解锁记录的项设为 lock=false
     */
    private fun applyUnlockStateToGiftList() {
        val list = giftConfigList ?: return
        val contextId = aIDetailsData?.id ?: 0
        val myGender = SpUtil.getInt(this, "GENDER", 0)

        // 从旧缓存恢复 gift lock 状态，避免覆盖掉背包已解锁标记
        val oldCached = SpUtil.getObject(
            this, giftConfigCacheKey(), GiftConfigData::class.java
        )
        // Read the stored config before any save overwrites it, so unlocks it recorded as
        // lock=false survive a fresh list.
        val oldCachedGiftMap = oldCached?.gift?.associate { it.id to it.lock } ?: emptyMap()
        val oldCachedPunishMMap = oldCached?.punishM?.associate { it.id to it.lock } ?: emptyMap()
        val oldCachedPunishFMap = oldCached?.punishF?.associate { it.id to it.lock } ?: emptyMap()

        // 礼物
        for (item in list.gift) {
            // Items without an id are skipped and keep the lock state they arrived with.
            val itemId = item.id ?: continue
            val cachedLock = oldCachedGiftMap[itemId]
            val unlocked = SpUtil.getBoolean(this, "gift_unlock_${contextId}_${itemId}")
            // Unlocking only ever clears lock. An item missing from the old cache (null) counts as
            // locked unless its local flag is set.
            if (cachedLock == false || unlocked) item.lock = false
        }
        // 惩罚
        for (item in list.punishM) {
            val itemId = item.id ?: continue
            val cachedLock = oldCachedPunishMMap[itemId]
            // Punish flags include gender but gift flags do not. Gender 1, context 42, item 7
            // gives "gift_unlock_1_42_7", while the gift flag is "gift_unlock_42_7".
            val unlocked = SpUtil.getBoolean(this, "gift_unlock_${myGender}_${contextId}_${itemId}")
            if (cachedLock == false || unlocked) item.lock = false
        }

        for (item in list.punishF) {
            val itemId = item.id ?: continue
            val cachedLock = oldCachedPunishFMap[itemId]
            val unlocked = SpUtil.getBoolean(this, "gift_unlock_${myGender}_${contextId}_${itemId}")
            if (cachedLock == false || unlocked) item.lock = false
        }
    }

    /**
     * 背包开通后刷新礼物列表并更新缓存
     */
    private fun refreshGiftAfterUnlock(item: GiftData, dialog: Dialog? = null, aiId: String = aIDetailsData?.id?.toString() ?: "") {
        val list = giftConfigList
        list?.gift?.firstOrNull { it.id == item.id }?.lock = false
        saveGiftConfigToCache()

        // Only a gift dialog is refreshed here. Any other dialog is left as is.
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
        // Gender 0 selects punishM and any other value selects punishF, matching the icon choice
        // in setData.
        val targetList = if (myGender == 0) {
            giftConfigList?.punishM
        } else {
            giftConfigList?.punishF
        }
        // If no item has a matching id, nothing is unlocked, but the cache is still rewritten.
        targetList?.firstOrNull { it.id == item.id }?.lock = false
        saveGiftConfigToCache()

        if (dialog is ChatInteractionDialog) {
            dialog.refreshData()
        }
    }
    private fun setData(){
        GlideUtil.loadImage(this, aIDetailsData?.avatar, binding.headImg)
        binding.name.setText(aIDetailsData?.aiName)
        if (!TextUtils.isEmpty(aIDetailsData?.bgImg))loadBackground(aIDetailsData?.bgImg)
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
        // Text takes priority over the menu state. Whitespace-only input counts as empty.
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
        val isVip = App.isVIP()
        // VIP sends return before tracking, so they are never reported.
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
        // Sends are counted even while the config is missing, so messages sent before it loads
        // still count toward the threshold.
        vestLocalSentCount++
        val cached = VestChatModeManager.cached()
        if (cached == null) {
            LogUtil.d(TAG, "vest guide skipped: 模式配置未就绪, localSent=$vestLocalSentCount")
            // 触发拉取；下次发送再检查
            loadVestChatMode()
            return
        }
        // A threshold of zero or less turns the guide off.
        if (cached.chatCountThreshold <= 0) return
        if (cached.guideShownToday) return
        // With 8 chats already counted today, 2 local sends and a threshold of 10, the guide
        // triggers.
        val todayCount = cached.todayChatCount + vestLocalSentCount
        LogUtil.d(TAG, "vest guide check: today=${cached.todayChatCount} + localSent=${vestLocalSentCount} = $todayCount, threshold=${cached.chatCountThreshold}")
        if (todayCount >= cached.chatCountThreshold) {
            // Set before the coroutine starts so that further sends cannot trigger the guide a
            // second time.
            vestGuideTriggered = true
            BehaviorTracker.track(
                BehaviorTrigger.AI_CHAT_GUIDE_THRESHOLD,
                "other",
                "聊天页",
                "threshold=${cached.chatCountThreshold};today=${todayCount}"
            )
            // The guide is marked shown before the dialog opens. If the activity is finishing, it
            // stays marked but no dialog appears.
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
        val d = SpUtil.getStringOrEmpty(this, dateKey)
        // A blank value means the guide was never recorded for this key.
        return d.isNotBlank() && d == todayDate()
    }

    /**
     * LocalDate.toString gives yyyy-MM-dd in the device's default time zone.
     */
    private fun todayDate(): String = LocalDate.now().toString()

}
