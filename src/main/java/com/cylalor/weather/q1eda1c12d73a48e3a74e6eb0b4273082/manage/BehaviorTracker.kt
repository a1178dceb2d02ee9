/*
 * Records user behaviour events in the background. Each track call launches its own coroutine on
 * an IO scope and calls BehaviorRepository.behaviorAdd with fixed module and referer values. The
 * call returns at once, and failures are only logged. The repository is created lazily, inside the
 * first launched coroutine.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.BehaviorRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 全局行为统计埋点工具。
 * 调用方：在对应事件发生处调用 BehaviorTracker.track(BehaviorTrigger.XXX, type, page, name)
 */
object BehaviorTracker {

    private const val TAG = "BehaviorTracker"
    private const val REFERER = "启动页"
    private const val BEHAVIOR_MODULE = "other"

    /**
     * SupervisorJob keeps one failed upload from cancelling the scope, so later track calls still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val behaviorRepository by lazy { BehaviorRepository() }

    /**
     * The referer defaults to the launch-page label when the caller does not give one.
     */
    fun track(
        trigger: BehaviorTrigger,
        behaviorType: String,
        pageName: String,
        name: String,
        referer: String = REFERER
    ) {
        scope.launch {
            try {
                // The trigger's desc fills both pageDesc and moduleDesc, and refererId is always
                // sent empty.
                behaviorRepository.behaviorAdd(
                    triggerType = trigger.value,
                    behaviorModule = BEHAVIOR_MODULE,
                    behaviorType = behaviorType,
                    pageName = pageName,
                    pageDesc = trigger.desc,
                    moduleDesc = trigger.desc,
                    name = name,
                    referer = referer,
                    refererId = ""
                )
            } catch (e: Exception) {
                // Exceptions are logged with the event name and not rethrown, so the caller never
                // sees a failed upload.
                LogUtil.e(TAG, "behaviorAdd error: $name", e)
            }
        }
    }
}
