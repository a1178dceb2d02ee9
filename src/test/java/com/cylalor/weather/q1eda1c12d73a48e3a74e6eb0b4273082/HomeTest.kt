/*
 * Drives the main screen under Robolectric against the stub server and checks the home grid and
 * its paging, the unlock-by-ad flows, the start-up dialogs and their order, the new-user gift
 * purchase and feedback. Each test begins with startMain, which writes preferences and then
 * launches MainActivity. grid() waits until the home list has bound cards, and card() and
 * started() read views and the next started intent from that state. Server-side effects are read
 * through homeState(), which needs exactly one device user with recorded areas. Within a test the
 * order is fixed: a dialog is looked up after the launch that shows it, and watchAd or closeAd
 * follows the click that asks for the ad.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.TaskActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipPayActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.RoleCenterActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremGameListActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.CheckInDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.FeedbackDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.NewTaskDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.NewUserGiftDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PaymentMethodDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.UpdataDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home.FirstUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home.HomeTipDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.home.AllFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.HomeState

class HomeTest : AppTest() {
    /**
     * A getter, so every use asks Robolectric for the current application instead of holding one
     * from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A signed-in user who picked gender 1 (and saw the new-user gift on an earlier visit unless [giftSeen] is false) opens the main screen. */
    private fun startMain(giftSeen: Boolean = true): MainActivity {
        // The preferences are written before launch so they are already set when MainActivity
        // starts; with giftSeen false the gift key is stored as false, which the gift tests depend
        // on.
        signIn()
        SpUtil.putInt(app, "GENDER", 1)
        SpUtil.putBoolean(app, "key_new_user_gift_shown", giftSeen)
        return launch(MainActivity::class.java).get()
    }

    /**
     * single fails the test unless exactly one device user has a non-empty areas map, so this is
     * only usable after the server has recorded something for the signed-in user.
     */
    private fun homeState() = server.usersByDevice.values.single { it.areas.isNotEmpty() }.area(HomeState::class.java) { HomeState() }

    private fun MainActivity.grid(): AllFragment {
        val all = supportFragmentManager.findFragmentByTag(MainActivity.TAB_HOME) as AllFragment
        // Waits for both an item count and laid-out child views, because card() needs a bound view
        // holder; a missing adapter counts as zero items.
        idleUntil { (all.binding.recyclerView.adapter?.itemCount ?: 0) > 0 && all.binding.recyclerView.childCount > 0 }
        return all
    }

    /**
     * The !! fails the test if the position has no laid-out view holder, which is why the 白露 test
     * scrolls to position 4 first.
     */
    private fun AllFragment.card(position: Int) = binding.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView

    private fun Activity.started(): Intent = nextStarted(this)

    @Test
    fun homeTabListsTheRolesOfTheUsersGenderAndLoadsMore() {
        val all = startMain().grid()
        // The first page holds 10 roles, and the single load-more below adds one more, so the
        // count reaches 11.
        assertEquals(10, all.binding.recyclerView.adapter!!.itemCount)
        assertEquals("林晚晴", (all.card(0).findViewById<TextView>(R.id.tvName))!!.text)
        all.binding.refreshLayout.autoLoadMore()
        idleUntil { all.binding.recyclerView.adapter!!.itemCount == 11 }
        // Paging is checked on the requests themselves: page 1 from the first load, then page 2
        // from autoLoadMore, and the gender 1 stored by startMain goes with both.
        assertEquals(listOf(1, 2), server.requests.filter { it.path == "content/recommend/all" }.map { it.body["pageNo"].asInt })
        assertTrue(server.requests.filter { it.path == "content/recommend/all" }.all { it.body["gender"].asInt == 1 })
    }

    @Test
    fun cardOpensTheChatOnlyAfterTheUnlockAdIsWatched() {
        val main = startMain()
        main.grid().card(0).performClick()
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        // Closing the ad early must not start anything; the same dialog is clicked again and a
        // full watch then opens the chat for role 101 and records one click.
        closeAd()
        assertNull(shadowOf(main).nextStartedActivity)
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        val chat = main.started()
        assertEquals(MainChatActivity::class.java.name, chat.component!!.className)
        assertEquals("101", chat.getStringExtra("aiAdConfigId"))
        assertEquals(1, homeState().clicks["101"])
    }

    @Test
    fun addToHaremJoinsThenExpandsThePalaceWhenItIsFull() {
        val main = startMain()
        val all = main.grid()
        // The harem button on card 0 needs one ad, then opens the harem list with aiId 101 and no
        // expansion, since the palace still has room.
        all.card(0).findViewById<TextView>(R.id.btnHarem)!!.performClick()
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        val list = main.started()
        assertEquals(HaremGameListActivity::class.java.name, list.component!!.className)
        assertEquals(101, list.getIntExtra("aiId", 0))
        all.card(1).findViewById<TextView>(R.id.btnHarem)!!.performClick()
        val expand = dialogOf<GlobalUnlockDialog>()
        // The expansion dialog needs two ads, and its label counts them: $it is 0 then 1, giving
        // 看广告解锁（0/2） and then 看广告解锁（1/2）.
        repeat(2) { expand.click("看广告解锁（$it/2）"); watchAd() }
        idleUntil { !expand.isShowing }
        // Once the expansion dialog has closed, a separate one-ad dialog unlocks joining card 1,
        // so both 101 and 102 end up in the server's harem set.
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        assertEquals(102, main.started().getIntExtra("aiId", 0))
        assertEquals(setOf("101", "102"), homeState().harem)
    }

    @Test
    fun newTaskAdIsReportedAndCounted() {
        startMain()
        val task = dialogOf<NewTaskDialog>()
        task.click("去完成")
        watchAd()
        // The progress text has two spaces between 1/3 and the reward, and it has to match exactly
        // for viewWithText to find it.
        idleUntil { viewWithText(task.window!!.decorView, "1/3  奖励50心动币") != null }
        assertEquals(1, homeState().taskEvents.size)
    }

    @Test
    fun updateDialogCloseIsReportedAndAForcedUpdateFinishesTheApp() {
        val main = startMain()
        val update = dialogOf<UpdataDialog>()
        update.click("以后再说")
        assertFalse(update.isShowing)
        idleUntil { "vu-1" in homeState().closedVersions }
        assertFalse(main.isFinishing)

        // With the channel set to beta, a fresh launch is expected to show an update that closes
        // the app when 以后再说 is tapped, whereas in the first launch that button only hid the
        // dialog.
        SpUtil.putString(app, "KEY_CHANNEL", "beta")
        val second = launch(MainActivity::class.java).get()
        dialogOf<UpdataDialog>().click("以后再说")
        assertTrue(second.isFinishing)
    }

    @Test
    fun firstUnlockCountsAWatchedAdAndFailsAnAdClosedEarly() {
        startMain()
        val dialog = dialogOf<FirstUnlockDialog>()
        dialog.click("看广告解锁")
        watchAd()
        assertEquals(1, dialog.lookedAds)
        dialog.click("看广告解锁")
        closeAd()
        assertEquals(1, dialog.lookedAds)
        idleUntil { ShadowToast.getTextOfLatestToast() == "广告未看完，解锁失败" }
    }

    @Test
    fun checkInOpensTheTaskCentreOrVipAndHomeDialogsPlayAnInterstitialOnClose() {
        val main = startMain()
        dialogOf<CheckInDialog>().findViewById<View>(R.id.btn_sign)!!.performClick()
        assertEquals(TaskActivity::class.java.name, main.started().component!!.className)
        // Removing checkIn from the popups the server has marked as shown lets the second launch
        // offer the check-in dialog again, this time to test its VIP button.
        homeState().shownPopups.remove("checkIn")
        val second = launch(MainActivity::class.java).get()
        dialogOf<CheckInDialog>().findViewById<View>(R.id.btn_vip)!!.performClick()
        assertEquals(VipNewActivity::class.java.name, second.started().component!!.className)

        // Three more launches each show the home tip dialog, and closing any of them must leave an
        // interstitial ad dialog as the latest one shown.
        repeat(3) {
            launch(MainActivity::class.java).get()
            dialogOf<HomeTipDialog>().click("关闭")
            assertTrue(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "插屏广告") != null)
        }
        // Four popup keys are expected to have been reported as shown across all the launches
        // above.
        assertEquals(setOf("checkIn", "flicker", "maskLayer", "sceneInto"), homeState().shownPopups)
    }

    @Test
    fun newUserGiftOpensTheUnpaidPayPageAndIsNotOfferedAgain() {
        val main = startMain(giftSeen = false)
        dialogOf<NewUserGiftDialog>().click("立即购买")
        val pay = main.started()
        assertEquals(VipPayActivity::class.java.name, pay.component!!.className)
        assertEquals("新人礼包", pay.getStringExtra("title"))
        // The pay page is launched from the very intent the gift dialog started, so it receives
        // the 新人礼包 title extra.
        val page = launch(VipPayActivity::class.java, pay).get()
        viewWithText(page.window.decorView, "立即支付")!!.performClick()
        dialogOf<PaymentMethodDialog>().click("确认支付")
        idleUntil { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        page.finish()
        // An unfinished payment leaves the pay page with RESULT_CANCELED after it is finished.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)

        launch(MainActivity::class.java)
        // Waits for the second launch's popups request; the gift dialog has still been shown only
        // once overall, so it was not offered again.
        idleUntil { server.paths().count { it == "system/home/popups" } == 2 }
        assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<NewUserGiftDialog>().size)
    }

    @Test
    fun feedbackFromTheMainScreenIsSubmittedAndItsClosePlaysAnInterstitial() {
        val main = startMain()
        main.showFeedbackDialog()
        val wish = dialogOf<FeedbackDialog>()
        wish.findViewById<EditText>(R.id.etPeople)!!.setText("古风剑客")
        wish.click("提交")
        idleUntil { ShadowToast.getTextOfLatestToast() == "反馈成功" }
        // Only the first of the three feedback fields was filled, so the server stores that text
        // followed by two empty strings.
        assertEquals(listOf(listOf("古风剑客", "", "")), homeState().feedback)
        main.showFeedbackDialog()
        dialogOf<FeedbackDialog>().click("关闭")
        assertTrue(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "插屏广告") != null)
    }

    @Test
    fun firstVisitShowsTheGiftFirstAndTheOtherStartDialogsAfterItCloses() {
        startMain(giftSeen = false)
        val gift = dialogOf<NewUserGiftDialog>()
        // Before the gift is closed, none of the version, new-task or popups requests has been
        // sent, and the gift is the only dialog showing.
        assertTrue(server.paths().none { it in listOf("system/version/check", "activity/newTask/info", "system/home/popups") })
        assertEquals(listOf(gift), ShadowDialog.getShownDialogs().filter { it.isShowing })
        gift.click("关闭")
        // After the gift closes, the test waits for each of these dialog types in turn to appear
        // and show.
        listOf(UpdataDialog::class.java, NewTaskDialog::class.java, CheckInDialog::class.java, FirstUnlockDialog::class.java).forEach { type ->
            idleUntil { ShadowDialog.getShownDialogs().any { type.isInstance(it) && it.isShowing } }
        }
    }

    @Test
    fun theBaiLuCardOpensBaiLusChatAndRoleCenter() {
        val main = startMain()
        val all = main.grid()
        // Position 4 may lie below the visible cards, so the list is scrolled and the test waits
        // for its view holder before card(4) uses it.
        all.binding.recyclerView.scrollToPosition(4)
        idleUntil { all.binding.recyclerView.findViewHolderForAdapterPosition(4) != null }
        val card = all.card(4)
        assertEquals("白露", card.findViewById<TextView>(R.id.tvName)!!.text)
        card.performClick()
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        // The chat is launched with the intent the unlock started, and its header then opens the
        // role centre, whose title is expected to show the same name.
        val chat = launch(MainChatActivity::class.java, main.started()).get()
        idleUntil { chat.binding.name.text.toString() == "白露" }
        chat.binding.headImgCard.performClick()
        val center = launch(RoleCenterActivity::class.java, chat.started()).get()
        idleUntil { center.binding.tvTitle.text.toString() == "白露" }
    }
}
