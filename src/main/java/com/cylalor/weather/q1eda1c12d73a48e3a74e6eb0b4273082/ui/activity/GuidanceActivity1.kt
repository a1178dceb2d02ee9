/*
 * Runs the first guidance step: the user picks a gender and hobby tags, then moves on to
 * GuidanceActivity2, skips to MainActivity, or opens role creation. initData requests tags for the
 * current gender and arms a 5-second timer. A tag result cancels the timer; otherwise it triggers
 * a re-login, and a successful token makes the login observer request tags again along with other
 * data. onResume refreshes the create permission, which decides whether tapping the hobby image
 * opens CreateRoleActivity directly or first shows reward ads until the configured count is
 * reached.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.GuideHobbyTagV5Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityGuidance1Binding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.PageEventTrack
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.TrackPage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreateRoleActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.GuidanceViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

class GuidanceActivity1 : BaseActivity<ActivityGuidance1Binding, GuidanceViewModel>() {
    /**
     * Shared app-wide ads view model, read lazily on first use and handed to the reward ad
     * delegate.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    /**
     * Local flag: 1 after the boy option is tapped, 0 at start and after the girl option; it goes
     * unchanged to the next screens, while the API gets apiGender.
     */
    private var gender = 0


    // 防止接口卡住，超时后重新登录
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Fires 5 s after initData unless a tag result arrives first; it logs in again with the ad id
     * from system info, or "0" when missing, and only when a non-empty BOX_ID is stored.
     */
    private val hobbyTagsTimeoutRunnable = Runnable {
        val id = AppDataManager.systemInfoData?.ad?.id ?: "0"
        val boxId = SpUtil.getString(this, "BOX_ID", "")
        if(boxId?.isNotEmpty() == true){
            App.loginViewModel.login(id)
        }
    }

    /**
     * true：无需看广告可创建
     * false：需要看广告
     */
    private var createPermission = true

    /**
     * Reward ads needed before custom role creation unlocks, read once when the activity is
     * constructed; defaults to 1 when the config or its count is absent.
     */
    private var createRoleNum = AppDataManager.getUnlockConfigByCode("CUSTOM_ROLE_CREATE")?.adCount ?: 1
    /**
     * Rewards watched on this screen so far; never reset, so it keeps counting across taps.
     */
    private var roleAdsNum = 0

    /**
     * Same order as the labels shown, so selected label indices map straight back to tag ids.
     */
    private var hobbyTags: List<GuideHobbyTagV5Data> = emptyList()

    /**
     * Maps the local flag to the API value: 1 stays 1, anything else (0) becomes 2.
     */
    private fun apiGender(): Int = if (gender == 1) 1 else 2

    override fun initObserver() {
        super.initObserver()
        // 监听登录
        App.loginViewModel.loginResult.observe(this) { bean ->
            bean?.let {
                // Only a non-empty token counts as success; then config, intimacy, tags for the
                // current gender and user info are all requested.
                if (it.token.isNotEmpty()) {
                    viewModel.unlockConfigGetAll()
                    viewModel.getAiIntimacy()
                    viewModel.guideHobbyTagsByGender(apiGender())
                    viewModel.findUserInfo()
                }
            }
        }

        // 引导页签
        viewModel.guideHobbyTagsByGenderResult.observe(this) { tags ->
            handler.removeCallbacks(hobbyTagsTimeoutRunnable)
            hobbyTags = tags
            // The next button is re-evaluated against the label view's selection once the new
            // labels are set, and the font is applied after the labels exist.
            binding.labelView.setLabels(tags.map { it.tagName })
            binding.nextBtn.isEnabled = binding.labelView.selectLabels.size > 0
            FontManager.applyFont(binding.labelView, 0)
        }

        // 广场看广告创建角色
        viewModel.customCreatePermissionResult.observe(this) { result ->
            if (result.needUnlock) {
                createPermission = false
            }else{
                createPermission = true
            }
        }

        // 已解锁直接进入创建页
        viewModel.customRoleUnlockResult.observe(this) { jump ->
            if (jump) startCreateRole()
        }
    }

    override fun initData() {
        super.initData()
        // The timer is posted before the request, so a reply that never comes still leads to the
        // re-login path.
        handler.postDelayed(hobbyTagsTimeoutRunnable, 5000)
        viewModel.guideHobbyTagsByGender(apiGender())
    }

    private fun startCreateRole() {
        val intent = Intent(this, CreateRoleActivity::class.java)
        // Tells CreateRoleActivity it was opened from guidance and passes the local 0/1 flag, not
        // the API value.
        intent.putExtra("extra_from_guide", true)
        intent.putExtra("extra_guide_gender", gender)
        startActivity(intent)
    }

    override fun initClick() {
        super.initClick()
        // Stays disabled until a label is selected; the listener below re-checks the selection on
        // every label click.
        binding.nextBtn.isEnabled = false
        binding.labelView.setOnLabelClickListener { _, _, _ ->
            binding.nextBtn.isEnabled = binding.labelView.selectLabels.size > 0
        }

        binding.jumpBtn.setOnClickListener {
            // Skipping stores gender 0 (sent as its API value 2) and marks guidance as done.
            SpUtil.putInt(this, "GENDER", 0)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmitV5(2,null, "","",1)
            // Finishing here keeps back navigation from returning to guidance.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        binding.nextBtn.setOnClickListener {
            // Example: selected indices [0, 2] become the ids of hobbyTags[0] and hobbyTags[2],
            // passed as an ArrayList<Long> extra.
            val selectedIds = binding.labelView.selectLabels.mapTo(ArrayList<Long>()) { hobbyTags[it].id }
            PageEventTrack.track(
                page = TrackPage.MORE,
                trigger = BehaviorTrigger.PAGE_EVENT_MORE_TAG_SELECT,
                behaviorType = "other", extra = "tag_id=${selectedIds.joinToString(",")};category=${apiGender()}"
            )

            // Unlike skipping, this leaves the activity on the back stack.
            val intent = Intent(this, GuidanceActivity2::class.java)
            intent.putExtra("gender", gender)
            intent.putExtra("tagIds", selectedIds)
            startActivity(intent)
        }

        binding.hobbyImg.setOnClickListener {
            if (createPermission) {
                startCreateRole()
            }else{
                // One group id per tap, used both for the ad and for customRoleUnlock, so the
                // unlock refers to the same ad group.
                val groupId = AdIdGenerator.generateIdForAdGroupId()
                AdShowManager.showRewardAd(this,object : RewardAdStateDelegate(
                    viewModel = adsViewModel,
                    triggerPoint = AdTrigger.AI_SQUARE_CREATE_ROLE_UNLOCK.value,
                    adGroupId = groupId,
                    isPreAd = false,
                    lookAdNum = 0,
                    loadingDialog = loadingDialog,
                    callback = {
                        roleAdsNum++
                        if(roleAdsNum >= createRoleNum){
                            // With createRoleNum 2, the first reward only counts; the second logs
                            // this behavior and requests the unlock, whose success reaches
                            // customRoleUnlockResult and opens CreateRoleActivity. Later rewards
                            // keep passing the >= check.
                            viewModel.behaviorAdd(
                                triggerType = BehaviorTrigger.AI_SQUARE_EVENT.value,
                                behaviorModule = "other",
                                behaviorType = "other",
                                pageName = "广场页面",
                                pageDesc = BehaviorTrigger.AI_SQUARE_EVENT.desc,
                                moduleDesc = BehaviorTrigger.AI_SQUARE_EVENT.desc,
                                name = "自创角色解锁成功",
                                referer = "首页",
                                ""
                            )

                            viewModel.customRoleUnlock(groupId)
                        }
                    }
                ){},false)
            }
        }
        binding.boy.setOnClickListener {
            binding.boyImg.setImageResource(R.drawable.ic_boy_true)
            binding.girlImg.setImageResource(R.drawable.ic_girl_false)
            binding.boyText.setTextColor(this.resources.getColor(R.color.color_796))
            binding.girlText.setTextColor(this.resources.getColor(R.color.white))
            // Reloads tags for the new gender; the result observer then replaces the labels.
            gender = 1
            viewModel.guideHobbyTagsByGender(apiGender())
        }
        binding.girl.setOnClickListener {
            binding.boyImg.setImageResource(R.drawable.ic_boy_false)
            binding.girlImg.setImageResource(R.drawable.ic_girl_true)
            binding.boyText.setTextColor(this.resources.getColor(R.color.white))
            binding.girlText.setTextColor(this.resources.getColor(R.color.color_796))
            gender = 0
            viewModel.guideHobbyTagsByGender(apiGender())
        }
    }

    override fun getViewBinding(): ActivityGuidance1Binding = ActivityGuidance1Binding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<GuidanceViewModel> = GuidanceViewModel::class.java

    override fun onResume() {
        super.onResume()
        // 页面回来刷新广场创建权限
        viewModel.customCreatePermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending timer so no re-login runs after the screen is gone.
        handler.removeCallbacks(hobbyTagsTimeoutRunnable)
    }

}
