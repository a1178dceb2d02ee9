package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SystemRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.game.GameRpsActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremDungeonActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremDungeonChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremGameListActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.harem.AddRoleToHaremDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.harem.HaremAddRoleToSceneDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.harem.HaremFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.HomeState

class HaremTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs in with [roles] already in a harem of three palaces; answers that harem. */
    private fun signInWithHarem(vararg roles: String): HomeState {
        signIn()
        val user = server.usersByDevice.values.single { it.token == SpUtil.getString(app, "TOKEN") }
        return user.area(HomeState::class.java) { HomeState().also { it.haremCapacity = 3 } }.also { it.harem += roles }
    }

    private fun role(id: Int, name: String) = Intent().putExtra("aiId", id).putExtra("aiName", name)

    private fun harem(): Pair<MainActivity, HaremFragment> {
        val main = launch(MainActivity::class.java, Intent().putExtra("extra_go_to_harem", true)).get()
        val harem = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_HAREM) as HaremFragment
        idleUntil { harem.binding.rvPalaces.childCount > 0 }
        return main to harem
    }

    private fun HaremFragment.palace(i: Int) = (binding.rvPalaces.findViewHolderForAdapterPosition(i)!!.itemView as TextView).text.toString()

    @Test
    fun haremTabExpandsAPalaceByAdsAndAddsARole() {
        signIn()
        val (_, harem) = harem()
        assertEquals(listOf("空宫殿"), List(harem.binding.rvPalaces.adapter!!.itemCount) { harem.palace(it) })
        harem.binding.addPalace.performClick()
        val expand = dialogOf<GlobalUnlockDialog>()
        repeat(2) { expand.click("看广告解锁（$it/2）"); watchAd() }
        idleUntil { harem.binding.rvPalaces.adapter!!.itemCount == 2 }
        assertEquals("宫殿扩建成功", ShadowToast.getTextOfLatestToast())
        harem.binding.addRole.performClick()
        dialogOf<AddRoleToHaremDialog>().click("苏小满")
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        idleUntil { harem.palace(0) == "苏小满 亲密度0" }
        assertEquals("空宫殿", harem.palace(1))
    }

    @Test
    fun gameListBathesUnlocksPillowTalkByAdAndSendsToTheColdPalace() {
        val home = signInWithHarem("101")
        val list = launch(HaremGameListActivity::class.java, role(101, "林晚晴")).get()
        list.binding.btnBath.performClick()
        idleUntil { list.binding.tvGreeting.text.toString() == "林晚晴：这是我们第1次一起沐浴，水温刚刚好。（亲密度+5）" }
        list.binding.btnPillowTalk.performClick()
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        closeAd()
        assertTrue(server.requests.none { it.path == "ai/harem/sleepUnlock" })
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        idleUntil { list.binding.tvGreeting.text.toString() == "林晚晴：今晚的月色真美，你也是。" }
        list.binding.btnColdPalace.performClick()
        dialogOf<TipDialog3>().click("确定")
        idleUntil { list.isFinishing }
        assertTrue(home.harem.isEmpty())
    }

    @Test
    fun rockPaperScissorsFromTheGameListPlaysRoundsTakesPunishmentsAndFinishes() {
        signInWithHarem("101")
        val list = launch(HaremGameListActivity::class.java, role(101, "林晚晴")).get()
        list.binding.btnRps.performClick()
        val game = launch(GameRpsActivity::class.java, nextStarted(list)).get()
        val b = game.binding
        idleUntil { b.llMoves.visibility == View.VISIBLE }
        b.btnPaper.performClick()
        idleUntil { b.tvDialog.text.toString() == "林晚晴：哼，这局算你运气好。" }
        assertEquals("第1回合：林晚晴出石头，你赢了", b.tvResult.text.toString())
        b.btnPaper.performClick()
        idleUntil { b.btnPunish.visibility == View.VISIBLE && b.llMoves.visibility == View.GONE }
        b.btnPunish.performClick()
        idleUntil { b.tvDialog.text.toString() == "林晚晴：罚你喝下这杯酒，再夸我三句。" && b.llMoves.visibility == View.VISIBLE }
        b.btnRock.performClick()
        idleUntil { b.btnPunish.visibility == View.VISIBLE }
        b.btnPunish.performClick()
        idleUntil { b.tvResult.text.toString() == "对局结束 1:2，受罚2次" }
        idleUntil { b.tvDialog.text.toString() == "林晚晴：还想再输一次吗？" }
    }

    @Test
    fun leavingAGameMidwayAbandonsItAndItCountsAgainstTheDay() {
        signInWithHarem("101")
        val game = launch(GameRpsActivity::class.java, role(101, "林晚晴")).get()
        idleUntil { game.binding.llMoves.visibility == View.VISIBLE }
        assertEquals("今日剩余3局", game.binding.tvScore.text.toString())
        game.binding.btnScissors.performClick()
        idleUntil { game.binding.tvResult.text.startsWith("第1回合") }
        game.binding.back.performClick()
        idleUntil { game.isFinishing }
        assertEquals(1, server.requests.count { it.path == "content/harem/guessWine/abandon" })
        val again = launch(GameRpsActivity::class.java, role(101, "林晚晴")).get()
        idleUntil { again.binding.llMoves.visibility == View.VISIBLE }
        assertEquals("今日剩余2局", again.binding.tvScore.text.toString())
    }

    @Test
    fun dungeonSetsUpRolesUnlocksAndEntersItsRoomThenGoesStraightIn() {
        signInWithHarem("101", "102")
        val (main, harem) = harem()
        harem.binding.ivFuben.performClick()
        val setup = launch(HaremDungeonActivity::class.java, nextStarted(main)).get()
        val rows = setup.binding.roleRecyclerView
        idleUntil { rows.childCount == 3 }
        listOf(1 to "林晚晴", 2 to "苏小满").forEach { (row, name) ->
            rows.getChildAt(row).performClick()
            dialogOf<HaremAddRoleToSceneDialog>().click(name)
        }
        setup.binding.btnEnterStory.performClick()
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        val room = nextStarted(setup)
        assertEquals(HaremDungeonChatActivity::class.java.name, room.component!!.className)
        assertEquals("9001", room.getStringExtra("roomId"))
        assertTrue(setup.isFinishing)
        harem.binding.ivFuben.performClick()
        assertEquals("9001", nextStarted(main).getStringExtra("roomId"))
    }

    @Test
    fun dungeonNeedsTheUserAndAnotherRoleAndItsExitPlaysAnInterstitial() {
        signInWithHarem("101")
        AppDataManager.systemInfoData = runBlocking { SystemRepository().loadAllConfiguration().sys }
        val setup = launch(HaremDungeonActivity::class.java).get()
        idleUntil { setup.binding.roleRecyclerView.childCount == 3 }
        setup.binding.btnEnterStory.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "至少选择2个角色" }
        setup.binding.ivBack.performClick()
        assertTrue(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "插屏广告") != null)
        assertFalse(setup.isFinishing)
        closeAd()
        assertTrue(setup.isFinishing)
    }
}
