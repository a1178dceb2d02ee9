/*
 * Caches a three-state force-guide flag from the home-gate request: null is unknown, true forces
 * the guide, false means not needed or done. Only fetch() sets it from the network, while
 * markForceGuideDone() and clear() set it to false and null.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.vest.VestHomeGateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.VestRepository
import kotlinx.coroutines.CancellationException

object VestGateManager {
    private const val TAG = "VestGateManager"

    @Volatile
    var needForceGuide: Boolean? = null
        private set

    val isForceGuideUser: Boolean
        get() = needForceGuide == true

    private val repository: VestRepository by lazy { VestRepository() }

    suspend fun fetch(): Boolean? {
        LogUtil.d(TAG, "fetch start")
        return try {
            val data: VestHomeGateData = repository.homeGate()
            LogUtil.d(TAG, "home-gate needForceGuide=${data.needForceGuide}")
            val result: Boolean = data.needForceGuide
            needForceGuide = result
            result
        } catch (e: Exception) {
            // Cancellation is rethrown so the calling coroutine stops. Any other failure returns
            // the cached flag, for example true from an earlier successful fetch, or null if no
            // fetch has succeeded.
            if (e is CancellationException) throw e
            LogUtil.w(TAG, "home-gate failed: ${e.javaClass.simpleName} ${e.message}")
            needForceGuide
        }
    }

    fun markForceGuideDone() {
        needForceGuide = false
    }

    fun clear() {
        needForceGuide = null
    }
}
