/*
 * Fetches first-charge gift display data from VestRepository and keeps the latest successful
 * result in memory for later reads through lastDisplay(). A failed fetch is logged, returns null
 * and keeps the earlier value until clear() empties it.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestFirstChargeDisplayData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.VestRepository

/**
 * 首充弹窗管理器
 *
 * 负责管理首充礼包相关的数据获取：
 * - 获取首充弹窗数据
 * - 缓存展示状态
 */
object VestFirstChargeManager {

    private const val TAG = "VestFirstChargeManager"
    private val repository: VestRepository by lazy {
        VestRepository()
    }

    /**
     * Marked volatile so that the result stored after the suspend fetch is seen by readers on
     * other threads.
     */
    @Volatile
    private var lastDisplay: VestFirstChargeDisplayData? = null

    /**
     * 获取首充弹窗数据并缓存，失败时返回 null
     */
    suspend fun display(): VestFirstChargeDisplayData? {
        return try {
            val data = repository.firstChargeDisplay()

            LogUtil.d(
                TAG,
                "display showEntry=${data.showEntry}, purchased=${data.purchased}, packageId=${data.giftPackage?.memberPackageId}"
            )
            lastDisplay = data
            data
        } catch (e: Exception) {
            LogUtil.e(TAG, "firstChargeDisplay error", e)
            null
        }
    }

    /** 返回上次首充展示数据。 */
    fun lastDisplay(): VestFirstChargeDisplayData? = lastDisplay

    /** 清空展示缓存。 */
    fun clear() {
        lastDisplay = null
    }
}
