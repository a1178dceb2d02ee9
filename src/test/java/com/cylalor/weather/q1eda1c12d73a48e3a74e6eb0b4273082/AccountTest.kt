package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.content.Intent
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
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs this device in as the splash does; answers the stand-in's user. */
    private fun signedIn(): StubServer.User {
        signIn()
        return server.usersByDevice.values.single { it.token == SpUtil.getString(app, "TOKEN") }
    }

    private fun StubServer.User.account() = area(AccountState::class.java) { AccountState(server.seedFile("account.json")) }

    private fun Intent.target() = component!!.className

    /** Taps the row of [this] list that shows [text]. */
    private fun RecyclerView.clickRow(text: String) =
        (0 until childCount).map { getChildAt(it) }.first { viewWithText(it, text) != null }.performClick()

    private fun RecyclerView.texts(): List<String> = (0 until childCount).flatMap { row -> allTexts(getChildAt(row)) }

    private fun allTexts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { allTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun settingsRowsOpenTheWebPageWithTitleAndUrlAndCustomerService() {
        val settings = launch(SettingActivity::class.java).get()
        settings.binding.privacyLayout.performClick()
        val web = launch(WebActivity::class.java, nextStarted(settings)).get()
        assertEquals("APP个人信息收集清单", web.binding.title.text.toString())
        assertEquals("https://privacy.example/", shadowOf(web.binding.webView).lastLoadedUrl)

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
        val orders = launch(OrderListActivity::class.java).get()
        idleUntil { orders.binding.emptyLayout.visibility == View.VISIBLE }

        repeat(24) { user.account().change(-1, "解锁角色$it", "解锁消费") }
        val flow = launch(CurrencyDetailsActivity::class.java).get()
        idleUntil { flow.binding.recyclerView.adapter!!.itemCount == 20 }
        flow.binding.recyclerView.layout(0, 0, 480, 4000)
        assertTrue(flow.binding.recyclerView.texts().containsAll(listOf("解锁角色23", "-1")))
        assertEquals(View.GONE, flow.binding.emptyLayout.visibility)

        flow.binding.refreshLayout.autoLoadMore()
        idleUntil { flow.binding.recyclerView.adapter!!.itemCount == 25 }
        assertEquals(2, server.requests.last { it.path == "user/coin/flowPage" }.body["pageNum"].asInt)
    }

    @Test
    fun avatarFramesBuyWithCoinsEquipUnequipAndVipFrameOpensMembership() {
        val user = signedIn()
        val backpack = launch(BackpackActivity::class.java).get()
        idleUntil { backpack.binding.recyclerView.adapter!!.itemCount == 6 }
        backpack.binding.recyclerView.clickRow("樱花")
        assertEquals("购买", backpack.binding.tvEquip.text.toString())
        backpack.binding.btnEquip.performClick()
        idleUntil { backpack.binding.tvEquip.text.toString() == "装扮" }
        assertEquals(40, user.account().coins)
        assertEquals("已拥有", backpack.binding.tvDetailPrice.text.toString())

        backpack.binding.btnEquip.performClick()
        idleUntil { backpack.binding.tvEquip.text.toString() == "取消装扮" }
        assertEquals(2L, user.account().equippedFrame)
        backpack.binding.btnEquip.performClick()
        idleUntil { backpack.binding.tvEquip.text.toString() == "装扮" }
        assertEquals(null, user.account().equippedFrame)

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
        idleUntil { server.paths().contains("v5/cosmetic/purchase") && backpack.viewModel.errorState.value != null }
        assertEquals("心动币不足", backpack.viewModel.errorState.value)
        assertEquals(100, user.account().coins)
        assertEquals("购买", backpack.binding.tvEquip.text.toString())

        backpack.viewModel.equipAvatarFrame(4)
        idleUntil { backpack.viewModel.errorState.value == "尚未拥有该头像框" }
    }

    @Test
    fun taskCentreRewardsAWatchedAdTaskAndAReferralAd() {
        val user = signedIn()
        val tasks = launch(TaskActivity::class.java).get()
        idleUntil { tasks.binding.recyclerView.childCount == 3 }
        tasks.binding.recyclerView.getChildAt(0).let { viewWithText(it, "去完成")!!.performClick() }
        watchAd()
        idleUntil { tasks.binding.recyclerView.texts().contains("1/3") }
        assertEquals("任务完成，获得10心动币", ShadowToast.getTextOfLatestToast())

        tasks.binding.recyclerView.getChildAt(2).let { viewWithText(it, "去完成")!!.performClick() }
        watchAd()
        idleUntil { tasks.binding.recyclerView.texts().contains("1/2") }
        assertEquals(125, user.account().coins)
        assertTrue(server.requests.last { it.path == "activity/task/referralAdCompletion" }.body["transId"].asString.isNotEmpty())
    }

    @Test
    fun anAdTaskClosedEarlyIsNotCountedAndADoneTaskIsRefused() {
        val user = signedIn()
        val tasks = launch(TaskActivity::class.java).get()
        idleUntil { tasks.binding.recyclerView.childCount == 3 }
        tasks.binding.recyclerView.getChildAt(0).let { viewWithText(it, "去完成")!!.performClick() }
        closeAd()
        idleUntil(stepMs = 200) { ShadowToast.getTextOfLatestToast() == "完整观看广告才能完成任务" }
        assertFalse(server.paths().contains("activity/task/adCompletion"))

        repeat(4) { tasks.viewModel.adCompletion("task_ad_watch") }
        idleUntil { tasks.viewModel.errorState.value == "该任务今日已完成" }
        assertEquals(130, user.account().coins)
    }

    @Test
    fun luckyWheelSpinsAfterAWatchedAdAndNotAfterAnEarlyClose() {
        val user = signedIn()
        val wheel = launch(LuckyWheelActivity::class.java).get()
        idleUntil { wheel.binding.tvSpinsLeft.text.toString() == "今日剩余3次" }
        wheel.binding.btnSpin.performClick()
        watchAd()
        idleUntil { wheel.binding.tvResult.text.startsWith("恭喜获得：") }
        assertEquals("今日剩余2次", wheel.binding.tvSpinsLeft.text.toString())
        val prize = wheel.binding.tvResult.text.removePrefix("恭喜获得：").toString()
        assertEquals(100 + (prize.removeSuffix("心动币").toIntOrNull() ?: 0), user.account().coins)

        wheel.binding.btnSpin.performClick()
        closeAd()
        idleUntil(stepMs = 200) { ShadowToast.getTextOfLatestToast() == "完整观看广告才能抽奖" }
        assertEquals(1, server.paths().count { it == "activity/wheel/spin" })
        assertEquals("今日剩余2次", wheel.binding.tvSpinsLeft.text.toString())
    }

    @Test
    fun keepAliveServiceIsStartedWithTheAppAndShowsItsNotification() {
        val started = shadowOf(app).nextStartedService
        assertEquals(KeepAliveService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(KeepAliveService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("应用运行中", shadowOf(notification).contentTitle)
    }

    @Test
    fun douyinPayEntryFinishesOnItsCallbackAndCreditsNothing() {
        val user = signedIn()
        val sent = server.paths().size
        val callback = Intent().putExtra("_aweme_open_sdk_params_error_code", 0)
        val entry = Robolectric.buildActivity(DYPayEntryActivity::class.java, callback.setClass(app, DYPayEntryActivity::class.java)).setup().get()
        assertTrue(entry.isFinishing)
        idleUntil(stepMs = 200) { true }
        assertEquals(sent, server.paths().size)
        assertTrue(user.areas.isEmpty())
    }
}
