/*
 * Tests the main screen's square and home tabs. startMain signs in, sets GENDER to 1 and launches
 * MainActivity with one boolean extra naming the tab to show. It also keeps the controller so
 * newIntent can later switch tabs on the same activity. Tests tap rows in the tab lists, pass
 * through the role picker and the ad-unlock dialogs, and check the next started intent, its extras
 * and the recorded request bodies. chatIn closes most flows: it launches the room and asserts its
 * exact role list and one reply per role to a greeting. The creation flows for a custom role, a
 * scene and a story room also check refusal toasts and the room id reused afterwards.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SearchActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.TaskActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.GroupChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.PlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.RoomChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.ThereChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.TwoChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem.HaremGameListActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.RoleCenterActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreatePlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreateRoleActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreateSceneActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.AddRoleToSceneDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.SelectRoleDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.home.HomeSquareTabFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square.SquareFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class SquareTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A signed-in user who picked gender 1 opens the main screen with [extra] set. */
    private fun startMain(extra: String? = null): MainActivity {
        signIn()
        SpUtil.putInt(app, "GENDER", 1)
        val intent = Intent(app, MainActivity::class.java).also { if (extra != null) it.putExtra(extra, true) }
        controller = launch(MainActivity::class.java, intent)
        return controller.get()
    }

    /**
     * Only startMain assigns this, so newIntent must not be called before startMain has run.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** The shown tab fragment of [tag], once its list has rows. */
    private fun MainActivity.squareTab(tag: String): HomeSquareTabFragment {
        val tab = supportFragmentManager.findFragmentByTag(tag) as HomeSquareTabFragment
        // Waits until the tab is visible and its list has bound at least one row.
        idleUntil { tab.isVisible && tab.binding.recyclerView.childCount > 0 }
        return tab
    }

    private fun rows(list: RecyclerView, text: String) = list.texts().contains(text)

    /**
     * Counts the behavior reports named as custom-role unlock failures. The tests expect a closed
     * ad to add one and watched ads to add none.
     */
    private fun failedUnlocks() = server.requests.count { it.path == "system/behavior/add" && it.body["name"].asString == "自创角色解锁失败" }

    private fun toast(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun unlockByAd() {
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
    }

    /**
     * Reads every child's text in order. Each child must be a TextView, or the cast throws.
     */
    private fun LinearLayout.texts() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    /** Opens the room [intent] names: exactly [names] are in it, and each of them replies to a message. */
    private fun <T : RoomChatActivity> chatIn(cls: Class<T>, intent: Intent, vararg names: String): T {
        val room = launch(cls, intent).get()
        idleUntil { room.viewModel.storyChatHistoryResult.value != null }
        // Compared as an ordered list, so the room must hold exactly the given roles in this
        // order.
        assertEquals(names.toList(), room.binding.roleList.texts())
        room.binding.messageInput.setText("你好")
        room.binding.btnSend.performClick()
        idleUntil { room.binding.messageList.childCount > 1 }
        // The user's line comes first, followed by one reply per name in order. For example, a
        // single "林晚晴" expects ["我：你好", "林晚晴：我是林晚晴，你说「你好」，我听到啦"].
        assertEquals(listOf("我：你好") + names.map { "$it：我是$it，你说「你好」，我听到啦" }, room.binding.messageList.texts())
        return room
    }

    @Test
    fun squareTabAndHomeSquareTabsOpenByTheirExtras() {
        val main = startMain("extra_go_to_square")
        val square = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_SQUARE) as SquareFragment
        idleUntil { square.isVisible && rows(square.binding.recyclerView, "学姐的自习室") }
        // Showing the square tab hides the home tab bar.
        assertEquals(View.GONE, main.binding.homeTabBar.visibility)

        // A new intent on the same activity switches to the multi-scene tab without relaunching.
        controller.newIntent(Intent().putExtra("extra_go_to_home_multi_scene", true))
        val scenes = main.squareTab(MainActivity.TAB_HOME_MULTI_SCENE)
        assertTrue(rows(scenes.binding.recyclerView, "三人社团活动"))
        // Page 2 is past the seeded scenes: the list keeps page 1.
        scenes.binding.refreshLayout.autoLoadMore()
        idleUntil { scenes.viewModel.multiSceneListResult.value?.records?.isEmpty() == true }
        // The empty second page leaves the six rows of page 1 in place.
        assertEquals(6, scenes.binding.recyclerView.adapter!!.itemCount)
        controller.newIntent(Intent().putExtra("extra_go_to_home_popularity", true))
        main.squareTab(MainActivity.TAB_HOME_POPULARITY)
        assertTrue(square.isHidden && main.binding.homeTabBar.isShown)
    }

    @Test
    fun popularityTagFilterThenACardChatsItsFriendButtonOpensTab3AndItsHaremButtonChecksJoin() {
        val main = startMain("extra_go_to_home_popularity")
        val tab = main.squareTab(MainActivity.TAB_HOME_POPULARITY)
        idleUntil { rows(tab.binding.rightLabelRecyclerView, "身份") }
        tab.binding.rightLabelRecyclerView.clickRow("身份")
        idleUntil { rows(tab.binding.recyclerView, "顾北辰") && tab.binding.recyclerView.adapter!!.itemCount == 2 }
        // Tapping the tag reports parent id 2, and the popularity list is refetched with tag ids
        // [21,22]. The list then holds two rows.
        assertEquals("2", server.requests.last { it.path == "content/plaza/tagReportClick" }.body["parentId"].asString)
        assertEquals("[21,22]", server.requests.last { it.path == "content/plaza/popularity" }.body["tagIds"].toString())

        tab.binding.recyclerView.clickRow("林晚晴")
        unlockByAd()
        assertEquals("101", nextStarted(main).also { assertEquals(MainChatActivity::class.java.name, it.component!!.className) }
            .getStringExtra("aiAdConfigId"))
        viewWithText(tab.binding.recyclerView, "朋友圈")!!.performClick()
        val center = nextStarted(main)
        assertEquals(RoleCenterActivity::class.java.name, center.component!!.className)
        // getIntExtra defaults to 0 here, so 3 shows the friend button set the tab position
        // explicitly.
        assertEquals(3, center.getIntExtra("extra_tab_position", 0))
        viewWithText(tab.binding.recyclerView, "加入后宫")!!.performClick()
        unlockByAd()
        // Joining asks the join check for role 101 before HaremGameListActivity starts.
        assertEquals("101", server.requests.last { it.path == "content/harem/checkJoin" }.body["aiId"].asString)
        assertEquals(HaremGameListActivity::class.java.name, nextStarted(main).component!!.className)
    }

    @Test
    fun multiSceneTabPicksARoleThenOpensTheSceneOwnRoomWithIt() {
        val main = startMain("extra_go_to_home_multi_scene")
        main.squareTab(MainActivity.TAB_HOME_MULTI_SCENE).binding.recyclerView.clickRow("加班的深夜")
        val roles = dialogOf<SelectRoleDialog>().findViewById<RecyclerView>(R.id.rvRoles)!!
        idleUntil { rows(roles, "林晚晴") }
        roles.clickRow("林晚晴")
        watchAd()
        idleUntil { rows(roles, "已选择") }
        dialogOf<SelectRoleDialog>().click("进入场景")
        unlockByAd()
        val room = chatIn(TwoChatActivity::class.java, nextStarted(main), "林晚晴")
        // The room's title is the scene name tapped in the tab.
        assertEquals("加班的深夜", room.binding.tvTitle.text.toString())
    }

    @Test
    fun aSceneOnTheSquareTabIsEnteredWithTheTwoRolesPickedByWatchedAdsAndChatsWithThem() {
        val main = startMain("extra_go_to_square")
        val square = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_SQUARE) as SquareFragment
        idleUntil { rows(square.binding.recyclerView, "三人社团活动") }
        square.binding.recyclerView.clickRow("三人社团活动")
        val dialog = dialogOf<SelectRoleDialog>()
        val roles = dialog.findViewById<RecyclerView>(R.id.rvRoles)!!
        idleUntil { rows(roles, "顾念") }
        roles.clickRow("沈清秋")
        closeAd()
        // Closing the ad early leaves 沈清秋 unselected. The same role is then picked again with a
        // watched ad.
        assertFalse(rows(roles, "已选择"))
        listOf("沈清秋", "顾念").forEach { roles.clickRow(it); watchAd() }
        idleUntil { roles.texts().count { it == "已选择" } == 2 }
        dialog.click("进入场景")
        unlockByAd()
        chatIn(ThereChatActivity::class.java, nextStarted(main), "沈清秋", "顾念")
    }

    @Test
    fun storyTabOpensCreatePlotChatAndTheMarqueeAndABannerJumpThroughAnnouncements() {
        val main = startMain("extra_go_to_home_popularity")
        val popularity = main.squareTab(MainActivity.TAB_HOME_POPULARITY)
        idleUntil { popularity.binding.bannerView.isShown }
        // The click goes to the banner text's parent view, and that click is expected to start
        // TaskActivity.
        viewWithText(popularity.binding.bannerView, "做心动任务领心动币")!!.let { it.parent as View }.performClick()
        assertEquals(TaskActivity::class.java.name, nextStarted(main).component!!.className)

        viewWithText(main.binding.homeTabBar, "剧情")!!.performClick()
        val story = main.squareTab(MainActivity.TAB_HOME_STORY)
        idleUntil { story.binding.tvMarquee.text.isNotEmpty() }
        story.binding.tvMarquee.performClick()
        assertEquals(SearchActivity::class.java.name, nextStarted(main).component!!.className)
        story.binding.recyclerView.clickRow("学姐的秘密")
        val create = nextStarted(main)
        assertEquals(CreatePlotChatActivity::class.java.name, create.component!!.className)
        // Tapping the story row opens the creation page with storyId "31".
        assertEquals("31", create.getStringExtra("storyId"))
    }

    @Test
    fun customRoleUnlocksAfterEnoughWatchedAds() {
        val main = startMain("extra_go_to_square")
        val square = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_SQUARE) as SquareFragment
        // Waits for the permission check, so the first tap acts on a loaded permission state.
        idleUntil { server.paths().contains("content/customRole/createPermission") }
        square.binding.createRole.performClick()
        closeAd()
        // A closed ad records exactly one failed unlock.
        idleUntil { failedUnlocks() == 1 }
        repeat(2) {
            square.binding.createRole.performClick()
            watchAd()
        }
        assertEquals(CreateRoleActivity::class.java.name, nextStarted(main).component!!.className)
        assertTrue(server.usersByDevice.values.any { it.customRoleUnlocked })
        // Two watched ads unlock the role on the server, and they add no failure report beyond the
        // first.
        assertEquals(1, failedUnlocks())
    }

    @Test
    fun createSceneRefusesWithoutDescriptionOrTwoRolesThenCreatesThroughTheUnlockAndItsRoomChats() {
        val home = startMain("extra_go_to_home_multi_scene")
        val create = home.squareTab(MainActivity.TAB_HOME_MULTI_SCENE).binding.createCustomScene
        idleUntil { create.isShown }
        create.performClick()
        val page = launch(CreateSceneActivity::class.java, nextStarted(home)).get()
        idleUntil { rows(page.binding.roleRecyclerView, "苏小满") }
        page.binding.button.performClick()
        // The description is checked first, so a missing description is refused before any role
        // check.
        toast("请输入场景描述")
        page.binding.sceneDesc.setText("周末一起去露营")
        page.binding.roleRecyclerView.clickRow("林晚晴")
        page.binding.button.performClick()
        // One role is still refused; at least two are needed.
        toast("请选择角色")

        page.binding.roleRecyclerView.clickRow("苏小满")
        page.binding.button.performClick()
        unlockByAd()
        val room = nextStarted(page)
        assertEquals(GroupChatActivity::class.java.name, room.component!!.className)
        assertEquals("8001", room.getStringExtra("roomId"))
        // The created id is also kept in SquareFragment.roomId.
        assertEquals(8001, SquareFragment.roomId)
        // Role ids are sent in pick order: 林晚晴 then 苏小满 gives [101,102].
        assertEquals("[101,102]", server.requests.last { it.path == "v5/multiScene/create" }.body["characterIds"].toString())
        chatIn(GroupChatActivity::class.java, room, "林晚晴", "苏小满")

        val main = launch(MainActivity::class.java, Intent().putExtra("extra_go_to_home_multi_scene", true)).get()
        val tab = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_HOME_MULTI_SCENE) as HomeSquareTabFragment
        // A fresh MainActivity's multi-scene tab shows the created scene with its roles, and
        // starting it reopens room "8001".
        idleUntil { rows(tab.binding.sceneRoleRecyclerView, "苏小满") && tab.binding.showCustomScene.isShown }
        tab.binding.sceneStartChat.performClick()
        assertEquals("8001", nextStarted(main).getStringExtra("roomId"))
    }

    @Test
    fun aStoryFromTheStoryTabNeedsTwoRolesWithTheUserThenItsRoomLoadsAndItsRolesReply() {
        val main = startMain()
        viewWithText(main.binding.homeTabBar, "剧情")!!.performClick()
        main.squareTab(MainActivity.TAB_HOME_STORY).binding.recyclerView.clickRow("学姐的秘密")
        val page = launch(CreatePlotChatActivity::class.java, nextStarted(main)).get()
        val list = page.binding.roleRecyclerView
        idleUntil { list.childCount >= 2 }
        // Taps a role row, then picks name in the dialog that opens for that row.
        fun cast(row: Int, name: String) {
            list.getChildAt(row).performClick()
            dialogOf<AddRoleToSceneDialog>().click(name)
        }
        cast(1, "林晚晴")
        page.binding.intoPlot.performClick()
        // A single role is refused.
        toast("至少选择2个角色")

        // Casting the user into row 0 makes two roles, which is enough.
        cast(0, "用户${App.userInfo.id}（我）")
        page.binding.intoPlot.performClick()
        unlockByAd()
        val room = nextStarted(page)
        assertEquals("9131", room.getStringExtra("roomId"))
        // The story room shows only 林晚晴 as a role, and its title is the story name.
        assertEquals("学姐的秘密", chatIn(PlotChatActivity::class.java, room, "林晚晴").binding.tvTitle.text.toString())
    }
}
