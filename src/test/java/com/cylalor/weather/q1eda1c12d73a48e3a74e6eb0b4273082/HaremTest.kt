/*
 * Covers the harem tab and the pages reached from it: palaces, the per-role game list,
 * rock-paper-scissors, the dungeon, group photos and adventures, all against the stub server.
 * signInWithHarem puts roles into the user's HomeState before any screen loads, and harem() opens
 * MainActivity straight on the harem tab and returns it with the tab's fragment. Tests check the
 * UI together with recorded requests and the stub's HomeState or HaremState. Ad gates are passed
 * with watchAd, while closeAd shows that closing an ad early unlocks nothing.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.AdventureRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SystemRepository
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.AdventureActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.ImagePreviewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.GroupPhotoActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.game.GameRpsActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremDungeonActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.PlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremGameListActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremGroupPhotoSelectActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.AdventrueAddRoleDialog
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.HaremState
import stubserver.HomeState
import java.io.ByteArrayOutputStream

class HaremTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * single throws unless exactly one stub user holds the stored token.
     */
    private fun me() = server.usersByDevice.values.single { it.token == SpUtil.getString(app, "TOKEN") }

    /** Signs in with [roles] already in a harem of three palaces; answers that harem. */
    private fun signInWithHarem(vararg roles: String): HomeState {
        signIn()
        // The roles are added to whichever HomeState area returns, and that same object is
        // returned so a test can inspect the harem after the UI changes it.
        return me().area(HomeState::class.java) { HomeState().also { it.haremCapacity = 3 } }.also { it.harem += roles }
    }

    /**
     * The role id goes in as an int extra and the name as a string.
     */
    private fun role(id: Int, name: String) = Intent().putExtra("aiId", id).putExtra("aiName", name)

    private fun harem(): Pair<MainActivity, HaremFragment> {
        val main = launch(MainActivity::class.java, Intent().putExtra("extra_go_to_harem", true)).get()
        val harem = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_HAREM) as HaremFragment
        // At least one palace row must be attached before findViewHolderForAdapterPosition can
        // return it.
        idleUntil { harem.binding.rvPalaces.childCount > 0 }
        return main to harem
    }

    /**
     * Each palace row is a TextView; the position must be laid out or the !! throws.
     */
    private fun HaremFragment.palace(i: Int) = (binding.rvPalaces.findViewHolderForAdapterPosition(i)!!.itemView as TextView).text.toString()

    @Test
    fun haremTabExpandsAPalaceByAdsAndAddsARole() {
        signIn()
        val (_, harem) = harem()
        // A user without a seeded harem starts with one empty palace.
        assertEquals(listOf("空宫殿"), List(harem.binding.rvPalaces.adapter!!.itemCount) { harem.palace(it) })
        harem.binding.addPalace.performClick()
        val expand = dialogOf<GlobalUnlockDialog>()
        // Expanding needs two ads; the label goes from 0/2 to 1/2.
        repeat(2) { expand.click("看广告解锁（$it/2）"); watchAd() }
        idleUntil { harem.binding.rvPalaces.adapter!!.itemCount == 2 }
        assertEquals("宫殿扩建成功", ShadowToast.getTextOfLatestToast())
        harem.binding.addRole.performClick()
        dialogOf<AddRoleToHaremDialog>().click("苏小满")
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        // The added role takes the first palace with intimacy 0 and the new second palace stays
        // empty.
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
        // Closing the ad early sends no pillow-talk unlock request.
        assertTrue(server.requests.none { it.path == "ai/harem/sleepUnlock" })
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        idleUntil { list.binding.tvGreeting.text.toString() == "林晚晴：今晚的月色真美，你也是。" }
        list.binding.btnColdPalace.performClick()
        dialogOf<TipDialog3>().click("确定")
        idleUntil { list.isFinishing }
        // Sending the role to the cold palace removes it from the same HomeState the test seeded.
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
        // Round one: the role plays rock, so paper wins.
        assertEquals("第1回合：林晚晴出石头，你赢了", b.tvResult.text.toString())
        b.btnPaper.performClick()
        // After the second round the punishment button replaces the moves.
        idleUntil { b.btnPunish.visibility == View.VISIBLE && b.llMoves.visibility == View.GONE }
        b.btnPunish.performClick()
        idleUntil { b.tvDialog.text.toString() == "林晚晴：罚你喝下这杯酒，再夸我三句。" && b.llMoves.visibility == View.VISIBLE }
        b.btnRock.performClick()
        idleUntil { b.btnPunish.visibility == View.VISIBLE }
        b.btnPunish.performClick()
        // The match ends 1:2 with two punishments taken.
        idleUntil { b.tvResult.text.toString() == "对局结束 1:2，受罚2次" }
        idleUntil { b.tvDialog.text.toString() == "林晚晴：还想再输一次吗？" }
    }

    @Test
    fun leavingAGameMidwayAbandonsItAndItCountsAgainstTheDay() {
        signInWithHarem("101")
        val game = launch(GameRpsActivity::class.java, role(101, "林晚晴")).get()
        idleUntil { game.binding.llMoves.visibility == View.VISIBLE }
        // Three games are left today; leaving mid-game sends an abandon and the next open shows
        // two.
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
        // The setup list has three rows; rows 1 and 2 are filled with the two roles and row 0 is
        // left as it is.
        idleUntil { rows.childCount == 3 }
        listOf(1 to "林晚晴", 2 to "苏小满").forEach { (row, name) ->
            rows.getChildAt(row).performClick()
            dialogOf<HaremAddRoleToSceneDialog>().click(name)
        }
        setup.binding.btnEnterStory.performClick()
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        val room = nextStarted(setup)
        assertEquals(PlotChatActivity::class.java.name, room.component!!.className)
        // The room started after the unlock is 9001, and the setup page finishes.
        assertEquals("9001", room.getStringExtra("roomId"))
        assertTrue(setup.isFinishing)
        harem.binding.ivFuben.performClick()
        // A second tap on the dungeon goes straight to room 9001.
        assertEquals("9001", nextStarted(main).getStringExtra("roomId"))
    }

    @Test
    fun dungeonNeedsTheUserAndAnotherRoleAndItsExitPlaysAnInterstitial() {
        signInWithHarem("101")
        // Loads the system configuration into AppDataManager first, since this test launches the
        // setup page directly instead of through the main screen.
        AppDataManager.systemInfoData = runBlocking { SystemRepository().loadAllConfiguration().sys }
        val setup = launch(HaremDungeonActivity::class.java).get()
        idleUntil { setup.binding.roleRecyclerView.childCount == 3 }
        setup.binding.btnEnterStory.performClick()
        // With only one role, entering is refused with a toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == "至少选择2个角色" }
        setup.binding.ivBack.performClick()
        assertTrue(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "插屏广告") != null)
        assertFalse(setup.isFinishing)
        closeAd()
        // Back shows an interstitial first; the page finishes only once the ad is closed.
        assertTrue(setup.isFinishing)
    }

    /** Picks [names] in the harem's group photo and the template [template]; answers the preview page it opens. */
    private fun groupPhoto(vararg names: String, template: String): ImagePreviewActivity {
        val select = launch(HaremGroupPhotoSelectActivity::class.java).get()
        idleUntil { select.binding.llItems.childCount > 0 }
        // Names are tapped in the order given to mark them selected.
        names.forEach { viewWithText(select.binding.llItems, it)!!.performClick() }
        select.binding.btnNext.performClick()
        val photo = launch(GroupPhotoActivity::class.java, nextStarted(select)).get()
        idleUntil { viewWithText(photo.binding.llItems, template) != null }
        viewWithText(photo.binding.llItems, template)!!.performClick()
        return launch(ImagePreviewActivity::class.java, nextStarted(photo)).get()
    }

    @Test
    fun groupPhotoShowsGeneratingUntilTheImageArrivesAndAsksBeforeSaving() {
        signInWithHarem("101", "102", "103")
        val preview = groupPhoto("林晚晴", "沈清秋", template = "宫廷合影（最多3人）")
        assertEquals(View.VISIBLE, preview.binding.llGenerating.visibility)
        idleUntil { preview.binding.img.visibility == View.VISIBLE }
        assertEquals(View.GONE, preview.binding.llGenerating.visibility)
        // Only the picked roles, 101 and 103, are sent as aiIds; 102 stays out.
        assertEquals(listOf(101, 103), server.requests.single { it.path == "system/photoTogether/generate" }.body["aiIds"].asJsonArray.map { it.asInt })
        val album = ByteArrayOutputStream()
        // Captures whatever is written to this MediaStore URI so the saved image can be measured.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), album)
        preview.binding.img.performLongClick()
        val ask = dialogOf<TipDialog3>()
        // Nothing is written until the save is confirmed.
        assertEquals(0, album.size())
        ask.click("保存")
        idleUntil { ShadowToast.getTextOfLatestToast() == "图片已保存到相册" }
        assertTrue(album.size() > 0)
    }

    @Test
    fun aGroupPhotoThatFailsShowsItsError() {
        signInWithHarem("101", "102")
        val preview = groupPhoto("林晚晴", "苏小满", template = "御花园小像（最多1人）")
        idleUntil { preview.binding.llError.visibility == View.VISIBLE }
        // The template allows one person, so picking two yields its error text.
        assertEquals("该模板最多1人", preview.binding.tvErrorTip.text.toString())
    }

    @Test
    fun adventureTeamIsPickedInItsDialogThenTheCountdownRunsAndAFinishedStageIsClaimed() {
        signInWithHarem("101", "102")
        val b = launch(AdventureActivity::class.java).get().binding
        idleUntil { b.tvStatus.text.toString() == "组队出发吧" && b.flFeed.childCount > 0 }
        b.btnTeam.performClick()
        val team = dialogOf<AdventrueAddRoleDialog>()
        // The dialog's list is fetched by id; rows appear once the two harem roles load.
        val rows = team.requireViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { rows.childCount == 2 }
        rows.getChildAt(0).performClick()
        team.click("确定选择")
        // With one role picked, confirming asks for two.
        idleUntil { ShadowToast.getTextOfLatestToast() == "请选择2 位AI角色 组成冒险小队~" }
        rows.getChildAt(1).performClick()
        team.click("确定选择")
        assertEquals("小队：林晚晴、苏小满", b.tvTeam.text.toString())
        b.btnStart.performClick()
        // The countdown text starting with 00:00:0 means under ten seconds remain.
        idleUntil { b.tvStatus.text.toString() == "冒险中" && b.tvCountdown.text.startsWith("00:00:0") }
        idleUntil { viewWithText(b.llStages, "迷雾森林：可领取（亲密度+10）") != null }
        viewWithText(b.llStages, "迷雾森林：可领取（亲密度+10）")!!.performClick()
        idleUntil { viewWithText(b.llStages, "迷雾森林：已领取") != null }
        // Claiming the stage gives each teammate 10 intimacy in HaremState.
        assertEquals(mapOf("101" to 10, "102" to 10), me().area(HaremState::class.java) { HaremState() }.intimacy)
    }

    @Test
    fun haremPickerLeavesOutJoinedRolesAndAJoinIntoFullPalacesShowsItsRefusal() {
        signInWithHarem("101", "102", "103")
        val (_, harem) = harem()
        harem.binding.addRole.performClick()
        val picker = dialogOf<AddRoleToHaremDialog>()
        // Roles already in the harem are left out of the picker.
        assertTrue(listOf("林晚晴", "苏小满", "沈清秋").none { viewWithText(picker.window!!.decorView, it) != null })
        picker.click("顾念")
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        // With three palaces already full, joining a fourth role is refused.
        idleUntil { ShadowToast.getTextOfLatestToast() == "宫殿已满" }
    }

    @Test
    fun adventureReopenedMidRunShowsItsTeam() {
        signInWithHarem("101", "102")
        // The adventure is started through the repository before the page opens, so the page has
        // to show a run already in progress.
        runBlocking { AdventureRepository().adventureStart(listOf(101, 102), emptyList()) }
        val b = launch(AdventureActivity::class.java).get().binding
        idleUntil { b.tvStatus.text.toString() == "冒险中" && b.tvTeam.text.toString() == "小队：林晚晴、苏小满" }
    }

    @Test
    fun gameListGreetsWithTheHaremGreetingScript() {
        signInWithHarem("101")
        val (main, harem) = harem()
        // Tapping the first palace row starts the game list for that role.
        harem.binding.rvPalaces.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val list = launch(HaremGameListActivity::class.java, nextStarted(main)).get()
        idleUntil { list.binding.tvGreeting.text.toString() == "林晚晴：你终于来看我了，今晚留下来陪我好吗？" }
    }
}
