/*
 * An activity that drives one adventure from the view model's LiveData. initData requests the
 * status; every status result passes through render, which stores it, rebuilds the stage rows and
 * restarts the countdown. It may also ask for unlocked roles so that teamRoles can be rebuilt from
 * the status's teamAiIds. teamRoles and teamFriends are shared by the pick dialog, the start
 * button and showTeam. currentStages is the list that both the countdown and the stage rows read.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.InviteUserData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.adventure.AdventureStageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.adventure.AdventureStatusData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityAdventureBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.AdventrueAddRoleDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.AdventureViewModel

/**
 * 冒险（ADVENTURE 公告跳转）：选 AI 角色与好友组队出发，倒计时到下一阶段完成，完成的阶段可领取奖励；页底为信息流广告
 */
class AdventureActivity : BaseActivity<ActivityAdventureBinding, AdventureViewModel>() {
    /**
     * Holds the last stage list from status, possibly with local CLAIMABLE overrides; readable
     * from outside but written only in this class.
     */
    var currentStages: List<AdventureStageData> = emptyList()
        private set
    /**
     * Null until the first status arrives; until then pickTeam ignores taps and the role lookup
     * yields an empty team.
     */
    private var status: AdventureStatusData? = null
    /**
     * Only one timer is kept: startCountdown cancels the old one before replacing it, and
     * onDestroy cancels it.
     */
    private var timer: StartCountdownTimer? = null
    /**
     * Set either by the dialog or by matching status teamAiIds against unlocked roles.
     */
    private var teamRoles: List<AIDetailsData> = emptyList()
    /**
     * Set only by the dialog; status results never refill it.
     */
    private var teamFriends: List<InviteUserData> = emptyList()

    override fun getViewBinding() = ActivityAdventureBinding.inflate(layoutInflater)

    override fun getViewModelClass() = AdventureViewModel::class.java

    override fun initData() {
        // The status load and the feed ad start independently; the ad call also receives
        // App.isVIP().
        viewModel.adventureStatus()
        AdShowManager.showNativeAd(
            this, binding.flFeed, ShowNativeAdViewDelegate(App.adsViewModel, AdTrigger.AI_ADVENTURE_FEED_NATIVE.value), App.isVIP()
        )
    }

    override fun initObserver() {
        // The cast requires the emitted value to be an AdventureStatusData.
        viewModel.adventureStatusResult.observe(this, AdventureObserverAdapter { render(it as AdventureStatusData) })
        viewModel.errorState.observe(this, AdventureObserverAdapter { ToastUtil.showMessage(it.toString()) })
        viewModel.apiException.observe(this) { ToastUtil.showMessage(it.msg) }
        viewModel.singleUnlockedRolesResult.observe(this, AdventureObserverAdapter { roles ->
            val all = (roles as List<*>).filterIsInstance<AIDetailsData>()
            // Keeps the status order and drops ids with no unlocked role: ids [7, 3] against roles
            // [3, 5, 7] give [7, 3], and ids [7, 9] give [7].
            teamRoles = status?.teamAiIds.orEmpty().mapNotNull { id -> all.firstOrNull { it.id == id } }
            showTeam()
        })
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.btnTeam.setOnClickListener { pickTeam() }
        binding.btnStart.setOnClickListener {
            // Needs at least one role or friend; the required and limit counts are checked only
            // inside the dialog, not here.
            if (teamRoles.isEmpty() && teamFriends.isEmpty()) {
                ToastUtil.showMessage("请先选择伙伴")
                return@setOnClickListener
            }
            // Role ids are sent as they are, while friend user ids are converted to strings.
            viewModel.adventureStart(teamRoles.map { it.id }, teamFriends.map { it.userId.toString() })
        }
    }

    private fun render(data: AdventureStatusData) {
        status = data
        currentStages = data.stages
        // Only RUNNING disables the team and start buttons; any status other than RUNNING or
        // FINISHED shows the team-up prompt.
        val running = data.status == "RUNNING"
        binding.tvStatus.text = when (data.status) { "RUNNING" -> "冒险中"; "FINISHED" -> "冒险完成"; else -> "组队出发吧" }
        binding.btnTeam.isEnabled = !running
        binding.btnStart.isEnabled = !running
        // 小队以状态为准：状态里的角色还没有名字时取可组队的角色
        if (data.teamAiIds.isNotEmpty() && teamRoles.map { it.id } != data.teamAiIds) viewModel.singleUnlockedRoles()
        // Rows are rebuilt from the fresh stages before the countdown restarts.
        updateStageCountdown(currentStages)
        startCountdown()
    }

    /** 倒计时到最近一个进行中阶段的结束时刻；没有进行中的阶段时显示 0 */
    private fun startCountdown() {
        timer?.cancel()
        // Only WAITING stages count and the earliest endTime wins: WAITING stages ending at 5000
        // and 9000 give 5000.
        val target = currentStages.filter { it.status == "WAITING" }.minOfOrNull { it.endTime }
        if (target == null) {
            binding.tvCountdown.text = formatCountdown(0L)
            return
        }
        // A past endTime is clamped to 0 rather than passed as a negative duration; the absolute
        // target is passed too.
        timer = StartCountdownTimer((target - System.currentTimeMillis()).coerceAtLeast(0L), this, target).also { it.start() }
    }

    fun formatCountdown(millis: Long): CharSequence {
        // Negative input counts as 0 and sub-second remainders are dropped: 3,725,500 ms is 3725
        // s, shown as 01:02:05. Hours are not wrapped, so 100 hours prints as 100:00:00.
        val seconds = millis.coerceAtLeast(0L) / 1000
        return "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /** 已到结束时刻的进行中阶段先在本地显示为可领取，以服务端状态为准 */
    fun markExpiredStagesClaimable() {
        val now = System.currentTimeMillis()
        // Only WAITING stages whose endTime is at or before now flip. It replaces currentStages
        // but does not redraw; showing the change takes a separate updateStageCountdown call.
        currentStages = currentStages.map { if (it.status == "WAITING" && it.endTime <= now) it.copy(status = "CLAIMABLE") else it }
    }

    fun updateStageCountdown(stages: List<AdventureStageData>) {
        // Every row is removed and rebuilt on each call, so old click listeners go with their
        // rows.
        binding.llStages.removeAllViews()
        stages.forEach { stage ->
            binding.llStages.addView(TextView(this).apply {
                // setPadding takes raw pixels, not dp.
                setPadding(24, 16, 24, 16)
                // Any status other than CLAIMABLE or CLAIMED, including WAITING, is shown as in
                // progress.
                text = "${stage.name}：" + when (stage.status) {
                    "CLAIMABLE" -> "可领取（亲密度+${stage.rewardIntimacy}）"
                    "CLAIMED" -> "已领取"
                    else -> "进行中"
                }
                // Only claimable rows get a click listener, which sends the stage id to the view
                // model.
                if (stage.status == "CLAIMABLE") setOnClickListener { viewModel.adventureClaim(stage.id) }
            })
        }
    }

    private fun pickTeam() {
        // Without a loaded status there are no counts to give the dialog, so the tap is ignored.
        val data = status ?: return
        // The current picks go in as string ids, together with the status's required and limit
        // counts for roles and friends.
        AdventrueAddRoleDialog(
            this, teamRoles.map { it.id.toString() }, teamFriends.map { it.userId.toString() },
            data.aiRequired, data.aiLimit, data.friendRequired, data.friendLimit
        ).apply {
            tipListener = object : AdventrueAddRoleDialog.TipListener {
                // The confirmed choice replaces both lists outright; nothing starts until the
                // start button is pressed.
                override fun onConfirm(roles: List<AIDetailsData>, friends: List<InviteUserData>) {
                    teamRoles = roles
                    teamFriends = friends
                    showTeam()
                }

                // Closing without confirming leaves the team unchanged.
                override fun close() = Unit
            }
        }.show()
    }

    private fun showTeam() {
        // Role names come before friend nicknames, joined with 、; with no picks only the prefix
        // shows.
        binding.tvTeam.text = "小队：" + (teamRoles.map { it.aiName } + teamFriends.map { it.nickname }).joinToString("、")
    }

    override fun onDestroy() {
        // Stops the held timer together with the screen.
        timer?.cancel()
        super.onDestroy()
    }
}
