/*
 * Tracks the time-limited dungeon across three kinds of state. The last status string from the
 * server is persisted through SpUtil, the dungeon config is held only in memory, and a per-story
 * flag records whether roles were already chosen. state() reports NOT_STARTED until updateStatus
 * has stored a matching name.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremDungeonConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremDungeonStatusData

/** 限时副本的阶段 */
enum class FubenState { NOT_STARTED, ONGOING, ENDED }

/**
 * 限时副本（副本）：最近一次状态存 SpUtil，配置缓存在内存；某剧情是否已选过角色按 storyId 存 SpUtil
 */
object FubenManager {
    private const val KEY_STATUS = "fuben_status"
    /**
     * Joined directly with storyId, so story "7" is stored under the key fuben_roles_selected_7.
     */
    private const val KEY_ROLES_SELECTED = "fuben_roles_selected_"
    private var config: HaremDungeonConfigData? = null

    fun updateStatus(context: Context, status: HaremDungeonStatusData) {
        SpUtil.putString(context, KEY_STATUS, status.status)
    }

    /**
     * Matches the stored string against the enum names exactly and case-sensitively; a missing key
     * or any other text, such as a lowercase name, falls back to NOT_STARTED.
     */
    fun state(context: Context): FubenState =
        FubenState.values().firstOrNull { it.name == SpUtil.getString(context, KEY_STATUS) } ?: FubenState.NOT_STARTED

    /** 取不到配置（null）时保留上次的缓存 */
    fun updateConfig(data: HaremDungeonConfigData?) {
        if (data != null) config = data
    }

    fun config(): HaremDungeonConfigData? = config

    fun notEnabledText(): String = config?.notEnabledText?.takeIf { it.isNotBlank() } ?: "限时副本暂未开启，敬请期待"

    fun hasSelectedRoles(context: Context, storyId: String): Boolean = SpUtil.getBoolean(context, KEY_ROLES_SELECTED + storyId, false)

    fun markRolesSelected(context: Context, storyId: String) {
        SpUtil.putBoolean(context, KEY_ROLES_SELECTED + storyId, true)
    }
}
