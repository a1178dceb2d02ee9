/*
 * Hosts the bottom tabs and the home sub-tabs as fragments in one container, and runs the startup
 * dialogs in order. initData builds both tab bars, selects home, applies tab extras from the
 * launching intent and requests the featured list. The new-user gift decides first; startRest then
 * requests the version check, the new task and the home popups, and may show the first-unlock
 * dialog. Observers turn each result into a dialog. The first featured role sets the shared aiId
 * and enables the intimacy tab. The feedback listener is registered only between onResume and
 * onPause.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.VersionUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.HomePopupData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.FeedbackManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.GiftPayResultHolder
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.NewUserGiftManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.CheckInDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.NewTaskDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.UpdataDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home.FirstUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home.HomeTipDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.IntimacyRankingFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.RankingFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.home.AllFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.home.HomeSquareTabFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square.SquareFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.message.MessageFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.harem.HaremFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role.CreateFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.MainViewModel

/**
 * 首页：底部标签切换各页面；进入时先定新人礼包，不展示或关闭后再检查版本更新、新手任务、首页弹窗与首次解锁；
 * 取精选页首个角色为 [aiId]；心愿反馈
 */
class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>() {
    companion object {
        /** 当前选中的角色 id（进入首页时取精选页的首个角色），排行与消息页在没有自己的角色时使用 */
        var aiId: String? = null

        /**
         * Tags also serve as fragment tags in the FragmentManager. Each must be unique across tabs
         * and homeTabs, because selectTab looks fragments up by tag.
         */
        const val TAB_HOME = "home"
        const val TAB_SQUARE = "square"
        const val TAB_HAREM = "harem"
        const val TAB_HOME_POPULARITY = "home_popularity"
        const val TAB_HOME_MULTI_SCENE = "home_multi_scene"
        const val TAB_HOME_STORY = "home_story"
        const val TAB_MESSAGE = "message"
        const val TAB_RANK = "rank"
        const val TAB_INTIMACY = "intimacy"
        const val TAB_MINE = "mine"
    }

    /**
     * create is called only when no fragment with this tag exists yet, so each factory normally
     * runs once per activity.
     */
    private class Tab(val tag: String, val title: String, val create: () -> Fragment)

    /** 底部标签；广场、后宫、消息、排行、我的随其页面加入 */
    private val tabs = listOf(
        Tab(TAB_HOME, "首页") { AllFragment() },
        Tab(TAB_SQUARE, "广场") { SquareFragment() },
        Tab(TAB_HAREM, "后宫") { HaremFragment() },
        Tab(TAB_MESSAGE, "消息") { MessageFragment() },
        Tab(TAB_RANK, "排行") { RankingFragment() },
        Tab(TAB_INTIMACY, "亲密榜") { IntimacyRankingFragment() },
        Tab(TAB_MINE, "我的") { CreateFragment() }
    )

    /** 首页顶部的子标签：全部之外是广场的人气、多人、剧情三页 */
    private val homeTabs = listOf(
        tabs[0],
        Tab(TAB_HOME_POPULARITY, "人气") { HomeSquareTabFragment.newInstance(HomeSquareTabFragment.TAB_POPULARITY) },
        Tab(TAB_HOME_MULTI_SCENE, "多人") { HomeSquareTabFragment.newInstance(HomeSquareTabFragment.TAB_MULTI_SCENE) },
        Tab(TAB_HOME_STORY, "剧情") { HomeSquareTabFragment.newInstance(HomeSquareTabFragment.TAB_PLOT_STORY) }
    )

    /**
     * Holds the most recently shown new task dialog, so ad completion results can update it. It is
     * not cleared when the dialog is dismissed.
     */
    private var newTaskDialog: NewTaskDialog? = null
    /**
     * Resolved on first use to the app-wide ads view model shared with the ad delegates.
     */
    private val adsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(): ActivityMainBinding = ActivityMainBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<MainViewModel> = MainViewModel::class.java

    override fun initData() {
        super.initData()
        // Children are added in tabs order, so a tab's child index in tabBar equals its index in
        // tabs. selectTab and intimacyTab depend on this.
        tabs.forEach { tab -> addTabView(binding.tabBar, tab) }
        // The first home sub-tab is the home tab itself, labeled "全部" in the sub-bar instead of
        // "首页".
        homeTabs.forEach { tab -> addTabView(binding.homeTabBar, tab, if (tab.tag == TAB_HOME) "全部" else tab.title) }
        // Home is selected first so that an intent without tab extras lands on home. openTabOf may
        // then switch to another tab.
        selectTab(TAB_HOME)
        openTabOf(intent)
        // 亲密榜读 aiId，精选页的首个角色到了才可点
        intimacyTab().isEnabled = aiId != null
        // Page 1 with size 10 from the featured list, using the stored gender (default 0). Only
        // the first record is used, to set aiId.
        viewModel.contentAiAdConfigPage(1, 10, SpUtil.getInt(this, "GENDER", 0), "featured")
        NewUserGiftManage.refreshReferralConfig()
        // The return value says whether a gift decision is still pending, in which case the
        // callback decides later. If the gift is not purchasable, or showFirstEnterGift returns
        // false, startRest runs at once. Otherwise startRest is handed to showFirstEnterGift.
        val deciding = NewUserGiftManage.checkFirstEnterGift(this) { purchasable ->
            if (!purchasable || !NewUserGiftManage.showFirstEnterGift(this, ::startRest)) startRest()
        }
        // A false return means nothing is pending, so the remaining startup runs directly.
        if (!deciding) startRest()
    }

    /** 礼包之后的启动请求与弹窗 */
    private fun startRest() {
        viewModel.versionCheck()
        viewModel.newTaskInfo()
        viewModel.homePopups()
        showFirstUnlockDialog()
    }

    /**
     * The tab's index in tabs doubles as its child index in tabBar, following the order in which
     * initData added the children.
     */
    private fun intimacyTab(): View = binding.tabBar.getChildAt(tabs.indexOfFirst { it.tag == TAB_INTIMACY })

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent to this running activity can also switch tabs.
        openTabOf(intent)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.versionCheckResult.observe(this) { data ->
            if (data == null || data.versionCode <= VersionUtil.getVersionCode()) return@observe
            val dialog = UpdataDialog(this, data)
            dialog.updataClickListener = MainUpdataClickListener(data, this, dialog)
            dialog.show()
        }
        viewModel.newTaskInfoResult.observe(this) { task ->
            if (task == null || task.taskStatus != "0") return@observe
            val dialog = NewTaskDialog(this, task)
            dialog.tipListener = MainTipListener(this, dialog)
            newTaskDialog = dialog
            dialog.show()
        }
        viewModel.adCompletionResult.observe(this) { task ->
            newTaskDialog?.show(task)
            if (task.taskStatus == "1") ToastUtil.showMessage("任务完成，获得${task.rewardCoin}心动币")
        }
        // Every popup in the list is shown in list order, so several dialogs can open one after
        // another.
        viewModel.homePopupsResult.observe(this) { popups -> popups.forEach { showHomePopup(it) } }
        viewModel.submitUserFeedbackResult.observe(this) { if (it) ToastUtil.showMessage("反馈成功") }
        viewModel.contentAiAdConfigPageResult.observe(this) { page ->
            aiId = page.records.firstOrNull()?.id?.toString() ?: return@observe
            intimacyTab().isEnabled = true
        }
        // Only a true value opens the gift chat. False and null are ignored.
        GiftPayResultHolder.result.observe(this) { paid ->
            if (paid == true) NewUserGiftManage.goToNewUserGiftChat(this)
        }
    }

    /** 心愿反馈：提交交给 viewModel，关闭时播插屏；只在本页在前台时接收弹窗回调 */
    private val feedbackListener = object : FeedbackManage.FeedbackListener {
        // Nothing happens when the feedback dialog opens.
        override fun show() {}

        override fun close() {
            // Closing the feedback dialog plays an interstitial ad, passing the VIP flag along.
            AdShowManager.showIntersAd(
                this@MainActivity, FeedbackCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP()
            )
        }

        override fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?) {
            // Null selections are sent as empty strings, so the submit call always receives three
            // non-null values.
            viewModel.submitUserFeedback(peopleStr ?: "", sceneStr ?: "", halloffameStr ?: "")
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so only a foreground MainActivity receives feedback
        // callbacks.
        FeedbackManage.addFeedbackListener(feedbackListener)
    }

    override fun onPause() {
        super.onPause()
        FeedbackManage.removeFeedbackListener(feedbackListener)
    }

    fun showFeedbackDialog() = FeedbackManage.showFeedbackDialog(this)

    /**
     * Width 0 with weight 1f makes every tab in a bar share the width equally.
     */
    private fun addTabView(bar: LinearLayout, tab: Tab, title: String = tab.title) {
        bar.addView(TextView(this).apply {
            text = title
            gravity = Gravity.CENTER
            setTextColor(getColor(R.color.color_text))
            setOnClickListener { selectTab(tab.tag) }
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
    }

    /** 切到底部标签或首页子标签；子标签属于首页，首页的子标签栏只在首页显示 */
    private fun selectTab(tag: String) {
        // homeTabs repeats the home tab, so distinctBy keeps each tag once: 7 + 4 entries become
        // 10.
        val all = (tabs + homeTabs).distinctBy { it.tag }
        // An unknown tag does nothing.
        val target = all.firstOrNull { it.tag == tag } ?: return
        val homeIndex = homeTabs.indexOf(target)
        // TAB_HOME_STORY gives homeIndex 3 and bottom index 0, which highlights home. TAB_RANK
        // gives homeIndex -1 and bottom index 4.
        val index = if (homeIndex >= 0) tabs.indexOfFirst { it.tag == TAB_HOME } else tabs.indexOf(target)
        val transaction = supportFragmentManager.beginTransaction()
        // Every existing fragment is hidden, including the target, which is then shown again
        // below.
        all.forEach { tab -> supportFragmentManager.findFragmentByTag(tab.tag)?.let { transaction.hide(it) } }
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        // Fragments are created on first selection and then reused by tag, so a tab keeps its
        // state while switching.
        if (fragment == null) transaction.add(R.id.fragmentContainer, target.create(), tag) else transaction.show(fragment)
        // Runs synchronously, so a following selectTab finds this fragment by its tag. State loss
        // is allowed so the switch also works after state has been saved.
        transaction.commitNowAllowingStateLoss()
        for (i in 0 until binding.tabBar.childCount) binding.tabBar.getChildAt(i).isSelected = i == index
        // Home itself has homeIndex 0, so the sub-bar shows on home and on its sub-tabs, and
        // nowhere else.
        binding.homeTabBar.visibility = if (homeIndex >= 0) View.VISIBLE else View.GONE
        for (i in 0 until binding.homeTabBar.childCount) binding.homeTabBar.getChildAt(i).isSelected = i == homeIndex
    }

    private fun openTabOf(intent: Intent?) {
        intent ?: return
        // Only the first true extra in this order is applied. An intent with none leaves the
        // current tab as it is.
        when {
            intent.getBooleanExtra("extra_go_to_home_popularity", false) -> switchToHomePopularityTab()
            intent.getBooleanExtra("extra_go_to_home_multi_scene", false) -> selectTab(TAB_HOME_MULTI_SCENE)
            intent.getBooleanExtra("extra_go_to_harem", false) -> switchToHaremFragment()
            intent.getBooleanExtra("extra_go_to_square", false) -> selectTab(TAB_SQUARE)
        }
    }

    fun switchToHomeFragment() = selectTab(TAB_HOME)

    fun switchToHomePopularityTab() = selectTab(TAB_HOME_POPULARITY)

    fun switchToHaremFragment() = selectTab(TAB_HAREM)

    /**
     * 新手任务按钮：已完成则关闭；看广告任务播放激励视频，看完经 dialog.rewardAdComplete 上报
     */
    fun newTaskButtonEvent(type: Int, taskStatus: String, dialog: NewTaskDialog) {
        // Status "1" means done, so the button only closes the dialog.
        if (taskStatus == "1") {
            dialog.dismiss()
            return
        }
        // Only type 1 plays a rewarded ad. Other types do nothing here.
        if (type == 1) {
            loadingDialog.show()
            AdShowManager.showRewardAd(
                this,
                RewardAdsDelegate(dialog, adsViewModel, AdTrigger.AI_NEW_TASK_REWARD.value, AdIdGenerator.generateIdForAdGroupId(), 0, loadingDialog),
                App.isVIP()
            )
        }
    }

    private fun showHomePopup(popup: HomePopupData) {
        // Check-in popups open their own dialog and play no ad.
        if (popup.type == "checkIn") {
            val dialog = CheckInDialog(this)
            dialog.tipListener = object : CheckInDialog.TipListener {
                override fun onGoSign() {
                    startActivity(Intent(this@MainActivity, TaskActivity::class.java))
                }

                override fun onOpenVip() {
                    startActivity(Intent(this@MainActivity, VipNewActivity::class.java))
                }

                override fun onClose() {}
            }
            dialog.show()
            return
        }
        val trigger = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
        // Each known popup type has its own interstitial delegate. Unknown types return without
        // showing anything.
        val delegate = when (popup.type) {
            "flicker" -> HomeFlickerIntersAdDelegate(adsViewModel, trigger)
            "maskLayer" -> HomeMaskLayerIntersAdDelegate(adsViewModel, trigger)
            "sceneInto" -> HomeSceneIntoIntersAdDelegate(adsViewModel, trigger)
            else -> return
        }
        // The lambda handed to HomeTipDialog plays the chosen interstitial.
        HomeTipDialog(this, popup) { AdShowManager.showIntersAd(this, delegate, App.isVIP()) }.show()
    }

    /**
     * 首次解锁：前置广告页开着而用户还没看完前置广告时，在首页看广告解锁
     */
    private fun showFirstUnlockDialog() {
        // The dialog shows only when ad data exists, the front ad is on, App.isNoRisk() is true,
        // the user is not VIP and the FIRST_LOOK_ADS flag is unset.
        val ad = AppDataManager.adData ?: return
        if (!AppDataManager.isShowFrontAd(false) || !App.isNoRisk() || App.isVIP()) return
        if (SpUtil.getBoolean(this, "FIRST_LOOK_ADS", false)) return
        val dialog = FirstUnlockDialog(this, ad.numberOfAds, ad.titleOfAds)
        // One group id is created per dialog and reused for every ad watched from it.
        val groupId = AdIdGenerator.generateIdForAdGroupId()
        dialog.tipListener = object : FirstUnlockDialog.TipListener {
            override fun lookAds() {
                AdShowManager.showRewardAd(
                    this@MainActivity,
                    FirstUnlockRewardDelegate(
                        this@MainActivity, dialog, adsViewModel, AdTrigger.AI_FIRST_REWARDED.value, groupId, dialog.lookedAds + 1, loadingDialog
                    ),
                    App.isVIP()
                )
            }

            override fun complete() {
                // The saved flag stops the dialog from showing on later launches.
                SpUtil.putBoolean(this@MainActivity, "FIRST_LOOK_ADS", true)
                dialog.dismiss()
            }

            override fun close() {
                AdShowManager.showIntersAd(
                    this@MainActivity, FirstUnlockIntersAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP()
                )
            }
        }
        dialog.show()
    }
}
