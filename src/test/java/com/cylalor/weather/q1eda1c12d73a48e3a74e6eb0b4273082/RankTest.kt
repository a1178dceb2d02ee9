/*
 * These Robolectric tests drive the ranking grid, intimacy ranking, ranking page, hall of fame,
 * messages tab, chat records and feedback screens from the UI. They then check the screens and the
 * per-user state that the inherited server object keeps. The user helpers match the token saved
 * under "TOKEN" in SpUtil against server.usersByDevice and read that user's RankState, ChatState
 * or HomeState area. Each test signs in first, either directly or through tab, launches activities
 * and waits with idleUntil for asynchronous loads, then checks the intents that nextStarted
 * returns. Ad paths are often tested in pairs: after closeAd the state is unchanged, and only
 * after watchAd does the boost or unlock appear.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.ChatRecordActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.FeedbackActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.HallOfFameActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.RankingActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.IntimacyRankingAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.FeedbackDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.AginUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeAppellationDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.TimerDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.rank.RankSelectAIDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.IntimacyRankingFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.RankingFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.message.MessageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.HomeState
import stubserver.ChatState
import stubserver.RankState
import java.time.Duration

class RankTest : AppTest() {
    /**
     * This is a getter, so it is evaluated again on each access. It gives the Robolectric
     * application that SpUtil reads and writes.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * single() fails the test when no user, or more than one user, holds the token the app saved.
     * It therefore also checks that sign-in produced exactly one matching server user.
     */
    private fun user() = server.usersByDevice.values.single { it.token == SpUtil.getString(app, "TOKEN") }
    /**
     * The lambda builds a fresh RankState for a user that has no such area yet, so callers never
     * handle a missing area.
     */
    private fun rankState() = user().area(RankState::class.java) { RankState() }
    private fun chatState() = user().area(ChatState::class.java) { ChatState() }

    /** A signed-in user of [gender] opens the main screen and taps the bottom tab [title]. */
    private fun <T : Fragment> tab(title: String, tag: String, gender: Int = 1): Pair<MainActivity, T> {
        signIn()
        // GENDER is written before MainActivity launches so that the main screen reads it on
        // start. With gender = 2 the featured role becomes 顾北辰 (id 201) instead of 沈清秋.
        SpUtil.putInt(app, "GENDER", gender)
        // aiId is held by IntimacyRankingFragment itself rather than by a fragment instance. It is
        // cleared here so that a role picked in an earlier test in the same process does not
        // replace the featured role.
        IntimacyRankingFragment.aiId = null
        val main = launch(MainActivity::class.java).get()
        // The click is issued only once the tab entry reports isEnabled.
        idleUntil { viewWithText(main.binding.tabBar, title)!!.isEnabled }
        viewWithText(main.binding.tabBar, title)!!.performClick()
        // Because of erasure this cast is unchecked. A wrong T fails at the caller when the
        // fragment is used as its concrete type, not here.
        @Suppress("UNCHECKED_CAST")
        return main to main.supportFragmentManager.findFragmentByTag(tag) as T
    }

    private fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): View {
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out that
        // position, so the helper waits before reading it.
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The !! makes the test fail at once if the row has no view with this id.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id)!!.text.toString()

    /**
     * This is a depth-first search for the first EditText. runCatching absorbs the
     * NoSuchElementException that firstNotNullOf throws for a subtree with no EditText, so the
     * search goes on to the next sibling. The call throws only when the whole tree has none.
     */
    private fun editOf(root: View): EditText =
        if (root is EditText) root else (0 until (root as ViewGroup).childCount).firstNotNullOf { i -> root.getChildAt(i).let { if (it is EditText || it is ViewGroup) runCatching { editOf(it) }.getOrNull() else null } }

    /**
     * This helper waits for an exact match on the newest toast, so an older toast with the same
     * text does not count.
     */
    private fun toast(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    /** The user opens the chat with role [id]; the stand-in keeps that chat, its opening remark the last message. */
    private fun chatWith(id: String) {
        launch(MainChatActivity::class.java, Intent().putExtra("aiAdConfigId", id))
        idleUntil { chatState().records[id].orEmpty().isNotEmpty() }
    }

    /**
     * It asserts that the next intent started from this activity targets MainChatActivity, and
     * returns it so the caller can check which aiAdConfigId it carries.
     */
    private fun Activity.opened(): Intent = nextStarted(this).also { assertEquals(MainChatActivity::class.java.name, it.component!!.className) }

    @Test
    fun rankingGridRoleOpensItsChatAfterTheUnlock() {
        val (main, grid) = tab<RankingFragment>("排行", MainActivity.TAB_RANK)
        // The cell at adapter position 1 belongs to role 102, the id the started chat is expected
        // to carry.
        row(grid.binding.recyclerView, 1).performClick()
        // The label "（0/1）" means one watched ad unlocks the role.
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        assertEquals("102", main.opened().getStringExtra("aiAdConfigId"))
        val page = server.requests.first { it.path == "content/aiAdConfig/page" }.body
        // The first page request asks for page 1 of size 10, with gender 1 taken from tab's
        // default.
        assertEquals(listOf(1, 10, 1), listOf(page["pageNum"].asInt, page["pageSize"].asInt, page["gender"].asInt))
    }

    @Test
    fun intimacyRankingShowsTheFeaturedRoleSwitchesRoleAndBoostsByAd() {
        val (_, rank) = tab<IntimacyRankingFragment>("亲密榜", MainActivity.TAB_INTIMACY)
        // The name and the four rows load separately, so the test waits for both before asserting.
        idleUntil { rank.binding.aiName.text == "沈清秋" && rank.binding.recyclerView.adapter!!.itemCount == 4 }
        // "未上榜" is shown while the user has no intimacy with the featured role.
        assertEquals("未上榜", rank.binding.tvRankingNumber.text)
        rank.binding.selectAi.performClick()
        dialogOf<RankSelectAIDialog>().click("许知意")
        idleUntil { rank.binding.aiName.text == "许知意" }
        rank.binding.intimacyUp.performClick()
        watchAd()
        // The dialog is only fetched, to assert that it appears after the ad; the test does not
        // take a second reward here.
        dialogOf<AginUnlockDialog>()
        assertEquals("10", rank.binding.intimacy.text)
        // The single watched ad gave 10 intimacy to role 108, the one picked in the selector, not
        // to the featured role.
        assertEquals(mapOf("108" to 10), chatState().intimacy)
        assertTrue(server.requests.filter { it.path == "content/aiAdConfig/ranking" }.all { it.body["gender"].asInt == 1 })
    }

    @Test
    fun aGender2UserOpensTheIntimacyRankingOfAFeaturedRoleOfTheirGender() {
        val (_, rank) = tab<IntimacyRankingFragment>("亲密榜", MainActivity.TAB_INTIMACY, gender = 2)
        idleUntil { rank.binding.aiName.text == "顾北辰" && rank.binding.recyclerView.adapter!!.itemCount == 4 }
        assertEquals("201", server.requests.last { it.path == "content/aiAdConfig/ranking" }.body["aiAdConfigId"].asString)
    }

    @Test
    fun rankingActivityChangesTheNicknameAndBoostsAgainFromTheDialog() {
        signIn()
        val screen = launch(RankingActivity::class.java, Intent().putExtra("aiAdConfigId", "102"))
        val page = screen.get()
        // The test waits for the user id line too, because it is built from App.userInfo.id after
        // loading.
        idleUntil { page.binding.aiName.text == "苏小满" && page.binding.userId.text == "用户ID：${App.userInfo.id}" }
        page.binding.changeNickname.performClick()
        val dialog = dialogOf<ChangeAppellationDialog>()
        // editOf finds the dialog's text field without depending on its view id.
        editOf(dialog.window!!.decorView).setText("夜航船")
        dialog.click("确定")
        toast("更改成功，请等待审核")
        assertEquals("夜航船", rankState().nickname)
        page.binding.intimacyUp.performClick()
        watchAd()
        // "看视频再领一次" starts a second ad, so two rewards of 10 give the 20 awaited below.
        dialogOf<AginUnlockDialog>().click("看视频再领一次")
        watchAd()
        idleUntil { page.binding.intimacy.text == "20" }
        // The rank number is checked only after pause and resume, which reloads the ranking and
        // gives rank 4 at 20 intimacy.
        screen.pause().resume()
        idleUntil { page.binding.tvRankingNumber.text == "4" }
        // Row index 3 is the fourth entry, matching rank 4, and it already shows the new nickname.
        assertEquals("夜航船", (page.binding.recyclerView.adapter as IntimacyRankingAdapter).dataBean[3].userNickname)
        // A third boost gives rank 3 (an icon); another role, where the user is not ranked, shows the label again.
        page.binding.intimacyUp.performClick()
        watchAd()
        idleUntil { page.binding.intimacy.text == "30" }
        screen.pause().resume()
        // At rank 3 the text view is GONE, which the test takes as the rank being shown as an
        // icon.
        idleUntil { page.binding.tvRankingNumber.visibility == View.GONE }
        page.binding.selectAi.performClick()
        dialogOf<RankSelectAIDialog>().click("林晚晴")
        idleUntil { page.binding.tvRankingNumber.text == "未上榜" }
        assertEquals(View.VISIBLE, page.binding.tvRankingNumber.visibility)
    }

    @Test
    fun hallOfFameUnlocksAnEntryWithTheSecondAdAndThenOpensItsChat() {
        val (main, grid) = tab<RankingFragment>("排行", MainActivity.TAB_RANK)
        grid.binding.hallOfFame.performClick()
        val hall = launch(HallOfFameActivity::class.java, nextStarted(main)).get()
        // The counter shows the first of three entries.
        idleUntil { hall.binding.tvCount.text == "1/3" }
        assertEquals("诗仙，斗酒诗百篇", hall.binding.content.text)
        hall.binding.button.performClick()
        toast("需要解锁才能互动哦")
        viewWithText(hall.binding.carouselRecyclerView, "看广告解锁（0/2）")!!.performClick()
        // A closed ad does not advance the count, so the same "（0/2）" label is still there to tap.
        closeAd()
        viewWithText(hall.binding.carouselRecyclerView, "看广告解锁（0/2）")!!.performClick()
        watchAd()
        idleUntil { viewWithText(hall.binding.carouselRecyclerView, "看广告解锁（1/2）") != null }
        // After one of two ads nothing is unlocked on the server yet, though the label already
        // reads 1/2.
        assertTrue(rankState().hallUnlocked.isEmpty())
        hall.finish()
        grid.binding.hallOfFame.performClick()
        val again = launch(HallOfFameActivity::class.java, nextStarted(main)).get()
        // A new HallOfFameActivity still shows 1/2, so the ad progress outlives the activity that
        // counted it.
        idleUntil { viewWithText(again.binding.carouselRecyclerView, "看广告解锁（1/2）") != null }
        viewWithText(again.binding.carouselRecyclerView, "看广告解锁（1/2）")!!.performClick()
        watchAd()
        assertEquals("901", again.opened().getStringExtra("aiAdConfigId"))
        // The second ad unlocks entry 901 on the server and opens its chat in the same step.
        assertEquals(setOf(901), rankState().hallUnlocked)
        again.binding.button.performClick()
        // Once the entry is unlocked, the main button opens the chat directly with no further ad.
        assertEquals("901", again.opened().getStringExtra("aiAdConfigId"))
    }

    @Test
    fun messagesTabOfANewUserOffersFindAChatThenListsItsChatsNewestFirst() {
        val (main, messages) = tab<MessageFragment>("消息", MainActivity.TAB_MESSAGE)
        idleUntil { messages.binding.emptyLayout.isShown }
        // A user with no chats sees the moments red point.
        assertEquals(View.VISIBLE, messages.binding.momentRedPoint.visibility)
        messages.binding.btnFindChat.performClick()
        // btnFindChat hides the messages fragment and shows the home fragment in the same
        // activity.
        assertTrue(messages.isHidden && !main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_HOME)!!.isHidden)
        chatWith("101")
        chatWith("107")
        // A fresh MainActivity is launched so that the messages list reloads with the two chats
        // created above.
        val again = launch(MainActivity::class.java).get()
        viewWithText(again.binding.tabBar, "消息")!!.performClick()
        val list = (again.supportFragmentManager.findFragmentByTag(MainActivity.TAB_MESSAGE) as MessageFragment).binding.recyclerView
        idleUntil { list.adapter!!.itemCount == 2 }
        // The list is newest first: 107 (温言) was opened last and comes before 101 (林晚晴). Each row
        // joins tvName and tvContent.
        assertEquals(listOf("温言：是你把我带到这里的。", "林晚晴：你来啦，今天想聊点什么？"),
            (0..1).map { text(row(list, it), R.id.tvName) + "：" + text(row(list, it), R.id.tvContent) })
        row(list, 1).performClick()
        assertEquals("101", again.opened().getStringExtra("aiAdConfigId"))
    }

    @Test
    fun chatRecordsOpenAChatBoostByAdAndShowTheTimerDialogAfterAMinute() {
        signIn()
        chatWith("102")
        // Chat 101 is opened last, so it is row 0 and chat 102 is row 1.
        chatWith("101")
        val records = launch(ChatRecordActivity::class.java).get()
        val list = records.binding.recyclerView
        idleUntil { list.adapter!!.itemCount == 2 }
        row(list, 0).performClick()
        assertEquals("101", records.opened().getStringExtra("aiAdConfigId"))
        // An ad closed early adds no intimacy.
        row(list, 1).findViewById<View>(R.id.btnAction)!!.performClick()
        closeAd()
        row(list, 1).findViewById<View>(R.id.btnAction)!!.performClick()
        watchAd()
        // Closing the follow-up dialog skips the second reward, so 102 gets exactly 10.
        dialogOf<AginUnlockDialog>().click("关闭")
        idleUntil { text(row(list, 1), R.id.btnAction).startsWith("亲密度 10") }
        // This advances the main looper clock 61 seconds, past the one-minute mark after which the
        // timer dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        dialogOf<TimerDialog>().click("看视频加速")
        watchAd()
        // The timer dialog's ad gives 10 to 101 and leaves 102 at 10, so it does not boost row 1's
        // role again.
        idleUntil { chatState().intimacy == mapOf("102" to 10, "101" to 10) }
    }

    @Test
    fun feedbackFormRequiresEachFieldThenSubmits() {
        signIn()
        val form = launch(FeedbackActivity::class.java).get()
        val fields = listOf(form.binding.people to "古风剑客", form.binding.scene to "江湖客栈", form.binding.halloffame to "李白")
        // Each submit with a blank field shows the prompt for the first empty field. Filling
        // fields one at a time checks that role, scene and celebrity are validated in that order.
        listOf("请输入您想要的角色", "请输入您想要的场景", "请输入您想要的名人").forEachIndexed { i, prompt ->
            form.binding.sure.performClick()
            toast(prompt)
            fields[i].first.setText(fields[i].second)
        }
        form.binding.sure.performClick()
        toast("反馈成功")
        assertTrue(form.isFinishing)
        // feedback holds one entry, the three values in field order.
        assertEquals(listOf(fields.map { it.second }), user().area(HomeState::class.java) { HomeState() }.feedback)
    }

    @Test
    fun feedbackDialogFromTheChatRecordsSubmitsAndItsClosePlaysAnInterstitial() {
        signIn()
        val records = launch(ChatRecordActivity::class.java).get()
        records.binding.btnFeedback.performClick()
        val wish = dialogOf<FeedbackDialog>()
        // Only the scene field is filled, yet submitting succeeds.
        wish.findViewById<EditText>(R.id.etScene)!!.setText("雪夜书房")
        wish.click("提交")
        toast("反馈成功")
        records.binding.btnFeedback.performClick()
        dialogOf<FeedbackDialog>().click("关闭")
        // Closing the dialog shows a new dialog containing "插屏广告".
        assertTrue(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "插屏广告") != null)
    }

    @Test
    fun chatRecordsBoostAgainOnAFreshStartGoesToTheMainScreensRole() {
        signIn()
        SpUtil.putInt(app, "GENDER", 1)
        val main = launch(MainActivity::class.java).get()
        // The main screen is left loaded, waiting only until its 亲密榜 tab is enabled, before the
        // chat records are used.
        idleUntil { viewWithText(main.binding.tabBar, "亲密榜")!!.isEnabled }
        chatWith("101")
        val list = launch(ChatRecordActivity::class.java).get().binding.recyclerView
        row(list, 0).findViewById<View>(R.id.btnAction)!!.performClick()
        watchAd()
        dialogOf<AginUnlockDialog>().click("看视频再领一次")
        watchAd()
        // The second reward goes to role 103, not to 101, the role that was boosted first.
        idleUntil { chatState().intimacy == mapOf("101" to 10, "103" to 10) }
    }
}
