/*
 * Hosts a character's home page: four fragments switched by a hand-built tab bar, a title from the
 * character's config, and dialogs for intimacy help, more actions and the moments invite.
 * selectTab adds each fragment on first use and hides the others, and initData picks the starting
 * tab from EXTRA_TAB_POSITION before requesting the config and the moments state. The observers,
 * wrapped in LambdaObserver, update the title, show toasts and track the moments unlock state. A
 * delete result records the id in deletedRoleId, returns RESULT_OK and closes the page. Inviting
 * the character needs one rewarded ad while moments are locked, and the unlock request is sent
 * from the dialog's completeLookAds.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityRoleCenterBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.FeedbackDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.IntimacyExplanationDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role.AlbumFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role.FriendFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role.InfoFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role.IntimacyFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.role.RoleCenterViewModel

/**
 * 角色主页：资料、亲密度、相册、朋友圈四个分页（extra_tab_position 选初始页，2 为相册，3 为朋友圈）；
 * 亲密度说明（看视频涨亲密 / 开通会员）、更多（意见反馈、删除角色）与邀请 TA 入驻朋友圈（看视频解锁）
 */
class RoleCenterActivity : BaseActivity<ActivityRoleCenterBinding, RoleCenterViewModel>() {

    companion object {
        const val EXTRA_TAB_POSITION = "extra_tab_position"
        /**
         * Lives in the companion, so it outlasts this activity until a caller reads it once
         * through consumeDeletedRoleId.
         */
        private var deletedRoleId: String? = null

        /** 刚在角色中心删除的角色 id，读一次即清空 */
        fun consumeDeletedRoleId(): String? = deletedRoleId.also { deletedRoleId = null }
    }

    /**
     * Taken lazily from App, and also read by IntimacyExplanationListener when it shows its ads.
     */
    val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    /**
     * Read by IntimacyExplanationListener to request the ad-based intimacy boost for this
     * character.
     */
    var aiAdConfigId: String = ""
    private var aiDetailsData: AIDetailsData? = null
    private val tabTitles = listOf("资料", "亲密度", "相册", "朋友圈")
    private lateinit var fragments: List<Fragment>
    /**
     * Depends on the fragment order in initData, where the moments fragment is fourth.
     */
    private val friendFragment get() = fragments[3] as FriendFragment
    /**
     * Decides what the invite button does: open FriendActivity, or start the ad unlock.
     */
    private var momentsUnlocked = false

    fun getAIDetailsData(): AIDetailsData? = aiDetailsData

    override fun getViewBinding() = ActivityRoleCenterBinding.inflate(layoutInflater)

    override fun getViewModelClass() = RoleCenterViewModel::class.java

    override fun initData() {
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").orEmpty()
        // The order must match tabTitles, since both are indexed by the same tab position.
        fragments = listOf(
            InfoFragment.newInstance(aiAdConfigId),
            IntimacyFragment.newInstance(aiAdConfigId).apply { onIntimacyBoostSuccess = { ToastUtil.showMessage("亲密度提升成功") } },
            AlbumFragment.newInstance(aiAdConfigId),
            FriendFragment.newInstance(aiAdConfigId).apply { onInviteClickListener = { onInviteClick() } }
        )
        tabTitles.forEachIndexed { index, title ->
            binding.tabBar.addView(TextView(this).apply {
                text = title
                setPadding(24, 16, 24, 16)
                setOnClickListener { selectTab(index) }
            })
        }
        // Clamps the extra into 0..3, so 7 opens the moments tab and -1 opens the info tab.
        selectTab(intent.getIntExtra(EXTRA_TAB_POSITION, 0).coerceIn(0, fragments.size - 1))
        viewModel.getAiAdConfig(aiAdConfigId)
        viewModel.momentsGet(aiAdConfigId)
    }

    override fun initObserver() {
        viewModel.getAiAdConfigResult.observe(this, LambdaObserver {
            aiDetailsData = it
            binding.tvTitle.text = it.aiName
        })
        viewModel.intimacyBoostByAdResult.observe(this, LambdaObserver { ToastUtil.showMessage("亲密度提升至${it.currentIntimacy}") })
        viewModel.submitUserFeedbackResult.observe(this, LambdaObserver { ToastUtil.showMessage("反馈成功") })
        viewModel.momentsGetResult.observe(this, LambdaObserver { setMomentsUnlocked(it.unlocked) })
        // Only a true result unlocks; false leaves the state as the moments query set it.
        viewModel.momentsUnlockResult.observe(this, LambdaObserver { if (it) setMomentsUnlocked(true) })
        viewModel.customRoleDeleteResult.observe(this, LambdaObserver {
            // Recorded before finishing so that a caller can pick up the deleted id once, in
            // addition to the extra_role_deleted result.
            deletedRoleId = aiAdConfigId
            ToastUtil.showMessage("删除成功")
            setResult(RESULT_OK, Intent().putExtra("extra_role_deleted", true))
            finish()
        })
        viewModel.errorState.observe(this, LambdaObserver { ToastUtil.showMessage(it) })
        viewModel.apiException.observe(this) { ToastUtil.showMessage(it.msg) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.intimacyTip.setOnClickListener {
            IntimacyExplanationDialog(this).apply {
                // Each opening of the dialog gets a new ad group id for its reward ad and boost
                // request.
                setTipListener(IntimacyExplanationListener(this@RoleCenterActivity, AdIdGenerator.generateIdForAdGroupId()))
            }.show()
        }
        binding.more.setOnClickListener { MoreDialog(this).show() }
    }

    private fun selectTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            when {
                // A fragment is added on its first selection and shown on later ones. Every other
                // fragment that has been added is hidden rather than removed, so each keeps its
                // state.
                i == index && !fragment.isAdded -> transaction.add(binding.fragmentContainer.id, fragment)
                i == index -> transaction.show(fragment)
                fragment.isAdded -> transaction.hide(fragment)
            }
        }
        // Runs the transaction at once and does not throw if the state was already saved.
        transaction.commitNowAllowingStateLoss()
        // Marks only the chosen tab as selected.
        for (i in 0 until binding.tabBar.childCount) binding.tabBar.getChildAt(i).isSelected = i == index
    }

    private fun setMomentsUnlocked(unlocked: Boolean) {
        momentsUnlocked = unlocked
        // Pushes the state into the moments fragment so its invite control matches.
        friendFragment.updateInviteState(unlocked)
    }

    /** 已邀请：去我的朋友圈；未邀请：看视频邀请 TA 入驻 */
    private fun onInviteClick() {
        if (momentsUnlocked) {
            startActivity(Intent(this, FriendActivity::class.java))
            return
        }
        // One ad and a coin price of 0, so this unlock goes by video only and payCoin does
        // nothing.
        val dialog = GlobalUnlockDialog(this, "邀请TA入驻朋友圈", "看完视频即可邀请TA入驻你的朋友圈", 1, 0)
        dialog.tipListener = object : GlobalUnlockDialog.TipListener {
            override fun lookAds(groupId: String) {
                AdShowManager.showRewardAd(this@RoleCenterActivity, RoleCenterUnlockFriendLookAdsDelegate(
                    groupId, this@RoleCenterActivity, adsViewModel, AdTrigger.AI_FRIEND_MOMENTS_UNLOCK.value, loadingDialog
                ) { dialog.lookAdsAdd() }, App.isVIP())
            }

            override fun completeLookAds(groupId: String) {
                dialog.dismiss()
                // The dialog closes before the unlock request is sent; the moments unlock observer
                // then sets the unlocked state.
                viewModel.momentsUnlock(aiAdConfigId, groupId)
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                nativeAdView ?: return
                AdShowManager.showNativeAd(this@RoleCenterActivity, nativeAdView,
                    RoleCenterUnlockFriendNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())
            }

            override fun payCoin() {}

            override fun close() {
                // Shows an interstitial on every close of this dialog, whatever happened in it.
                AdShowManager.showIntersAd(this@RoleCenterActivity,
                    RoleCenterUnlockFriendCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())
            }
        }
        dialog.show()
    }

    /** 更多：意见反馈、删除角色；关闭时播插屏 */
    private inner class MoreDialog(context: Context) : PlainDialog<Unit>(context) {
        init {
            button("意见反馈") {
                // Each action hides this dialog before opening its own.
                hide()
                FeedbackDialog(this@RoleCenterActivity).apply {
                    setTipListener(RoleCenterMoreDialogFeedbackListener(this@RoleCenterActivity))
                }.show()
            }
            button("删除角色") {
                hide()
                val tip = TipDialog3(this@RoleCenterActivity, "删除后将无法恢复，确定删除该角色吗？", "确定删除")
                // Deletion is requested only through the confirm dialog's listener.
                tip.setTipListener(RoleCenterActivityConfirmTipListener(tip, { viewModel.customRoleDelete(aiAdConfigId) }, this@RoleCenterActivity))
                tip.show()
            }
            closeAndAdSlot()
        }

        override fun onClosed() {
            // Shows an interstitial when the more dialog is closed.
            AdShowManager.showIntersAd(this@RoleCenterActivity,
                RoleCenterMoreDialogCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())
        }
    }
}
