/*
 * Drives the app's account screens end to end under Robolectric against the shared test server.
 * Each test signs in through the app's own repositories, seeds the server user's account, and
 * opens screens with launch or by tapping through the 我的 tab. It then runs the main looper with
 * idleUntil until the UI or the server's recorded requests reach the expected state. Coin balances
 * are checked on the server-side user, and ad flows are played out or cut short with watchAd and
 * closeAd. Rows and buttons are found by their visible text, so lists must be laid out and shown
 * before they are read.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.content.Intent
import android.content.ClipboardManager
import android.content.Context
import android.widget.ImageView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.AnnouncementJumpManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.AdventureActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.ChatRecordActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.CurrencyActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.InviteActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SearchActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VideoActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VideoPlayActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.InviteDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.douyinapi.DYPayEntryActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.service.KeepAliveService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.BackpackActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.CurrencyDetailsActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.LuckyWheelActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.OrderListActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SettingActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.TaskActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.WebActivity
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.exception.ApiException
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ActivityRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipPayActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.PostUpdateActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.home.AllFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.home.HomeSquareTabFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.AccountState
import stubserver.StubServer

class AccountTest : AppTest() {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs this device in as the splash does; answers the stand-in's user. */
    private fun signedIn(): StubServer.User {
        signIn()
        // Picks the server user whose token equals the one signIn saved under TOKEN; single throws
        // if no device user matches or more than one does.
        return server.usersByDevice.values.single { it.token == SpUtil.getString(app, "TOKEN") }
    }

    /**
     * Gives this user's AccountState through area, with the lambda as the way to build one; the
     * Douyin test relies on no area having been made.
     */
    private fun StubServer.User.account() = area(AccountState::class.java) { AccountState(this) }

    /**
     * The class name of the explicit target; this throws on an intent with no component.
     */
    private fun Intent.target() = component!!.className

    /** Pulls up for the next page once the list has settled from the last one. */
    private fun CurrencyDetailsActivity.loadMore() {
        // Waits for the refresh layout to be idle, so the pull for the next page starts only after
        // the previous load has settled.
        idleUntil { binding.refreshLayout.state == RefreshState.None }
        binding.refreshLayout.autoLoadMore()
    }

    /** The main screen's 我的 tab with its entry [entry] tapped, as a user reaches it: the screen that entry opens. */
    private fun mine(entry: String, main: MainActivity = launch(MainActivity::class.java).get()): Intent {
        // Waits after switching tabs because the entry row may only show once the looper has run
        // the tab's content.
        viewWithText(main.binding.tabBar, "我的")!!.performClick()
        idleUntil { viewWithText(main.binding.root, entry) != null }
        viewWithText(main.binding.root, entry)!!.performClick()
        // Returns the started intent rather than launching it, so callers pass it to launch and
        // bring up the target screen with its real extras.
        return nextStarted(main)
    }


    @Test
    fun settingsRowsOpenTheWebPageWithTitleAndUrlAndCustomerService() {
        // Reaches settings through the 我的 tab, so the intent the app itself builds is used.
        val settings = launch(SettingActivity::class.java, mine("设置")).get()
        settings.binding.privacyLayout.performClick()
        // The privacy row's intent is launched to check that WebActivity shows the carried title
        // and loads the carried URL.
        val web = launch(WebActivity::class.java, nextStarted(settings)).get()
        assertEquals("APP个人信息收集清单", web.binding.title.text.toString())
        assertEquals("https://privacy.example/", shadowOf(web.binding.webView).lastLoadedUrl)

        // The other two rows are checked only through the intents they start, without launching
        // WebActivity.
        settings.binding.thirdPartyLayout.performClick()
        assertEquals("https://partners.example/", nextStarted(settings).getStringExtra("url"))
        settings.binding.feedbackLayout.performClick()
        val service = nextStarted(settings)
        assertEquals(WebActivity::class.java.name, service.target())
        assertEquals("在线客服", service.getStringExtra("title"))
    }

    @Test
    fun coinFlowAndMemberOrdersPageLoadMoreAndShowEmpty() {
        val user = signedIn()
        val orders = launch(OrderListActivity::class.java, mine("我的订单")).get()
        // A fresh account has no orders, so the order list must end on its empty view.
        idleUntil { orders.binding.emptyLayout.visibility == View.VISIBLE }

        // Seeds 24 spending entries of -1 coin each, titled 解锁角色0 to 解锁角色23, on the server
        // account.
        repeat(24) { user.account().change(-1, "解锁角色$it", "解锁消费") }
        val flow = launch(CurrencyDetailsActivity::class.java).get()
        // The first page shows 20 rows; the remaining entries wait for load more.
        idleUntil { flow.binding.recyclerView.adapter!!.itemCount == 20 }
        // Gives the list a size so RecyclerView lays out its rows, because texts() reads only
        // attached child views.
        flow.binding.recyclerView.layout(0, 0, 480, 4000)
        // The last seeded entry, 解锁角色23, must be on the first page together with its -1 amount.
        assertTrue(flow.binding.recyclerView.texts().containsAll(listOf("解锁角色23", "-1")))
        assertEquals(View.GONE, flow.binding.emptyLayout.visibility)

        flow.loadMore()
        idleUntil { flow.binding.recyclerView.adapter!!.itemCount == 25 }
        // The second pull must have asked for pageNum 2, read from the latest flowPage request the
        // server recorded.
        assertEquals(2, server.requests.last { it.path == "user/coin/flowPage" }.body["pageNum"].asInt)
    }

    @Test
    fun aCoinFlowPageThatFailsIsAskedForAgainNotAnEarlierOne() {
        val user = signedIn()
        // 44 entries fill pages one and two with 20 rows each (20, then 40) and leave entries for
        // page three.
        repeat(44) { user.account().change(-1, "解锁角色$it", "解锁消费") }
        val flow = launch(CurrencyDetailsActivity::class.java).get()
        val rows = { flow.binding.recyclerView.adapter!!.itemCount }
        idleUntil { rows() == 20 }
        flow.loadMore()
        idleUntil { rows() == 40 }

        server.reset() // the session is gone, so page 3 is refused
        flow.loadMore()
        // The refused page-3 load appears as the view model's apiException with the message 未登录.
        idleUntil { flow.viewModel.apiException.value?.msg == "未登录" }
        // Signing in again restores a valid token before the retry.
        signIn()
        flow.loadMore()
        idleUntil { server.paths().last() == "user/coin/flowPage" }
        // The retry must ask for pageNum 3 again, not 2 or 4, so a failed load has to leave the
        // page counter where it was.
        assertEquals(3, server.requests.last().body["pageNum"].asInt)
    }

    @Test
    fun avatarFramesBuyWithCoinsEquipUnequipAndVipFrameOpensMembership() {
        val user = signedIn()
        val backpack = launch(BackpackActivity::class.java, mine("头像框")).get()
        // Six frames are expected for this user.
        idleUntil { backpack.binding.recyclerView.adapter!!.itemCount == 6 }
        backpack.binding.recyclerView.clickRow("樱花")
        // An unowned coin frame offers 购买 before it is bought.
        assertEquals("购买", backpack.binding.tvEquip.text.toString())
        backpack.binding.btnEquip.performClick()
        idleUntil { backpack.binding.tvEquip.text.toString() == "装扮" }
        // The next test shows 20 coins as the untouched balance, so dropping to 5 means this frame
        // cost 15.
        assertEquals(5, user.coins)
        assertEquals("已拥有", backpack.binding.tvDetailPrice.text.toString())

        // A second tap on the now-owned frame equips it, and the server account then records frame
        // id 2.
        backpack.binding.btnEquip.performClick()
        idleUntil { backpack.binding.tvEquip.text.toString() == "取消装扮" }
        assertEquals(2L, user.account().equippedFrame)
        // Launches InviteActivity to check that the equipped frame shows on another screen.
        val invite = launch(InviteActivity::class.java).get()
        idleUntil { invite.binding.avatarFrame.visibility == View.VISIBLE }
        // Tapping again unequips the frame and clears equippedFrame to null.
        backpack.binding.btnEquip.performClick()
        idleUntil { backpack.binding.tvEquip.text.toString() == "装扮" }
        assertEquals(null, user.account().equippedFrame)

        // The member frame offers 开通会员 instead of a price, and tapping it opens VipNewActivity.
        backpack.binding.recyclerView.clickRow("会员之翼")
        assertEquals("开通会员", backpack.binding.tvEquip.text.toString())
        backpack.binding.btnEquip.performClick()
        assertEquals(VipNewActivity::class.java.name, nextStarted(backpack).target())
    }

    @Test
    fun aFrameDearerThanTheCoinsIsNotBoughtAndAMemberFrameCannotBeEquipped() {
        val user = signedIn()
        val backpack = launch(BackpackActivity::class.java).get()
        idleUntil { backpack.binding.recyclerView.adapter!!.itemCount == 6 }
        backpack.binding.recyclerView.clickRow("金冠")
        backpack.binding.btnEquip.performClick()
        // Waits for both the recorded purchase request and the error, so the refusal is known to
        // come from the server.
        idleUntil { server.paths().contains("v5/cosmetic/purchase") && backpack.viewModel.apiException.value != null }
        assertEquals(BaseViewModel.CODE_COIN_SHORT, backpack.viewModel.apiException.value!!.code)
        // The refused purchase leaves the balance at 20 and the button still reading 购买.
        assertEquals(20, user.coins)
        assertEquals("购买", backpack.binding.tvEquip.text.toString())

        // Calls the view model directly with frame id 4, which this user does not own, and expects
        // the refusal 尚未拥有该头像框.
        backpack.viewModel.equipAvatarFrame(4)
        idleUntil { backpack.viewModel.apiException.value?.msg == "尚未拥有该头像框" }
    }

    @Test
    fun taskCentreRewardsAWatchedAdTaskAndAReferralAd() {
        val user = signedIn()
        val tasks = launch(TaskActivity::class.java).get()
        // Three task rows are expected; rows 0 and 2 hold the ad-watch task and the referral-ad
        // task.
        idleUntil { tasks.binding.recyclerView.childCount == 3 }
        tasks.binding.recyclerView.getChildAt(0).let { viewWithText(it, "去完成")!!.performClick() }
        watchAd()
        // 1/3 is the watch task's progress after one completed ad, which pays 10 coins.
        idleUntil { tasks.binding.recyclerView.texts().contains("1/3") }
        assertEquals("任务完成，获得10心动币", ShadowToast.getTextOfLatestToast())

        tasks.binding.recyclerView.getChildAt(2).let { viewWithText(it, "去完成")!!.performClick() }
        watchAd()
        idleUntil { tasks.binding.recyclerView.texts().contains("1/2") }
        // 20 starting coins, plus 10 from the watch task, plus 15 from the referral ad, gives 45.
        assertEquals(45, user.coins)
        // The referral completion request must carry a non-empty transId.
        assertTrue(server.requests.last { it.path == "activity/task/referralAdCompletion" }.body["transId"].asString.isNotEmpty())
    }

    @Test
    fun anAdTaskClosedEarlyIsNotCountedAndADoneTaskIsRefused() {
        val user = signedIn()
        val tasks = launch(TaskActivity::class.java).get()
        idleUntil { tasks.binding.recyclerView.childCount == 3 }
        tasks.binding.recyclerView.getChildAt(0).let { viewWithText(it, "去完成")!!.performClick() }
        closeAd()
        // stepMs 200 moves simulated time faster while waiting for the toast.
        idleUntil(stepMs = 200) { ShadowToast.getTextOfLatestToast() == "完整观看广告才能完成任务" }
        // An early close must send no completion request.
        assertFalse(server.paths().contains("activity/task/adCompletion"))

        // Four direct completions: the first three pay 10 coins each (20 + 3 × 10 = 50), and the
        // fourth is refused as already done today.
        repeat(4) { tasks.viewModel.taskAdCompletion("task_ad_watch") }
        idleUntil { tasks.viewModel.apiException.value?.msg == "该任务今日已完成" }
        assertEquals(50, user.coins)
    }

    @Test
    fun luckyWheelSpinsAfterAWatchedAdAndNotAfterAnEarlyClose() {
        val user = signedIn()
        val wheel = launch(LuckyWheelActivity::class.java).get()
        // Three spins a day are expected at the start.
        idleUntil { wheel.binding.tvSpinsLeft.text.toString() == "今日剩余3次" }
        wheel.binding.btnSpin.performClick()
        watchAd()
        idleUntil { wheel.binding.tvResult.text.startsWith("恭喜获得：") }
        assertEquals("今日剩余2次", wheel.binding.tvSpinsLeft.text.toString())
        val prize = wheel.binding.tvResult.text.removePrefix("恭喜获得：").toString()
        // A coin prize adds its number to the 20 starting coins; a prize whose text is not a
        // number followed by 心动币 adds 0.
        assertEquals(20 + (prize.removeSuffix("心动币").toIntOrNull() ?: 0), user.coins)

        wheel.binding.btnSpin.performClick()
        closeAd()
        idleUntil(stepMs = 200) { ShadowToast.getTextOfLatestToast() == "完整观看广告才能抽奖" }
        // Only the watched spin reached activity/wheel/spin; the early close sent nothing and left
        // the count at two.
        assertEquals(1, server.paths().count { it == "activity/wheel/spin" })
        assertEquals("今日剩余2次", wheel.binding.tvSpinsLeft.text.toString())
    }

    @Test
    fun keepAliveServiceIsStartedWithTheAppAndShowsItsNotification() {
        // The app must already have started KeepAliveService on its own, before the test body
        // runs.
        val started = shadowOf(app).nextStartedService
        assertEquals(KeepAliveService::class.java.name, started.component!!.className)
        // The service is created and given a start command so that it posts its foreground
        // notification.
        val service = Robolectric.buildService(KeepAliveService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("应用运行中", shadowOf(notification).contentTitle)
    }

    @Test
    fun douyinPayEntryFinishesOnItsCallbackAndCreditsNothing() {
        val user = signedIn()
        // Counts requests before the callback, so any request the callback sends would show.
        val sent = server.paths().size
        // An error-code extra of 0 is sent; the entry must still send no request and create no
        // account area.
        val callback = Intent().putExtra("_aweme_open_sdk_params_error_code", 0)
        val entry = Robolectric.buildActivity(DYPayEntryActivity::class.java, callback.setClass(app, DYPayEntryActivity::class.java)).setup().get()
        assertTrue(entry.isFinishing)
        // Runs one 200 ms looper turn so any work the callback posted has run before the count is
        // compared.
        idleUntil(stepMs = 200) { true }
        assertEquals(sent, server.paths().size)
        assertTrue(user.areas.isEmpty())
    }

    @Test
    fun invitePageShowsUserCopiesCodeClaimsATierOnceAndSharesACard() {
        val user = signedIn()
        // Adds a second device user bound to this user's invite code, so the invite count becomes
        // 1 and a tier becomes claimable.
        server.usersByDevice["friend-device"] = StubServer.User(20001, "friend-device").apply { boundInviteCode = user.inviteCode }
        val invite = launch(InviteActivity::class.java).get()
        // Waits until the count, a claimable tier, the code and the 用户<id> nickname are all shown.
        idleUntil {
            invite.binding.inviteCount.text.toString() == "1" && invite.binding.rvReward.texts().contains("领取") &&
                invite.binding.inviteCode.text.toString() == "邀请码：${user.inviteCode}" && invite.binding.nickName.text.toString() == "用户${user.id}"
        }

        invite.binding.copyInviteCode.performClick()
        // The clipboard must hold the bare invite code, without the 邀请码 prefix.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(user.inviteCode, clip.getItemAt(0).text.toString())

        viewWithText(invite.binding.rvReward, "领取")!!.performClick()
        idleUntil { invite.binding.coinCount.text.toString() == "20" }
        assertEquals("领取成功，获得20心动币", ShadowToast.getTextOfLatestToast())
        assertTrue(invite.binding.rvReward.texts().contains("已领取"))
        // Claiming tier 1 a second time is refused, so the balance stays at 20 + 20 = 40.
        invite.viewModel.inviteClaimTier(1)
        idleUntil { ShadowToast.getTextOfLatestToast() == "该档位奖励已领取" }
        assertEquals(40, user.coins)

        invite.binding.shareBtn.performClick()
        // The share card is an InviteDialog showing the same code and a non-null QR image.
        val card = dialogOf<InviteDialog>()
        assertTrue(card.isShowing)
        assertEquals("邀请码：${user.inviteCode}", card.findViewById<TextView>(R.id.inviteCode)!!.text.toString())
        assertTrue(card.findViewById<ImageView>(R.id.qrCode)!!.drawable != null)
    }

    @Test
    fun classroomCategoriesFilterVideosAndAVideoPlaysForItsMinimumTime() {
        signIn()
        // A 3-second minimum keeps the countdown short in simulated time.
        val intent = Intent().putExtra(VideoActivity.EXTRA_MIN_WATCH_SECONDS, 3)
        val classroom = launch(VideoActivity::class.java, intent).get()
        // Three videos are listed before filtering.
        idleUntil { classroom.binding.recyclerView.adapter!!.itemCount == 3 && classroom.binding.categoryRv.texts().contains("角色玩法") }
        classroom.binding.categoryRv.clickRow("角色玩法")
        idleUntil { classroom.binding.recyclerView.adapter!!.itemCount == 1 }
        // Choosing 角色玩法 requests categoryId 2 and leaves one video.
        assertEquals(2L, server.requests.last { it.path == "activity/classroom/videos" }.body["categoryId"].asLong)
        classroom.binding.recyclerView.clickRow("多人场景入门")
        val play = nextStarted(classroom)
        assertEquals("https://video.example/201.mp4", play.getStringExtra("video_url"))
        // The play intent carries the chosen video's URL and the 3-second minimum handed to the
        // classroom.
        assertEquals(3, play.getIntExtra("min_watch_seconds", 0))

        val player = launch(VideoPlayActivity::class.java, play).get()
        assertEquals("多人场景入门", player.binding.tvTitle.text.toString())
        player.binding.ivBack.performClick()
        // Back is ignored while the countdown runs, so the player is not finishing.
        assertFalse(player.isFinishing)
        // 500 ms of simulated time per turn lets the 3-second countdown run out; empty countdown
        // text marks its end.
        idleUntil(stepMs = 500) { player.binding.tvCountdown.text.isEmpty() }
        player.binding.ivBack.performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun everyAnnouncementJumpTypeOpensItsScreen() {
        signIn()
        val invite = launch(InviteActivity::class.java).get()
        idleUntil { invite.binding.bannerView.visibility == View.VISIBLE }
        // The click goes to the title's parent view, the banner item itself.
        viewWithText(invite.binding.bannerView, "看视频学技巧")!!.let { it.parent as View }.performClick()
        assertEquals(VideoActivity::class.java.name, nextStarted(invite).target())

        // Each announcement jump type and the screen it must open; POPULARITY and HAREM both go to
        // MainActivity.
        val screens = mapOf(
            "MESSAGE" to ChatRecordActivity::class.java, "SEARCH" to SearchActivity::class.java,
            "MEMBER_RECHARGE" to VipNewActivity::class.java, "INVITE" to InviteActivity::class.java,
            "CLASSROOM" to VideoActivity::class.java, "HEART_TASK" to TaskActivity::class.java,
            "COIN_RECHARGE" to CurrencyActivity::class.java, "WHEEL" to LuckyWheelActivity::class.java,
            "ADVENTURE" to AdventureActivity::class.java, "SEED_PLAN" to PostUpdateActivity::class.java,
            "POPULARITY" to MainActivity::class.java, "HAREM" to MainActivity::class.java
        )
        // Each nextStartedActivity call takes one intent from the queue, so every jump is checked
        // against its own start.
        for ((type, screen) in screens) {
            AnnouncementJumpManage.jump(invite, type)
            val next = shadowOf(invite).nextStartedActivity
            // The type is the assertion message, so a failure names the jump type.
            assertEquals(type, screen.name, next.target())
            if (type == "SEARCH") assertEquals("announcement", next.getStringExtra("source"))
        }
        AnnouncementJumpManage.jump(invite, "POPULARITY")
        // POPULARITY also sets extra_go_to_home_popularity to true.
        assertTrue(shadowOf(invite).nextStartedActivity.getBooleanExtra("extra_go_to_home_popularity", false))
        AnnouncementJumpManage.jump(invite, "PERSONA_SELECT")
        AnnouncementJumpManage.jump(invite, "popularity")
        // Neither PERSONA_SELECT nor lowercase popularity starts anything, so matching is
        // case-sensitive; the toast confirms the unsupported path ran.
        assertEquals(null, shadowOf(invite).nextStartedActivity)
        idleUntil { ShadowToast.getTextOfLatestToast() == "该功能暂未开放" }
    }

    @Test
    fun mineCoinFlowListsTheCoinsAnUnlockSpent() {
        signIn()
        val main = launch(MainActivity::class.java).get()
        // The home tab's AllFragment is found by its tag; its first row opens the unlock dialog.
        val all = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_HOME) as AllFragment
        idleUntil { all.binding.recyclerView.childCount > 0 }
        all.binding.recyclerView.getChildAt(0).performClick()
        // Unlocking for 10 coins must open the chat screen and write one -10 entry.
        dialogOf<GlobalUnlockDialog>().click("10心动币解锁")
        assertEquals(MainChatActivity::class.java.name, nextStarted(main).target())
        val flow = launch(CurrencyDetailsActivity::class.java, mine("心动币明细", main)).get()
        idleUntil { flow.binding.recyclerView.adapter!!.itemCount == 2 }
        flow.binding.recyclerView.layout(0, 0, 480, 4000)
        // Only the unlock's 心动币解锁 title and its -10 amount are compared, out of the two rows.
        assertEquals(listOf("心动币解锁", "-10"), flow.binding.recyclerView.texts().filter { it == "心动币解锁" || it.startsWith("-") })
    }

    /** A gender-1 user on the main screen's 人气 tab swipes to the banner [title] at [position] and taps it: the page it opens. */
    private fun popularityBanner(position: Int, title: String): Intent {
        signIn()
        // Stored before the screen starts, since the banners checked are those of a gender-1 user.
        SpUtil.putInt(app, "GENDER", 1)
        val main = launch(MainActivity::class.java).get()
        viewWithText(main.binding.homeTabBar, "人气")!!.performClick()
        // The 人气 tab's fragment is found by TAB_HOME_POPULARITY after the tab is tapped.
        val popularity = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_HOME_POPULARITY) as HomeSquareTabFragment
        idleUntil { popularity.binding.bannerView.isShown }
        (popularity.binding.bannerView.getChildAt(0) as RecyclerView).scrollToPosition(position) // swiped to that banner
        // The banner at that position must be bound before its title can be found.
        idleUntil { viewWithText(popularity.binding.bannerView, title) != null }
        viewWithText(popularity.binding.bannerView, title)!!.let { it.parent as View }.performClick()
        return nextStarted(main)
    }

    @Test
    fun coinRechargeBannerListsTheCoinPackagesAndAPackageGoesToThePayPage() {
        val coins = launch(CurrencyActivity::class.java, popularityBanner(1, "心动币充值")).get()
        // Banner 1 leads to the coin recharge screen; the ¥30 package appears once the package
        // list has loaded.
        idleUntil { coins.binding.recyclerView.texts().contains("¥30") }
        viewWithText(coins.binding.recyclerView, "¥30")!!.performClick()
        val pay = nextStarted(coins)
        assertEquals(VipPayActivity::class.java.name, pay.target())
        // The pay page receives the package's priceId, price, title and purchaseSource, all as
        // string extras.
        assertEquals(listOf("2", "30", "320心动币", "V5_COIN"), listOf("priceId", "price", "title", "purchaseSource").map { pay.getStringExtra(it) })
    }

    @Test
    fun seedPlanBannerOpensThePublishPageAndAMomentReachesTheServer() {
        val post = launch(PostUpdateActivity::class.java, popularityBanner(2, "发布动态")).get()
        post.binding.etContent.setText("今天的晚霞")
        post.binding.tvPublish.performClick()
        // Publishing asks for an unlock; the ad option is picked and watched to the end, after
        // which the page finishes.
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        idleUntil { post.isFinishing }
        // Exactly one publish request must reach the server, carrying the typed text.
        assertEquals("今天的晚霞", server.requests.single { it.path == "content/moments/publish" }.body["content"].asString)
    }

    @Test
    fun dayTwoBenefitIsListedAndClaimedOncePerUser() = runBlocking {
        val user = signedIn()
        val activity = ActivityRepository()
        assertTrue(activity.activityEntries().containsKey("newUserDay2Gift"))
        activity.day2BenefitClaim()
        // The second claim must fail with ApiException; the cast throws if the claim succeeded or
        // failed some other way.
        val again = runCatching { activity.day2BenefitClaim() }.exceptionOrNull() as ApiException
        assertEquals("次日福利已领取", again.msg)
        // Only the first claim paid out: 20 + 30 = 50.
        assertEquals(50, user.coins)
    }
}
