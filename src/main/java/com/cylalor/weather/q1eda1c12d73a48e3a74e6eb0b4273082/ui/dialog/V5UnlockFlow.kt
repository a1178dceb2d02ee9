/*
 * Runs one unlock at a time through HaremViewModel. unlock() tags the request with a random
 * operation id and sends a query. The query result, completion result and errors arrive through
 * LiveData observers, which act only on events carrying the pending request's id. If the point is
 * already unlocked, it is granted at once; otherwise a GlobalUnlockDialog offers ads or coins, and
 * the user's choice is sent as a completion request. A grant dismisses the dialog, clears the
 * pending state and then calls the caller's callback.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5UnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockQueryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.harem.HaremViewModel
import java.util.UUID

/**
 * V5 解锁流程：查询解锁点，已解锁直接放行；否则弹出 [GlobalUnlockDialog]，看够广告或花心动币后完成解锁，
 * 回调 [UnlockGrant]。同一时间只跑一次解锁。
 */
class V5UnlockFlow(
    private val activity: BaseActivity<*, *>,
    private val viewModel: HaremViewModel,
    owner: LifecycleOwner
) {
    /**
     * Holds one unlock attempt: the request whose operationId results are matched against, the
     * dialog texts and callbacks, and the dialog once one is shown.
     */
    private class Pending(
        val request: V5UnlockRequest,
        val title: String,
        val desc: String,
        val adTrigger: String,
        val onAdNotFinished: (() -> Unit)?,
        val onGranted: (UnlockGrant) -> Unit
    ) {
        /**
         * Null while the query is in flight or when the point was already unlocked. failed() uses
         * this to tell a query error from a failed step.
         */
        var dialog: GlobalUnlockDialog? = null
    }

    /**
     * Null when idle. Every observer ignores events while this is null or belongs to another
     * operation.
     */
    private var pending: Pending? = null

    /** 已放行、回调发出的请求尚未被拒：它的失败也要提示 */
    private var granted = false

    /**
     * Set by unlock() and cleared by end(). A second unlock() while this is true is dropped
     * without any callback.
     */
    var isRunning = false
        private set

    /** 最近一次解锁成功的 operationId */
    var lastOperationId = ""
        private set

    /**
     * The observers are bound to owner and stop with its lifecycle. An event whose operationId
     * differs from the pending one, such as a late result after close, is ignored.
     */
    init {
        viewModel.unlockQueryResult.observe(owner) { event ->
            val p = pending?.takeIf { it.request.operationId == event.operationId } ?: return@observe
            onQueried(p, event.data)
        }
        viewModel.unlockCompleteResult.observe(owner) { grant ->
            val p = pending?.takeIf { it.request.operationId == grant.operationId } ?: return@observe
            grant(p, grant)
        }
        // A failed query ends the flow; a failed step (e.g. too few coins) leaves the dialog open; a refusal of what the
        // grant's callback asked for is shown too.
        viewModel.errorState.observe(owner) { msg -> failed(msg) }
        // Neither error stream carries an operation id, so any error while a flow is pending, or
        // just after a grant, is treated as this flow's.
        viewModel.apiException.observe(owner) { failed(it.msg) }
    }

    private fun failed(msg: String) {
        val p = pending
        // When idle and not just granted, the error belongs elsewhere and is dropped.
        if (p == null && !granted) return
        // Cleared so that only the first error after a grant is shown.
        granted = false
        // No dialog means the query itself failed or a grant already ended the flow, so the flow
        // ends. With a dialog open, the flow stays running and the user can retry.
        if (p?.dialog == null) end()
        ToastUtil.showMessage(msg)
    }

    fun unlock(
        businessCode: String,
        aiId: Int? = null,
        resourceId: String,
        title: String = "解锁",
        desc: String = "",
        adTrigger: String = AdTrigger.AI_HAREM_GAME_UNLOCK.value,
        onAdNotFinished: (() -> Unit)? = null,
        onGranted: (UnlockGrant) -> Unit
    ) {
        if (isRunning) return
        isRunning = true
        granted = false
        // A fresh UUID per attempt keeps results from an earlier, abandoned attempt from matching
        // this one.
        val request = V5UnlockRequest(UUID.randomUUID().toString(), businessCode, aiId, resourceId)
        pending = Pending(request, title, desc, adTrigger, onAdNotFinished, onGranted)
        viewModel.unlockQuery(request.operationId, businessCode, aiId, resourceId)
    }

    private fun onQueried(p: Pending, data: V5UnlockQueryData?) {
        // A null response counts as locked and falls through to the dialog.
        if (data?.unlocked == true) {
            grant(p, UnlockGrant(p.request.operationId, p.request.resourceId))
            return
        }
        // Only the first enabled AD option and the first COIN option are used. A missing option
        // becomes 0 and its button is hidden. For AD (enabled, 3 ads) and COIN (50), the dialog
        // shows 0/3 and 50 coins; with neither, only the close button remains.
        val adOption = data?.options?.firstOrNull { it.unlockType == "AD" && it.enabled }
        val coinOption = data?.options?.firstOrNull { it.unlockType == "COIN" }
        val dialog = GlobalUnlockDialog(activity, p.title, p.desc, adOption?.adCount ?: 0, coinOption?.price ?: 0)
        p.dialog = dialog
        dialog.tipListener = object : GlobalUnlockDialog.TipListener {
            // Counts reward ads started from this dialog; each request gets the next number,
            // starting at 1.
            private var looked = 0

            override fun lookAds(groupId: String) {
                // dialog.lookAdsAdd is handed to the delegate as its callback. The override also
                // calls onAdNotFinished when the ad closes while isRewardArrived() is false.
                AdShowManager.showRewardAd(activity, object : RewardAdStateDelegate(
                    App.adsViewModel, p.adTrigger, groupId, false, ++looked, activity.loadingDialog, { dialog.lookAdsAdd() }
                ) {
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        if (!isRewardArrived()) p.onAdNotFinished?.invoke()
                    }
                }, App.isVIP())
            }

            override fun completeLookAds(groupId: String) {
                // Reuses the operation id and adds the group id shared by all ads in this dialog,
                // plus the option's ad count. The result returns through unlockCompleteResult.
                viewModel.unlockComplete(p.request.copy(unlockType = "AD", adGroupId = groupId, adCount = adOption?.adCount))
            }

            override fun payCoin() {
                // If this fails, for example because of too few coins, failed() leaves the dialog
                // open because p.dialog is set.
                viewModel.unlockComplete(p.request.copy(unlockType = "COIN"))
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                nativeAdView ?: return
                AdShowManager.showNativeAd(
                    activity, nativeAdView, NativeAdStateDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP()
                )
            }

            // Closing ends the flow, so late results for this operation are ignored and onGranted
            // is not called.
            override fun close() = end()
        }
        // The listener is set before show() because the dialog's onCreate asks it to fill the ad
        // slot.
        dialog.show()
    }

    private fun grant(p: Pending, grant: UnlockGrant) {
        // GlobalUnlockDialog.dismiss() does not report close(), so end() runs only once, here.
        p.dialog?.dismiss()
        end()
        // Set after end() so that an error following the grant, such as one from a request made in
        // onGranted, is still shown. Calling end() first also lets onGranted start another unlock.
        granted = true
        lastOperationId = grant.operationId
        p.onGranted(grant)
    }

    private fun end() {
        pending = null
        isRunning = false
    }
}
