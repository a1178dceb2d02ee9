/*
 * Runs one unlock flow at a time for a point, holding a single activity/V5UnlockFlow pair in
 * shared state. Each accepted call builds a fresh flow backed by the activity's HaremViewModel and
 * records it as active. A lifecycle observer clears the pair when that activity is destroyed. The
 * success callback copies the flow's operation id before passing the grant to the caller.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage

import android.app.Activity

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.V5UnlockFlow
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.harem.HaremViewModel

/**
 * 解锁流程单例：同一时间只绑定一个 Activity 与其 V5UnlockFlow。
 * 使用说明:
 *   1. 已绑定同一 Activity 且流程仍在运行时, 跳过本次调用.
 *   2. Activity 销毁时自动解除绑定.
 *   3. resourceId 为空白时依次回退为 aiId、解锁点 code.
 */
object V5UnlockManager {
    private var active: Pair<BaseActivity<*, *>, V5UnlockFlow>? = null

    /** 最近一次解锁成功的 operationId */
    var lastOperationId: String = ""
        private set

    fun unlock(activity: Activity, point: V5UnlockPoint, aiId: Int? = null,
               resourceId: String? = null,
               adTrigger: String = AdTrigger.AI_HAREM_GAME_UNLOCK.value,
               onAdNotFinished: (() -> Unit)? = null,
               onUnlocked: (UnlockGrant) -> Unit) {
        // The cast throws a ClassCastException if the activity is not a BaseActivity.
        val act = activity as BaseActivity<*, *>
        val cur = active
        if (cur?.first === act && cur.second.isRunning) return
        val flow = V5UnlockFlow(
            act,
            ViewModelProvider(act).get(HaremViewModel::class.java),
            act,
        )
        active = act to flow
        act.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                act.lifecycle.removeObserver(this)
                // The identity check stops this activity's destruction from clearing a pair that a
                // later call bound to a different activity.
                if (active?.first === act) active = null
            }
        })
        // Cleared here so that a stale id from an earlier unlock cannot be read while this one is
        // pending.
        lastOperationId = ""
        // Resource id example: a blank resourceId with aiId 7 sends "7". If aiId is also null, the
        // point code is sent.
        flow.unlock(point.code, aiId, resourceId?.takeIf { it.isNotBlank() } ?: aiId?.toString() ?: point.code, point.title, point.desc, adTrigger, onAdNotFinished = onAdNotFinished) {
            lastOperationId = flow.lastOperationId
            onUnlocked(it)
        }
    }
}
