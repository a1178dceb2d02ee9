/*
 * Runs the invite page: the user's profile, invite code, invite count, earned coins, reward tiers
 * and a banner. The user can copy the code, open a share dialog and claim tier rewards. initData
 * sends the view-model requests, and initObserver renders each LiveData result as it arrives. The
 * observers also cache the share panel and the invite count, which later clicks and the adapter
 * depend on. A tier claim goes from the adapter listener to claimReward, and each claim result
 * re-requests inviteActivity so the tiers are rebuilt from the server's state.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.CustomerUtils
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.InviteSharePanelData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.InviteTierData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.BannerConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityInviteBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.AnnouncementJumpManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.PageEventTrack
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.TrackPage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.InviteRewardAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.InviteRewardBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.InviteDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.TaskViewModel

class InviteActivity: BaseActivity<ActivityInviteBinding, TaskViewModel>() {
    /**
     * Set only by the share-panel observer and null until that result arrives; doShare and the
     * copy button check it before using its code or link.
     */
    private var sharePanel: InviteSharePanelData? = null
    /**
     * Assigned by the activity observer just before submitRewardList, which hands it to the
     * adapter along with the tiers.
     */
    private var currentInviteCount = 0

    private val rewardAdapter = InviteRewardAdapter()
    private val rewardList = arrayListOf<InviteRewardBean>()

    override fun getViewBinding(): ActivityInviteBinding {
        return ActivityInviteBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<TaskViewModel> {
        return TaskViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.userInfoResult.observe(this) {
            GlideUtil.loadCircleImage(this,it.avatarUrl,binding.avatar)
            binding.nickName.text = it.nickname
            binding.uid.text = "UID：${it.id}"
            GlideUtil.loadAvatarFrame(this,it.avatarFrameUrl,it.hasExclusiveAvatarFrame == true,binding.avatarFrame)
        }
        viewModel.inviteSharePanelResult.observe(this) { panel ->
            sharePanel = panel
            // orEmpty means a missing code shows only the label prefix; the copy button's fallback
            // strips that prefix back off.
            binding.inviteCode.text = "邀请码：${panel.inviteCode.orEmpty()}"
        }
        viewModel.inviteActivityResult.observe(this) { data ->
            currentInviteCount = data.invitedCount
            binding.inviteCount.text = data.invitedCount.toString()
            binding.coinCount.text = data.earnedCoin.toString()
            // A null or blank description leaves the existing rule text unchanged.
            data.inviteDesc?.takeIf { it.isNotBlank() }?.let { binding.ruleContent.text = it }
            submitRewardList(data.tiers.map { it.toRewardBean() })
        }
        viewModel.inviteClaimTierResult.observe(this) { result ->
            if (result.alreadyClaimed) {
                ToastUtil.showMessage("该档位奖励已领取")
            } else {
                ToastUtil.showMessage("领取成功，获得${result.rewardCoin}心动币")
            }
            // Reloads in both branches so tier statuses, invite count and coins match the server
            // after the claim.
            viewModel.inviteActivity()
        }
        viewModel.bannerListResult.observe(this) { bannerList ->
            if (bannerList.isNotEmpty()) {
                binding.bannerView.visibility = View.VISIBLE
                binding.bannerView.setData(bannerList)
                // The click listener is set again on every non-empty emission, so the newest one
                // always handles taps.
                binding.bannerView.setOnBannerClickListener { banner ->
                    onBannerClick(banner)
                }
            } else {
                binding.bannerView.visibility = View.GONE
            }
        }
    }

    override fun initData() {
        super.initData()
        // The RecyclerView is set up before the tier request is sent, so the list exists when tier
        // data is submitted.
        setupWindowInsetsForTopBar()
        initRewardList()
        viewModel.findUserInfo()
        loadInviteData()
        viewModel.bannerList("invite")
    }

    /**
     * Banner 点击跳转：external 且为 http 链接时用浏览器打开，其余交给 AnnouncementJumpManage 处理
     */
    private fun onBannerClick(banner: BannerConfigData) {
        val jumpUrl = banner.jumpUrl
        if (jumpUrl.isNullOrEmpty()) return
        // contains("http") also matches https links. An external banner whose link lacks "http" is
        // handled by AnnouncementJumpManage like any other type.
        if (banner.jumpType == "external" && jumpUrl.contains("http")) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(jumpUrl))
                startActivity(intent)
            } catch (e: Exception) {
                ToastUtil.showMessage("未安装浏览器或不支持该操作")
            }
        } else {
            AnnouncementJumpManage.jump(this, jumpUrl)
        }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }
        binding.customerService.setOnClickListener {
            CustomerUtils.onLineCustomer(this)
        }
        binding.share.setOnClickListener {
            startActivity(Intent(this,FeedbackActivity::class.java))
        }
        binding.shareBtn.setOnClickListener {
            doShare()
        }
        binding.copyInviteCode.setOnClickListener {
            // Uses the cached panel code when it is non-null. Otherwise it reads the on-screen
            // text minus the label prefix, which is blank until a code loads, so the blank check
            // below asks the user to retry.
            val inviteCode = sharePanel?.inviteCode ?: binding.inviteCode.text.toString().replace("邀请码：", "")
            if (inviteCode.isBlank()) {
                ToastUtil.showMessage("邀请码加载中，请稍后重试")
                return@setOnClickListener
            }
            PageEventTrack.track(TrackPage.INVITE, BehaviorTrigger.PAGE_EVENT_INVITE_COPY_CODE, behaviorType = "userClick", extra = "invite_code=$inviteCode")
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("invite_code", inviteCode)
            clipboardManager.setPrimaryClip(clipData)
            ToastUtil.showMessage("邀请码已复制")
        }
    }

    private fun initRewardList() {
        rewardAdapter.setOnRewardActionListener(object : InviteRewardAdapter.OnRewardActionListener {
            override fun onClaimClick(position: Int, bean: InviteRewardBean) {
                claimReward(position, bean)
            }
        })
        binding.rvReward.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvReward.adapter = rewardAdapter
        // With no item animator, the full-list refresh after every claim updates items without
        // change animations.
        binding.rvReward.itemAnimator = null
    }

    private fun loadInviteData() {
        viewModel.inviteSharePanel()
        viewModel.inviteActivity()
    }

    private fun submitRewardList(list: List<InviteRewardBean>) {
        // The same list instance is refilled in place and passed to the adapter each time.
        rewardList.clear()
        rewardList.addAll(list)
        rewardAdapter.setData(rewardList, currentInviteCount)
    }

    private fun claimReward(position: Int, bean: InviteRewardBean) {
        // Only status 1, which toRewardBean maps from CLAIMABLE, sends a request; claimed (2) and
        // locked (0) tiers ignore taps.
        if (bean.status != 1) return
        PageEventTrack.track(
            TrackPage.INVITE,
            BehaviorTrigger.PAGE_EVENT_INVITE_CLAIM_REWARD,
            behaviorType = "userClick",
            extra = "tier_id=${bean.tierId};amount=${bean.coin}"
        )
        viewModel.inviteClaimTier(bean.tierId)
    }

    /**
     * Maps each server tier to an adapter row. For example, status "CLAIMED" with needCount 5
     * becomes a row with invite = 5 and status 2; any status other than the two constants becomes
     * 0.
     */
    private fun InviteTierData.toRewardBean(): InviteRewardBean {
        return InviteRewardBean(
            coin = rewardCoin,
            invite = needCount,
            status = when (status) {
                TIER_STATUS_CLAIMABLE -> 1
                TIER_STATUS_CLAIMED -> 2
                else -> 0
            },
            tierId = tierId
        )
    }

    private fun doShare() {
        val panel = sharePanel
        if (panel == null) {
            ToastUtil.showMessage("分享数据加载中，请稍后重试")
            // Asks for the panel again so a later tap can open the dialog once the observer fills
            // sharePanel.
            viewModel.inviteSharePanel()
            return
        }
        val inviteCode = panel.inviteCode.orEmpty()
        // A missing or blank landing URL makes the invite code serve as the link passed to the
        // dialog.
        val landingUrl = panel.landingUrl?.takeIf { it.isNotBlank() } ?: inviteCode
        PageEventTrack.track(
            TrackPage.INVITE,
            BehaviorTrigger.PAGE_EVENT_INVITE_ENTER_SHARE_DETAIL,
            behaviorType = "userInto",
            extra = "target=分享面板"
        )
        val inviteDialog = InviteDialog(this, inviteCode, landingUrl)
        inviteDialog.tipListener = object : InviteDialog.TipListener {
            override fun close() {}
            override fun complete() {}
        }
        inviteDialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission result reaches the activity, not the dialog, so it is passed with its
        // request code to InviteDialog's companion handler.
        InviteDialog.onStoragePermissionResult(requestCode, grantResults)
    }

    companion object {
        /**
         * Server tier status strings compared in toRewardBean; the comparison is case-sensitive.
         */
        private const val TIER_STATUS_CLAIMABLE = "CLAIMABLE"
        private const val TIER_STATUS_CLAIMED = "CLAIMED"
    }
}
