/*
 * Drives the interaction page for one harem character. Bath and pillow-talk replies and the script
 * greeting are typed out by GreetingTypewriterRunnable on uiHandler, the guessing game opens
 * GameRpsActivity, and cold palace goes through a confirm dialog first. Pillow talk is gated by a
 * V5 unlock: unlock creates one UnlockSession and queries the point, and the query observer either
 * grants at once or opens GlobalUnlockDialog with an UnlockDialogListener that calls back into
 * completeUnlockStep, playRewardAd and the tracking helpers. Query and complete results are
 * matched to the session by operationId, and grant clears the session before running its onGranted
 * action.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5UnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockOptionData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityHaremGameListBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.AiScriptManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.game.GameRpsActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.harem.HaremViewModel
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * 后宫互动列表：一位后宫角色的枕边话（先解锁）、沐浴、猜拳与打入冷宫；角色的话以打字机效果显示，问候语取自 AI 剧本
 */
class HaremGameListActivity : BaseActivity<ActivityHaremGameListBinding, HaremViewModel>() {
    companion object {
        fun start(context: Context, aiId: Int, aiName: String?, avatar: String?) {
            context.startActivity(
                Intent(context, HaremGameListActivity::class.java)
                    .putExtra("aiId", aiId).putExtra("aiName", aiName).putExtra("avatar", avatar)
            )
        }
    }

    /** 一次 V5 解锁：弹窗、看过的广告数，completing 时挡住重复点击，consumed 后不再可用 */
    class UnlockSession(val businessCode: String, val request: V5UnlockRequest, val onGranted: (UnlockGrant) -> Unit) {
        /**
         * Created once per session, so every reward ad in it and the final complete request share
         * one ad group id.
         */
        val adGroupId: String = AdIdGenerator.generateIdForAdGroupId()
        var dialog: GlobalUnlockDialog? = null
        /**
         * Set while a complete request is in flight; grant or an error observer clears it.
         */
        var isCompleting = false
        /**
         * Set by grant; UnlockDialogListener.close reads it to leave a granted session alone and
         * skip its close interstitial.
         */
        var consumed = false
        /**
         * Counts rewarded ads finished in this session; completeUnlockStep compares it with the
         * option's adCount.
         */
        var adsWatched = 0
    }

    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Holds at most one unlock at a time. unlock returns early while it is set, and grant or the
     * dialog's close clears it.
     */
    var unlockSession: UnlockSession? = null
    private var aiId = 0
    private var aiName = ""

    override fun getViewBinding() = ActivityHaremGameListBinding.inflate(layoutInflater)

    override fun getViewModelClass() = HaremViewModel::class.java

    override fun initData() {
        aiId = intent.getIntExtra("aiId", 0)
        aiName = intent.getStringExtra("aiName") ?: ""
        binding.tvName.text = aiName
        // With a cached script list the greeting is typed at once; otherwise it waits for the list
        // request, whose observer calls greet.
        if (AiScriptManager.hasCache()) greet() else viewModel.aiScriptList()
        trackEvent("page_view", "userInto", "后宫互动页展示", "aiId=$aiId")
    }

    override fun initObserver() {
        viewModel.haremColdPalaceResult.observe(this) {
            ToastUtil.showMessage("${aiName}已被打入冷宫")
            finish()
        }
        viewModel.haremBathResult.observe(this) { typeGreeting(it.content ?: "") }
        viewModel.haremSleepUnlockResult.observe(this) { typeGreeting(it.content ?: "") }
        viewModel.aiScriptListResult.observe(this) { greet() }
        viewModel.unlockQueryResult.observe(this) { event ->
            val session = unlockSession?.takeIf { it.request.operationId == event.operationId } ?: return@observe
            if (event.data?.unlocked == true) {
                grant(session, UnlockGrant(session.request.operationId, session.request.resourceId))
                return@observe
            }
            // The ad option must be enabled, while the coin option is taken either way so that
            // payCoin can explain a disabled one. A missing option shows 0 ads or a price of 0.
            val options = event.data?.options.orEmpty()
            val adOption = options.firstOrNull { it.unlockType == "AD" && it.enabled }
            val coinOption = options.firstOrNull { it.unlockType == "COIN" }
            // first throws if businessCode matches no V5UnlockPoint, so every code passed to
            // unlock must be one of its codes.
            val point = V5UnlockPoint.values().first { it.code == session.businessCode }
            val dialog = GlobalUnlockDialog(this, point.title, point.desc, adOption?.adCount ?: 0, coinOption?.price ?: 0)
            dialog.tipListener = UnlockDialogListener(session, this, adOption, coinOption)
            session.dialog = dialog
            trackUnlock("unlock_popup_show", session, "userInto", "解锁弹窗展示")
            dialog.show()
        }
        viewModel.unlockCompleteResult.observe(this) { grant ->
            val session = unlockSession?.takeIf { it.request.operationId == grant.operationId } ?: return@observe
            grant(session, grant)
        }
        // A failed step leaves the dialog open for another try.
        viewModel.errorState.observe(this, ObserverFunctionAdapter { msg ->
            unlockSession?.isCompleting = false
            ToastUtil.showMessage(msg.toString())
        })
        viewModel.apiException.observe(this) {
            unlockSession?.isCompleting = false
            ToastUtil.showMessage(it.msg)
        }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.btnBath.setOnClickListener {
            trackEvent("bath_click", "userClick", "沐浴", "target=bath")
            viewModel.haremBath(aiId.toString())
        }
        binding.btnPillowTalk.setOnClickListener {
            unlock(V5UnlockPoint.HAREM_PILLOW_TALK_UNLOCK.code) { grant ->
                viewModel.haremSleepUnlock(grant.operationId, aiId.toString(), grant.resourceId)
            }
        }
        binding.btnRps.setOnClickListener {
            trackEvent("rps_click", "userClick", "猜拳", "target=guess_wine")
            GameRpsActivity.start(this, aiId, aiName)
        }
        binding.btnColdPalace.setOnClickListener { confirmColdPalace() }
    }

    private fun confirmColdPalace() {
        // The flag is handed to the tip listener together with the dialog and the cold palace
        // request, and it is read when the dialog goes away.
        val confirmed = Ref.BooleanRef()
        val dialog = TipDialog3(this, "确定要将${aiName}打入冷宫吗？TA将离开你的后宫", "确定")
        dialog.setTipListener(HaremGameListActivityColdPalaceConfirm(confirmed, this, dialog) {
            viewModel.haremColdPalace(aiId.toString())
        })
        dialog.setOnDismissListener {
            // Logs a cancel only when the flag was not set, however the dialog was dismissed.
            if (!confirmed.element) trackEvent("cold_palace_cancel", "userClick", "打入冷宫二次确认-取消", "target=cold_palace")
        }
        dialog.show()
    }

    /** 问候剧本的模板填入角色名 */
    private fun greet() {
        // Shows nothing when the script has no harem_greeting item or that item has no template.
        AiScriptManager.item("harem_greeting")?.template?.let { typeGreeting(AiScriptManager.renderTemplate(it, aiName)) }
    }

    private fun typeGreeting(text: String) {
        if (text.isEmpty()) return
        // Clears everything on uiHandler, which here carries only typewriter steps and their
        // finish calls, so a new text replaces one still being typed. An empty text returns before
        // this and leaves the current typing running.
        uiHandler.removeCallbacksAndMessages(null)
        uiHandler.post(GreetingTypewriterRunnable(this, text) {})
    }

    fun scrollGreetingToBottom() {
        binding.svGreeting.fullScroll(View.FOCUS_DOWN)
    }

    /** 查询解锁点：已解锁直接放行，否则弹出解锁弹窗 */
    private fun unlock(businessCode: String, onGranted: (UnlockGrant) -> Unit) {
        // A tap while a session is open is ignored, which keeps two queries from racing.
        if (unlockSession != null) return
        // A fresh random UUID becomes the operationId that ties the query, complete and grant
        // results to this session.
        val request = V5UnlockRequest(UUID.randomUUID().toString(), businessCode, aiId, aiId.toString())
        unlockSession = UnlockSession(businessCode, request, onGranted)
        viewModel.unlockQuery(request.operationId, businessCode, aiId, request.resourceId)
    }

    private fun grant(session: UnlockSession, grant: UnlockGrant) {
        // Marked consumed before the dialog is dismissed so the dialog's close handling sees a
        // granted session. The session is cleared before onGranted runs, so a new unlock is
        // allowed from then on.
        session.consumed = true
        session.isCompleting = false
        session.dialog?.dismiss()
        unlockSession = null
        trackUnlock("unlock_success", session, "other", "解锁成功")
        session.onGranted(grant)
    }

    fun playRewardAd(adGroupId: String, onResult: (Boolean) -> Unit) {
        AdShowManager.showRewardAd(
            this,
            HaremGameListActivityPlayRewardAd(adGroupId, App.adsViewModel, AdTrigger.AI_HAREM_GAME_UNLOCK.value, loadingDialog, onResult),
            App.isVIP()
        )
    }

    /** 一步解锁：广告要看够 adCount 个才提交，心动币直接提交 */
    fun completeUnlockStep(session: UnlockSession, option: V5UnlockOptionData) {
        // Example with adCount 3: the first two ads only bump the counter and return, and the
        // third submits with adCount 3 and the session's adGroupId. A coin option submits at once
        // with both fields null.
        if (option.unlockType == "AD") {
            session.adsWatched++
            session.dialog?.lookAdsAdd()
            if (session.adsWatched < option.adCount) return
        }
        // Blocks further ad or coin taps until the complete result or an error arrives.
        session.isCompleting = true
        viewModel.unlockComplete(
            session.request.copy(
                unlockType = option.unlockType,
                adGroupId = session.adGroupId.takeIf { option.unlockType == "AD" },
                adCount = session.adsWatched.takeIf { option.unlockType == "AD" }
            )
        )
    }

    fun isCoinShortReason(code: String?) = code == "COIN_NOT_ENOUGH"

    fun showCoinShort(session: UnlockSession) {
        trackUnlock("unlock_coin_short", session, "other", "心动币不足")
        ToastUtil.showMessage("心动币不足")
    }

    fun trackUnlock(event: String, session: UnlockSession, behaviorType: String, name: String) {
        // trackEvent turns the semicolon into a pipe, so the record ends in
        // businessCode=…|resourceId=….
        trackEvent(event, behaviorType, name, "businessCode=${session.businessCode};resourceId=${session.request.resourceId}")
    }

    fun trackEvent(event: String, behaviorType: String, name: String, sourceAction: String) {
        // Packs the details into one field. For example, name "沐浴", event "bath_click", aiId 5 and
        // sourceAction "target=bath" give "沐浴|event=bath_click|aiId=5|target=bath".
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_HAREM_EVENT.value,
            "other",
            behaviorType,
            "后宫互动页",
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            BehaviorTrigger.AI_HAREM_EVENT.desc,
            "$name|event=$event|aiId=$aiId|" + sourceAction.replace(";", "|"),
            "后宫页",
            ""
        )
    }

    override fun onDestroy() {
        // Stops any typing in progress so no step touches the binding after the activity is
        // destroyed.
        uiHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
