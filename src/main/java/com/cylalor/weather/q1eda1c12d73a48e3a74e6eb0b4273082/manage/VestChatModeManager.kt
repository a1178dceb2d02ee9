/*
 * Fetches chat mode configuration from VestRepository and keeps the latest successful response in
 * memory. It also stores the user's chosen mode in shared preferences. load and markGuideShown
 * both overwrite the cache on success. On failure they return null and leave the cache as it was.
 * shouldShowGuide decides from a fetched snapshot plus the current VIP flag, and clear drops the
 * cache.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage

import android.content.Context

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestChatModeData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.VestRepository

/**
 * 聊天模式管理器
 *
 * 负责管理聊天模式相关的数据获取和状态管理：
 * - 获取聊天模式配置和引导状态
 * - 缓存模式配置信息
 * - 提供聊天模式选择接口
 */
object VestChatModeManager {

    private const val TAG = "VestChatModeManager"
    private const val KEY_VEST_CHAT_MODE = "vest_chat_mode"
    private val repository: VestRepository by lazy {
        VestRepository()
    }

    /**
     * Marked volatile so that a value written after a suspend call is visible to threads reading
     * cached().
     */
    @Volatile
    private var cachedData: VestChatModeData? = null

    /** 返回最近一次聊天模式缓存。 */
    fun cached(): VestChatModeData? = cachedData

    /**
     * 获取聊天模式配置并缓存，失败时返回 null
     */
    suspend fun load(): VestChatModeData? {
        return try {
            val data = repository.chatModeGet()

            LogUtil.d(
                TAG,
                "chatModeGet currentMode=${data.currentMode}, " +
                        "vipFreeCount=${data.vipFreeCount}, coinCost=${data.chatCoinCost}, " +
                        "threshold=${data.chatCountThreshold}, todayChatCount=${data.todayChatCount}, " +
                        "guideShownToday=${data.guideShownToday}"
            )
            // Save to cache
            cachedData = data
            data
        } catch (e: Exception) {
            // Any Exception from the repository is logged and turned into null, and cachedData
            // keeps its previous value.
            LogUtil.e(TAG, "chatModeGet error", e)
            null
        }
    }

    /**
     * 标记引导已展示
     */
    suspend fun markGuideShown(): VestChatModeData? {
        return try {
            val data = repository.chatModeMarkGuideShown()
            cachedData = data
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "markGuideShown error", e)
            null
        }
    }

    /**
     * 判断是否需要显示聊天模式选择引导
     * 条件：threshold > 0 && !isVip && !guideShownToday && todayChatCount >= threshold
     */
    fun shouldShowGuide(data: VestChatModeData?): Boolean {
        if (data == null) return false
        if (data.chatCountThreshold <= 0) return false
        // VIP status is read live from App, not from the snapshot.
        if (App.isVIP()) return false
        if (data.guideShownToday) return false
        // Example: with a threshold of 5, 4 chats today gives false and 5 gives true.
        return data.todayChatCount >= data.chatCountThreshold
    }

    /**
     * 保存当前选择的聊天模式
     */
    fun saveSelectedMode(context: Context?, mode: Int) {
        // A null context falls back to the application context, so callers without one can still
        // save.
        val ctx = context ?: App.instance.applicationContext
        SpUtil.putInt(ctx, KEY_VEST_CHAT_MODE, mode)
    }

    /**
     * 获取当前选择的聊天模式
     * @return 已保存的模式, 默认1
     */
    fun selectedMode(context: Context?): Int {
        val ctx = context ?: App.instance.applicationContext
        return SpUtil.getInt(ctx, KEY_VEST_CHAT_MODE, 1)
    }

    /** 清空缓存。 */
    fun clear() {
        cachedData = null
    }
}
