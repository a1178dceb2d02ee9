/*
 * Runs one photo-together generation at a time for the whole app and publishes its outcome through
 * two LiveData fields. A lock made of a request id and a start time lives in memory, and the start
 * time is also mirrored to SharedPreferences. submit takes the lock under the object monitor,
 * clears old results and launches the request on a main-thread scope. Every exit path frees the
 * lock by request id before anything is posted. isRunning treats a lock older than two minutes as
 * abandoned, and track sends a behaviour record on IO for each finished request.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.manager

import androidx.lifecycle.MutableLiveData

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.PhotoTogetherGenerateRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.exception.ApiException
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.PhotoTogetherGenerateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.BehaviorRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SystemRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * App 级 AI 合照单飞任务管理器，不绑定 Activity/Fragment 生命周期。
 *
 * 用法：
 *   val ok = PhotoTogetherTaskManager.submit(request, type)
 */
object PhotoTogetherTaskManager {

    private const val TAG = "PhotoTogetherTask"
    /** 超过该耗时判定为任务残留，自动释放锁 */
    private const val TASK_STALE_TIMEOUT_MS = 2 * 60 * 1000L
    private const val DEFAULT_ERROR = "照片合成失败，请稍后再试！"
    private const val SP_KEY_PHOTO_TOGETHER_GENERATING_AT = "photo_together_generating_at"
    /**
     * SupervisorJob stops one failed child from cancelling the others. The main dispatcher lets
     * the launched blocks assign LiveData.value directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // ── 单飞状态 ──
    @Volatile private var runningRequestId: String? = null
    @Volatile private var runningStartAt: Long = 0L

    /**
     * 是否有任务在跑。
     * 先读内存里的锁，没有再读 SP；任务耗时超过 [TASK_STALE_TIMEOUT_MS] 则自动清锁并返回 false。
     */
    fun isRunning(): Boolean {
        val requestId = runningRequestId
        // With no in-memory lock, such as after a process restart, the stored start time is used
        // instead. A request begun before the process died still blocks new submits until it goes
        // stale.
        val startAt = if (requestId != null) runningStartAt else startAtFromSp()
        if (startAt <= 0L) {
            return false
        }
        val elapsed = System.currentTimeMillis() - startAt
        // Example: a start at 1000 ms checked at 122001 ms gives elapsed 121001, which is over
        // 120000, so the lock is cleared. At exactly 120000 ms elapsed the task still counts as
        // running.
        if (elapsed > TASK_STALE_TIMEOUT_MS) {
            LogUtil.d(TAG, "stale task released, elapsed=${elapsed}ms, requestId=${requestId ?: "unknown"}")
            // Uses the default argument, so whatever id holds the lock is cleared. If the
            // timestamp came from SP, that id is null, which still matches and removes the SP
            // entry.
            release()
            return false
        }
        return true
    }

    // ── 结果/错误回调 ──
    val generateResult = MutableLiveData<PhotoTogetherGenerateData?>()
    val generateError = MutableLiveData<GenerateError?>()

    data class GenerateError(val code: Int, val message: String)

    // ── 对外 API ──

    /** 提交合成任务。返回 false 表示有任务在跑，不会触发请求 */
    fun submit(request: PhotoTogetherGenerateRequest, templateType: String): Boolean {
        // The check and the taking of the lock share one monitor, so two concurrent submits cannot
        // both pass. The nested release call re-enters the same lock.
        synchronized(this) {
            if (isRunning()) return false
            runningRequestId = request.requestId
            runningStartAt = System.currentTimeMillis()
            markRunningAt(runningStartAt)
            // Setting value directly requires submit to be called on the main thread. Clearing
            // here keeps observers from seeing a previous request's outcome.
            generateResult.value = null
            generateError.value = null
        }

        scope.launch {
            try {
                val result = systemRepository.photoTogetherGenerate(request)
                // The lock is released before publishing, so an observer reacting to the result
                // can submit again straight away. A task whose lock went stale publishes nothing.
                if (!release(request.requestId)) return@launch
                if (!result.imageUrl.isNullOrEmpty()) {
                    track(request, templateType, "success", "")
                    generateResult.value = result
                } else {
                    track(request, templateType, "fail", "empty_image")
                    generateError.value = GenerateError(-1, DEFAULT_ERROR)
                }
            } catch (e: CancellationException) {
                release(request.requestId)
                throw e
            } catch (e: ApiException) {
                if (!release(request.requestId)) return@launch
                track(request, templateType, "fail", "request_error")
                // The API's code is passed through, and a null msg falls back to DEFAULT_ERROR.
                generateError.value = GenerateError(e.code, e.msg ?: DEFAULT_ERROR)
            } catch (e: Exception) {
                if (!release(request.requestId)) return@launch
                LogUtil.e(TAG, "generate failed: ${e.message}")
                track(request, templateType, "fail", "request_error")
                generateError.value = GenerateError(-1, e.message ?: DEFAULT_ERROR)
            }
        }
        return true
    }

    /** 释放单飞锁（成功/失败/取消 都调）；锁已属于另一个任务时不动它并返回 false */
    private fun release(requestId: String? = runningRequestId): Boolean {
        synchronized(this) {
            if (requestId != runningRequestId) return false
            runningRequestId = null
            runningStartAt = 0L
            clearRunningAt()
            return true
        }
    }

    // ── SP 持久化，防杀进程丢锁 ──

    private fun startAtFromSp(): Long {
        return SpUtil.getLong(App.instance, SP_KEY_PHOTO_TOGETHER_GENERATING_AT, 0L)
    }

    private fun markRunningAt(timeMs: Long) {
        SpUtil.putLong(App.instance, SP_KEY_PHOTO_TOGETHER_GENERATING_AT, timeMs)
    }

    private fun clearRunningAt() {
        SpUtil.remove(App.instance, SP_KEY_PHOTO_TOGETHER_GENERATING_AT)
    }

    /**
     * Any type other than "DUO" is reported with target group_photo.
     */
    private fun track(request: PhotoTogetherGenerateRequest, type:String,result: String, failReason: String) {
        val desc = "合成照片结果-" + result +
                "|reason=" + failReason +
                "|target=" + (if (type == "DUO") "photo_duo" else "group_photo") +
                "|template_type=" + type +
                "|template_id=" + request.templateId
        // The call is fire-and-forget, so submit's result handling never waits for the tracking
        // request.
        scope.launch(Dispatchers.IO) {
            try {
                behaviorRepository.behaviorAdd(
                    BehaviorTrigger.AI_GROUP_PHOTO_EVENT.value,
                    "other",
                    "other",
                    "合照页",
                    BehaviorTrigger.AI_GROUP_PHOTO_EVENT.desc,
                    BehaviorTrigger.AI_GROUP_PHOTO_EVENT.desc,
                    desc,
                    "合照页",
                    ""
                )
            } catch (e: Exception) {
                // 埋点失败不影响主流程，忽略
            }
        }
    }

    /**
     * The repositories are created on first use, which is the first submitted request or the first
     * track call.
     */
    private val systemRepository: SystemRepository by lazy { SystemRepository() }
    private val behaviorRepository: BehaviorRepository by lazy { BehaviorRepository() }
}
