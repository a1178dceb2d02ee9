/*
 * Runs the shared screen for a multi-role chat room: it loads the room, then its history, sends
 * the typed text to every role or to one tapped role, and appends each role's reply as a line. A
 * subclass must set roomId (openScene does this) before super.initData sends it to storyChatRoom.
 * pendingMessage holds the one user line still waiting for a reply; it blocks further sends and is
 * removed again when the request fails. Error codes from apiException go to the abstract dialog
 * openers, and subclasses implement these by calling the protected open*Dialog helpers with their
 * own ad delegates.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryChatRoleData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityRoomChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipPayActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.CurrencyPackageBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.InsufficientAmountDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PurchaseCurrencyDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home.UnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.RoomChatViewModel

/**
 * 多角色房间的共同部分：房间角色、历史、发消息与每个被@角色的回复；
 * 付费墙错误码打开各房间自己的弹窗（各房间用自己的广告回调）
 */
abstract class RoomChatActivity : BaseActivity<ActivityRoomChatBinding, RoomChatViewModel>() {
    /**
     * App-level ads view model, read on first use; subclasses pass it to each ad delegate they
     * build.
     */
    val adsViewModel by lazy { App.adsViewModel }
    /**
     * Empty until a subclass sets it, for example through openScene, which has to happen before
     * super.initData.
     */
    protected var roomId = ""
    /**
     * Replaced, not merged, each time showRoles runs, so the room result overwrites the roles that
     * openScene listed.
     */
    protected var roles: List<StoryChatRoleData> = emptyList()
    /**
     * Role that the next send and inspire request address; null sends to all roles.
     */
    private var targetRoleId: Long? = null
    /**
     * The user's own line, added on send and not yet answered; while it is non-null the send
     * button does nothing.
     */
    private var pendingMessage: TextView? = null
    /**
     * Kept so that a successful ad-unlock result can dismiss the dialog that started it.
     */
    private var unlockDialog: UnlockDialog? = null
    /**
     * Kept so that a second purchase dialog is not stacked and a paid result can dismiss this one.
     */
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null

    /** 续聊解锁记下的角色 id 与来源 */
    protected abstract val unlockIds: String
    protected abstract val unlockSource: String

    /**
     * Receives type 1 for code 607; for code 606 it receives 0 when App.isNoRisk() is true and 1
     * otherwise.
     */
    abstract fun showChatUnlocDialog(type: Int)
    /**
     * Opened for code 601; implementations pass their close, native and reward delegates to
     * openUnlockDialog.
     */
    abstract fun showUnlockDialog()
    /**
     * Opened for code 609.
     */
    abstract fun showInsufficientAmountDialog()
    /**
     * Reached from the insufficient-amount dialog's button; implementations call
     * openPurchaseCurrencyDialog.
     */
    abstract fun showPurchaseCurrencyialog()
    /**
     * Not called from this class; subclass dialog listeners invoke it.
     */
    abstract fun showVipDialogAfterUnlockClose()

    override fun getViewBinding() = ActivityRoomChatBinding.inflate(layoutInflater)

    override fun getViewModelClass() = RoomChatViewModel::class.java

    /**
     * Runs after a subclass has set roomId; the room result then triggers the history load.
     */
    override fun initData() {
        super.initData()
        viewModel.storyChatRoom(roomId)
    }

    override fun initObserver() {
        super.initObserver()
        // History is requested only after the room arrives, with a count of 50, so roles are in
        // place before any message lines appear.
        viewModel.storyChatRoomResult.observe(this) { room ->
            if (!room.title.isNullOrEmpty()) binding.tvTitle.text = room.title
            showRoles(room.roles.orEmpty())
            viewModel.storyChatHistory(roomId, 50)
        }
        // The list is rebuilt rather than appended, so a repeated history result adds no duplicate
        // lines; entries without roleName are shown under "我".
        viewModel.storyChatHistoryResult.observe(this) { list ->
            binding.messageList.removeAllViews()
            list.forEach { addMessage(it.roleName ?: "我", it.content) }
        }
        // Clearing pendingMessage keeps the user's line on screen and allows the next send; each
        // reply is added as its own line.
        viewModel.storyChatSendResult.observe(this) { replies ->
            pendingMessage = null
            binding.messageInput.setText("")
            replies.forEach { addMessage(it.roleName, it.content) }
        }
        // Only the first suggestion fills the input; an empty list passes null.
        viewModel.storyChatInspireRepliesResult.observe(this) { binding.messageInput.setText(it.firstOrNull()) }
        // 任何失败（不只是业务错误）都撤回刚加上的用户消息，可以再发
        viewModel.errorState.observe(this) { dropPendingMessage() }
        // Only a true result is acted on; on false the unlock dialog stays open.
        viewModel.contentAiAdUnlockDetailAddResult.observe(this) {
            if (it) {
                ToastUtil.showMessage("已成功解锁对话次数~")
                viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_UNLOCK.value, "other", "other",
                    "续费解锁弹窗", "解锁成功", "", "", "首页", "")
                unlockDialog?.dismiss()
            }
        }
        // 发送失败：撤回刚加上的用户消息，再按错误码打开对应弹窗
        viewModel.apiException.observe(this) { ex ->
            dismissLoadingDialog()
            dropPendingMessage()
            // Worked example: code 606 with App.isNoRisk() true opens the chat unlock dialog with
            // type 0, and with it false uses type 1. Any code not listed only shows the server
            // message as a toast.
            when (ex.code) {
                609 -> showInsufficientAmountDialog()
                606 -> showChatUnlocDialog(if (App.isNoRisk()) 0 else 1)
                607 -> showChatUnlocDialog(1)
                601 -> showUnlockDialog()
                else -> ToastUtil.showMessage(ex.msg)
            }
        }
    }

    override fun initClick() {
        super.initClick()
        binding.btnSend.setOnClickListener {
            val content = binding.messageInput.text.toString().trim()
            // Blank input or an unanswered message ends the click here, so at most one user line
            // waits for a reply at a time.
            if (content.isEmpty() || pendingMessage != null) return@setOnClickListener
            // The line is shown before the request so that dropPendingMessage can remove it if the
            // request fails.
            pendingMessage = addMessage("我", content)
            viewModel.storyChatSend(roomId, content, targetRoleId)
        }
        // Uses the same target as sending, so suggestions follow the selected role or all roles.
        binding.tvInspire.setOnClickListener { viewModel.storyChatInspireReplies(roomId, targetRoleId) }
    }

    /** 场景房间（extra "SceneData"）：房间号由场景 id 与选中的角色（chats）得出，先列出选中的角色 */
    protected fun openScene(): MultiSceneData? =
        (intent.getSerializableExtra("SceneData") as? MultiSceneData)?.also { scene ->
            roomId = "scene_${scene.id}" + scene.chats.orEmpty().joinToString("") { "_${it.aiId}" }
            // The roomId above joins the scene id with each selected aiId. Example: scene 7 with
            // aiIds 3 and 9 gives "scene_7_3_9", so the same scene with other roles is a different
            // room. A missing or wrongly typed extra returns null and leaves roomId unchanged.
            binding.tvTitle.text = scene.sceneName
            // aiId is converted to Long so it can equal roleId when a role is tapped; a null aiId
            // gives a null roleId.
            showRoles(scene.chats.orEmpty().map { StoryChatRoleData(it.aiId?.toLong(), it.aiName) })
        }

    /** 房间角色；点一个角色只@它，再点一次@全部 */
    protected fun showRoles(list: List<StoryChatRoleData>) {
        roles = list
        // Old role views are cleared first, so calling this again after the room loads does not
        // duplicate roles.
        binding.roleList.removeAllViews()
        list.forEach { role ->
            binding.roleList.addView(TextView(this).apply {
                text = role.roleName
                setPadding(16, 8, 16, 8)
                setOnClickListener {
                    // Tapping the selected role again resets the target to null, so the next
                    // message goes to all roles; tapping another role switches to it.
                    targetRoleId = if (targetRoleId == role.roleId) null else role.roleId
                    // The hint becomes "@name" of the role whose roleId equals the target, or null
                    // when none matches.
                    binding.messageInput.hint = list.firstOrNull { it.roleId == targetRoleId }?.let { "@${it.roleName}" }
                }
            })
        }
    }

    private fun dropPendingMessage() {
        // Only the pending line is removed; replies and history lines stay on screen.
        pendingMessage?.let { binding.messageList.removeView(it) }
        pendingMessage = null
    }

    /**
     * Returns the added view so the send path can keep it as pendingMessage; a null name or
     * content is printed as "null".
     */
    private fun addMessage(name: String?, content: String?) = TextView(this).apply {
        text = "$name：$content"
        setPadding(16, 8, 16, 8)
        binding.messageList.addView(this)
    }

    /** 续费解锁弹窗：确认后播放 [sure] 给出的激励视频，看完记下续聊解锁 */
    protected fun openUnlockDialog(
        close: IntersAdStateDelegate,
        native: NativeAdStateDelegate,
        sure: (adGroupId: String, lookAdNum: Int, onDone: (Boolean) -> Unit) -> RewardAdStateDelegate
    ) {
        // Built fresh on every call; the field keeps the latest so the unlock result can dismiss
        // it.
        val dialog = UnlockDialog(this, null, false)
        unlockDialog = dialog
        dialog.setTipListener(object : UnlockDialog.TipListener {
            override fun sure(adGroupId: String, lookAdNum: Int) {
                viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_CLICK.value, "other", "userClick",
                    "续费解锁弹窗", "解锁视频点击", "", "", "首页", "")
                // The subclass builds the reward delegate from the dialog's adGroupId and
                // lookAdNum. The onDone lambda ignores its Boolean and records the continue unlock
                // with unlockIds and unlockSource, and the result observer handles the outcome.
                AdShowManager.showRewardAd(this@RoomChatActivity, sure(adGroupId, lookAdNum) {
                    viewModel.contentAiAdUnlockDetailAdd(unlockIds, "continue", adGroupId, unlockSource)
                }, false)
            }

            override fun close() {
                // VIP status is read when the dialog closes, not when it was opened.
                AdShowManager.showIntersAd(this@RoomChatActivity, close, App.isVIP())
            }

            override fun loadNativeAd(nativeAdView: FrameLayout) {
                AdShowManager.showNativeAd(this@RoomChatActivity, nativeAdView, native, App.isVIP())
            }
        })
        // The show event is logged before the dialog appears.
        viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_SHOW.value, "other", "userInto",
            "续费解锁弹窗", "解锁弹框展示", "", "", "首页", "")
        dialog.show()
    }

    protected fun openInsufficientAmountDialog(close: IntersAdStateDelegate, native: NativeAdStateDelegate) {
        val dialog = InsufficientAmountDialog(this)
        dialog.setTipListener(object : InsufficientAmountDialog.TipListener {
            override fun showNativeAdView(nativeAdView: FrameLayout) {
                AdShowManager.showNativeAd(this@RoomChatActivity, nativeAdView, native, App.isVIP())
            }

            override fun close() {
                AdShowManager.showIntersAd(this@RoomChatActivity, close, App.isVIP())
            }

            override fun button() {
                // The purchase dialog is opened through the subclass, which supplies that dialog's
                // close delegate.
                showPurchaseCurrencyialog()
            }
        })
        dialog.show()
    }

    /** 心动币购买弹窗（已在显示时不再叠一个）；选中的套餐去支付页，不到账不关 */
    protected fun openPurchaseCurrencyDialog(close: IntersAdStateDelegate) {
        // A second call while the dialog is showing is ignored.
        if (purchaseCurrencyDialog?.isShowing == true) return
        purchaseCurrencyDialog = PurchaseCurrencyDialog(this).apply {
            tipListener = object : PurchaseCurrencyDialog.TipListener {
                // Selecting a package does nothing; only clickPackage opens payment.
                override fun selectPackage(dataBean: CurrencyPackageBean) {}

                override fun close() {
                    AdShowManager.showIntersAd(this@RoomChatActivity, close, App.isVIP())
                }

                override fun clickPackage(dataBean: CurrencyPackageBean) {
                    val intent = Intent(this@RoomChatActivity, VipPayActivity::class.java).apply {
                        // The id, price and coin count are sent as strings, and the title is built
                        // from the coin count.
                        putExtra("priceId", dataBean.id.toString())
                        putExtra("price", dataBean.price.toString())
                        putExtra("title", "${dataBean.coin}心动币")
                        putExtra("purchaseSource", "V5_COIN")
                    }
                    // Request code 1001 is matched in onActivityResult.
                    startActivityForResult(intent, 1001)
                }
            }
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a 1001 result with RESULT_OK closes the purchase dialog; a cancelled payment leaves
        // it open.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ToastUtil.showMessage("心动币已到账，消耗心动币即可聊天、播放语音~")
            purchaseCurrencyDialog?.dismiss()
            // Cleared so that the next open builds a new dialog instead of being stopped by the
            // showing check.
            purchaseCurrencyDialog = null
        }
    }

    /**
     * Getters read the enum value on each access; subclasses pass these triggers to their close
     * and native delegates.
     */
    protected val closeTrigger get() = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
    protected val nativeTrigger get() = AdTrigger.AI_TIP_DIALOG_BOTTOM.value
}
