/*
 * Decides whether to show the new-user gift popup, shows it, opens the payment page from it and
 * reports each step as a behavior event. A package is loaded once and cached, then a
 * purchase-status query decides purchasability. Only then is showGiftDialog called. Shared state
 * is the in-memory isGiftDialogShowing flag and package cache, plus three SharedPreferences keys:
 * first-enter shown, popup show count and purchased. Callers use checkFirstEnterGift before
 * showFirstEnterGift, and refreshReferralConfig should have finished before goToNewUserGiftChat so
 * the character ID can be resolved.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.MemberPackageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.BehaviorRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.CpaRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipPayActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.NewUserGiftDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 新人礼包主链路：首次进入礼包弹窗、广告兜底弹窗、礼包支付结果回调以及行为上报。
 *
 * 行为上报链路中的 detail 约定：
 * - first_enter：首次进入礼包弹窗时上报。
 * - ad_fail_home：首页场景在 [showGiftDialogIfPurchasable] 中命中礼包兜底时上报。
 * - ad_fail_chat：聊天页在 [showGiftDialogIfPurchasable] 中命中礼包兜底时上报。
 * - ad_fail_album：相册页在 [showGiftDialogIfPurchasable] 中命中礼包兜底时上报。
 *
 * 支付回调说明：
 * - 统一通过 [GiftPayResultHolder] 回传支付结果。
 * - 只处理 true / false 两种结果，null 会被忽略。
 */
class NewUserGiftManage {
    /**
     * All state lives in the companion, so every Activity in the process shares one showing flag,
     * one package cache and the same coroutine scopes.
     */
    companion object {
        private const val TAG = "NewUserGiftManage"
        /** 首次进入礼包弹窗时上报的 detail。 */
        const val DETAIL_FIRST_ENTER = "first_enter"
        /** 礼包兜底触发后，首页场景对应的 detail。 */
        const val DETAIL_AD_FAIL_HOME = "ad_fail_home"
        /** 礼包兜底触发后，聊天页对应的 detail。 */
        const val DETAIL_AD_FAIL_CHAT = "ad_fail_chat"
        /** 礼包兜底触发后，相册页对应的 detail。 */
        const val DETAIL_AD_FAIL_ALBUM = "ad_fail_album"
        /** 礼包支付来源标识。 */
        private const val PURCHASE_SOURCE_GIFT = "giftNewUser"
        /**
         * Detail values for the AI_GIFT_PAY_RESULT report, chosen from the Boolean the pay
         * observer receives.
         */
        private const val PAY_RESULT_SUCCESS = "success"
        private const val PAY_RESULT_FAIL = "fail"
        /**
         * Behavior types passed as behaviorType to behaviorAdd: popup shown, buy clicked, popup
         * closed, and everything else.
         */
        private const val BEHAVIOR_TYPE_USER_INTO = "userInto"
        private const val BEHAVIOR_TYPE_USER_CLICK = "userClick"
        private const val BEHAVIOR_TYPE_USER_CLOSE = "userClose"
        private const val BEHAVIOR_TYPE_OTHER = "other"
        /**
         * Sent as behaviorModule for every gift report.
         */
        private const val BEHAVIOR_TARGET = "other"
        /**
         * REFERER_HOME is also sent as pageName on every report, whatever referer the caller
         * passes.
         */
        private const val REFERER_HOME = "首页"
        private const val REFERER_START = "启动页"

        /** 礼包专属套餐 code，目前固定使用 giftNewUserV42 拉取套餐数据。 */
        private const val GIFT_PACKAGE_CODE = "giftNewUserV42"
        /**
         * 礼包弹窗本地最多只展示 3 次。
         * 这里统计的是弹窗弹出次数，不是用户关闭次数。
         */
        private const val MAX_GIFT_SHOW_COUNT = 3
        /**
         * Dialog and Activity work runs here. SupervisorJob keeps one failed launch from
         * cancelling the others. The scope is never cancelled, so a launch keeps its Activity
         * reference until it finishes.
         */
        private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        /**
         * Used only for fire-and-forget network calls whose failures are logged and dropped.
         */
        private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private val contentRepository by lazy { ContentRepository() }
        private val behaviorRepository by lazy { BehaviorRepository() }
        private val cpaRepository by lazy { CpaRepository() }
        /**
         * Intent extra keys set when starting VipPayActivity in openGiftPayPage.
         */
        private const val EXTRA_PRICE_ID = "priceId"
        private const val EXTRA_PRICE = "price"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_PURCHASE_SOURCE = "purchaseSource"

        /** 礼包套餐内存缓存，避免多次点击时重复请求。 */
        @Volatile
        private var giftPackageCache: MemberPackageData? = null

        /** 礼包弹窗当前是否已经展示；用于防止重复弹出，也用于广告兜底时判断是否可触发。 */
        @Volatile
        private var isGiftDialogShowing = false

        /**
         * 广告页或其他页面统一的礼包兜底入口。
         *
         * 触发条件：
         * 1. 当前 Activity 仍然可用；
         * 2. 当前没有正在展示的礼包弹窗；
         * 3. 本地累计展示次数未达到上限（最多 3 次）；
         * 4. 礼包接口判定当前用户仍然可购买。
         *
         * detail 是后端行为上报字段，需由调用方明确业务场景，不能在这里统一猜测。
         */
        fun showGiftDialogIfPurchasable(activity: Activity, detail: String) {
            // Cheap local checks run first so no network query starts when the popup cannot
            // appear.
            if (!activity.isUsable() || isGiftDialogShowing || activity.isShowCountReached()) return
            checkNewUserGiftPurchasable(activity, onPurchasable = {
                if (activity.isUsable() && !isGiftDialogShowing && !activity.isShowCountReached()
                ) {
                    // The count only rises when the dialog really showed. For example, from a
                    // stored count of 2 a successful show writes 3, and every later call then
                    // returns at the first check.
                    if (showGiftDialog(activity, detail = detail)) {
                        activity.markGiftShown()
                    }
                }
            })
        }

        /**
         * 首次进入应用时检查是否需要展示新人礼包。
         * 返回值：
         *   - true：已发起异步检查，结果通过 [onDecided] 回调（true 表示可展示礼包）。
         *   - false：Activity 不可用或礼包弹窗已展示过，不会回调 [onDecided]，调用方可直接初始化页面。
         */
        fun checkFirstEnterGift(activity: Activity, onDecided: (Boolean) -> Unit): Boolean {
            if (!activity.isUsable()) return false
            // This flag is written only by showFirstEnterGift after a successful show.
            val alreadyShown = SpUtil.getBoolean(activity, "key_new_user_gift_shown", false)
            if (alreadyShown) {
                return false
            }
            // onDecided(true) is delivered through onPurchasable, and the inner lambda forwards
            // only false. The caller's onDecided therefore fires exactly once, whichever way the
            // query ends.
            checkNewUserGiftPurchasable(
                activity,
                onPurchasable = { onDecided(true) },
                onDecided = { purchasable -> if (!purchasable) onDecided(false) },
            )
            // Returning true does not mean the answer is pending. If the purchased flag is already
            // set, onDecided(false) has already run synchronously inside
            // checkNewUserGiftPurchasable before this line.
            return true
        }

        /**
         * 展示首次进入礼包弹窗，展示成功后记录已展示标记。
         * [onDismiss] 在弹窗关闭后回调。
         */
        fun showFirstEnterGift(
            activity: Activity,
            onDismiss: () -> Unit = {},
        ): Boolean {
            // Unlike the fallback path, this neither checks nor increments the show count; it only
            // sets the one-time first-enter flag.
            val shown = showGiftDialog(activity, detail = DETAIL_FIRST_ENTER, onDismiss = onDismiss)
            if (shown) {
                SpUtil.putBoolean(activity, "key_new_user_gift_shown", true)
            }
            return shown
        }

        /**
         * 礼包支付成功后引导用户进入指定角色聊天页。
         */
        fun goToNewUserGiftChat(activity: Activity) {
            if (!activity.isUsable()) return
            // If referral config has not loaded or has no entry, this yields the string "null",
            // which is still put as the extra and reported.
            val characterId = resolveGiftCharacterId()
            activity.startActivity(Intent(activity, MainChatActivity::class.java).apply {
                putExtra("aiAdConfigId", characterId)
            })
            reportGiftBehavior(
                trigger = BehaviorTrigger.AI_GIFT_PAY_SUCCESS_JUMP,
                behaviorType = BEHAVIOR_TYPE_OTHER,
                detail = characterId,
                referer = REFERER_START,
            )
        }

        /**
         * 刷新并缓存推广配置，结果用于解析礼包对应的角色 ID。
         */
        fun refreshReferralConfig() {
            // On failure, AppDataManager keeps whatever config it held before.
            ioScope.launch {
                try {
                    AppDataManager.referralAppConfigData = cpaRepository.referralConfig()
                } catch (e: Exception) {
                    LogUtil.e(TAG, "refreshReferralConfig error", e)
                }
            }
        }

        /**
         * 判断当前用户是否可以购买新人礼包，并在允许展示时回调 onPurchasable。
         * onDecided 始终在查询完成后（成功/失败/跳过）都会被调用，返回是否真正拿到了 onPurchasable。
         */
        fun checkNewUserGiftPurchasable(
            activity: Activity,
            onPurchasable: () -> Unit,
            onDecided: (Boolean) -> Unit = {},
        ) {
            // A locally stored purchase ends the check with no network request, and onDecided runs
            // on the caller's thread.
            if (activity.isGiftPurchased()) { onDecided(false); return }
            mainScope.launch {
                try {
                    // loadGiftPackage also fills giftPackageCache, which showGiftDialog reads
                    // right after onPurchasable, so the dialog gets its price info.
                    val giftPackage = loadGiftPackage() ?: run {
                        LogUtil.e(TAG, "giftNewUser package not found, skip gift dialog")
                        onDecided(false)
                        return@launch
                    }
                    val status = contentRepository.giftNewUserPurchaseStatus(giftPackage.id)
                    LogUtil.d(
                        TAG,
                        "giftNewUser status: packageId=${giftPackage.id}, purchasable=${status.purchasable}, purchasedCount=${status.purchasedCount}"
                    )
                    // Both conditions must hold. For example, purchasable=true with
                    // purchasedCount=1 goes to the else branch.
                    if (status.purchasable && status.purchasedCount == 0L) {
                        onDecided(true)
                        onPurchasable()
                    } else {
                        // Storing the flag makes every later check short-circuit at the first line
                        // without querying again.
                        activity.markGiftPurchased()
                        onDecided(false)
                    }
                } catch (e: Exception) {
                    // Network or parsing failures are treated as not purchasable, so no popup
                    // appears.
                    LogUtil.e(TAG, "giftNewUserPurchaseStatus error, skip gift dialog", e)
                    onDecided(false)
                }
            }
        }

        /**
         * 真正控制礼包弹窗 UI 的方法。
         * 只有出现条件满足时才会调用成功，调用方根据返回值决定是否增加一次“已展示次数”。
         */
        private fun showGiftDialog(
            activity: Activity,
            onClose: () -> Unit = {},
            detail: String = DETAIL_FIRST_ENTER,
            onDismiss: () -> Unit = {},
        ): Boolean {
            // The flag guard also applies to showFirstEnterGift, which has no earlier check of its
            // own.
            if (!activity.isUsable() || isGiftDialogShowing) return false
            val dialog = NewUserGiftDialog(activity)
            // Price info is set only if a package is already cached; otherwise the dialog shows
            // whatever defaults it has.
            giftPackageCache?.let { pkg ->
                dialog.setPriceInfo(
                    price = pkg.price,
                    originalPrice = pkg.originalPrice,
                    coinAmount = pkg.coinAmount,
                )
            }
            // Lets close() skip its report once the buy button has been pressed, so one
            // interaction is not reported as both a buy and a close.
            var tipClicked = false
            // Set before show() so a call arriving while this one is in progress is rejected. It
            // is cleared by the dismiss listener, or in the catch block if show() throws.
            isGiftDialogShowing = true
            // Every dismissal clears the flag, including the one triggered by the buy button.
            dialog.setOnDismissListener {
                isGiftDialogShowing = false
                onDismiss()
            }
            dialog.setTipListener(object : NewUserGiftDialog.TipListener {
                override fun button() {
                    tipClicked = true
                    reportGiftBehavior(
                        trigger = BehaviorTrigger.AI_GIFT_BUY_CLICK,
                        behaviorType = BEHAVIOR_TYPE_USER_CLICK,
                        detail = "",
                    )
                    // Dismissing first frees the showing flag before the pay page opens.
                    dialog.dismiss()
                    openGiftPayPage(activity)
                }

                override fun close() {
                    if (tipClicked) return
                    onClose()
                    reportGiftBehavior(
                        trigger = BehaviorTrigger.AI_GIFT_POPUP_CLOSE,
                        behaviorType = BEHAVIOR_TYPE_USER_CLOSE,
                        detail = "",
                    )
                }
            })
            // The show event is reported only after show() returned normally.
            return try {
                dialog.show()
                reportGiftBehavior(
                    trigger = BehaviorTrigger.AI_GIFT_POPUP_SHOW,
                    behaviorType = BEHAVIOR_TYPE_USER_INTO,
                    detail = detail,
                )
                true
            } catch (e: Exception) {
                // The dismiss listener will not run for a dialog that never showed, so the flag is
                // cleared here.
                isGiftDialogShowing = false
                LogUtil.e(TAG, "showGiftDialog error", e)
                false
            }
        }

        /**
         * 打开礼包支付页面，并监听支付回调结果。
         * 成功/失败都会写行为记录。
         */
        private fun openGiftPayPage(activity: Activity) {
            mainScope.launch {
                // Usually served from the cache filled during the purchasability check; a load
                // error is handled the same as a missing package.
                val pkg = try {
                    loadGiftPackage()
                } catch (e: Exception) {
                    LogUtil.e(TAG, "load gift package error", e)
                    null
                }
                // Checked after the suspension, because the Activity may have finished while the
                // package loaded.
                if (!activity.isUsable()) return@launch
                if (pkg == null) {
                    ToastUtil.showMessage("暂无新人礼包")
                    return@launch
                }
                // The observer removes itself on the first non-null value, so each pay attempt
                // produces at most one result report.
                val observer = object : Observer<Boolean?> {
                    override fun onChanged(value: Boolean?) {
                        if (value == null) return
                        GiftPayResultHolder.result.removeObserver(this)
                        if (value) {
                            // The purchase flag is written through the application Context, so it
                            // is recorded even if the calling Activity is gone by now.
                            App.instance.markGiftPurchased()
                            ToastUtil.showMessage("新人首购权益已解锁")
                            reportGiftBehavior(BehaviorTrigger.AI_GIFT_RIGHTS_UNLOCK, BEHAVIOR_TYPE_OTHER, "")
                        }
                        reportGiftBehavior(
                            trigger = BehaviorTrigger.AI_GIFT_PAY_RESULT,
                            behaviorType = BEHAVIOR_TYPE_OTHER,
                            detail = if (value) PAY_RESULT_SUCCESS else PAY_RESULT_FAIL,
                        )
                    }
                }
                // reset runs before observeForever, which hands the holder's current value to the
                // new observer at once; a null value is ignored by onChanged.
                GiftPayResultHolder.reset()
                GiftPayResultHolder.result.observeForever(observer)
                // The invoke report carries the package id as detail, matching the priceId extra
                // below.
                reportGiftBehavior(
                    trigger = BehaviorTrigger.AI_GIFT_PAY_INVOKE,
                    behaviorType = BEHAVIOR_TYPE_OTHER,
                    detail = pkg.id.toString(),
                )
                activity.startActivity(Intent(activity, VipPayActivity::class.java).apply {
                    putExtra(EXTRA_PRICE_ID, pkg.id.toString())
                    putExtra(EXTRA_PRICE, pkg.price.toString())
                    putExtra(EXTRA_TITLE, pkg.packageName ?: "")
                    putExtra(EXTRA_PURCHASE_SOURCE, PURCHASE_SOURCE_GIFT)
                })
            }
        }

        /**
         * 礼包相关行为上报的统一封装。
         */
        private fun reportGiftBehavior(
            trigger: BehaviorTrigger,
            behaviorType: String,
            detail: String,
            referer: String = REFERER_HOME,
        ) {
            // Every report is a separate fire-and-forget launch, so reports can finish in any
            // order and failures never reach the caller.
            ioScope.launch {
                try {
                    behaviorRepository.behaviorAdd(
                        triggerType = trigger.value,
                        behaviorModule = BEHAVIOR_TARGET,
                        behaviorType = behaviorType,
                        pageName = REFERER_HOME,
                        pageDesc = trigger.desc,
                        moduleDesc = trigger.desc,
                        name = detail,
                        referer = referer,
                        refererId = "",
                    )
                } catch (e: Exception) {
                    LogUtil.e(TAG, "behaviorAdd error", e)
                }
            }
        }

        /**
         * 拉取礼包套餐（带内存缓存），避免多次点击礼包入口时重复请求接口。
         */
        private suspend fun loadGiftPackage(): MemberPackageData? {
            // Only a non-null package stays cached. An empty list returns null and the next call
            // requests again. Two calls made at once can both hit the network.
            giftPackageCache?.let { return it }
            return contentRepository.memberPackageList(GIFT_PACKAGE_CODE).firstOrNull()
                .also { giftPackageCache = it }
        }

        /**
         * 根据性别返回推广配置中对应的角色 ID，性别未知时使用默认角色。
         */
        private fun resolveGiftCharacterId(): String {
            val config = AppDataManager.referralAppConfigData?.newUserGift
            // Gender "1" maps to male, "2" to female, and any other value, including empty, to the
            // default character.
            return when (App.userInfo.gender) {
                "1" -> config?.maleCharacterId
                "2" -> config?.femaleCharacterId
                else -> config?.defaultCharacterId
            }.toString()
        }

        /**
         * Every entry point runs this check before touching the Activity or showing UI.
         */
        private fun Activity.isUsable(): Boolean = !isFinishing && !isDestroyed

        /** 当前是否正在显示新人礼包弹窗。 */
        val isGiftPopupShowing: Boolean get() = isGiftDialogShowing

        /** 判断当前本地礼包弹窗 / 广告兜底触发次数是否已经达到上限（默认 3 次）。 */
        private fun Activity.isShowCountReached(): Boolean =
            SpUtil.getInt(this, "key_new_user_gift_show_count", 0) >= MAX_GIFT_SHOW_COUNT

        /**
         * Read-then-write increment with no locking, relying on the calls coming from the main
         * thread.
         */
        private fun Activity.markGiftShown() {
            SpUtil.putInt(
                this,
                "key_new_user_gift_show_count",
                SpUtil.getInt(this, "key_new_user_gift_show_count", 0) + 1,
            )
        }

        /** 判断是否已完成礼包购买。 */
        private fun Context.isGiftPurchased(): Boolean =
            SpUtil.getBoolean(this, "key_new_user_gift_purchased", false)

        /** 标记礼包已完成购买。 */
        private fun Context.markGiftPurchased() {
            // Written both when the server reports the gift as not purchasable and after a
            // successful payment.
            SpUtil.putBoolean(this, "key_new_user_gift_purchased", true)
        }

    }
}
