/*
 * Tests the search screen reached from the home tab. Before each test the user is signed in with
 * GENDER 1, MainActivity's search entry is tapped, and the started intent is launched as the
 * SearchActivity under test. Tests then drive the search bar, the category popup and
 * SearchFragment's suggestion, result, history and empty views. The bodies of the last query and
 * suggest requests confirm the keyword and category. Result taps are followed through the role
 * picker and the unlock dialogs to the intent started next.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SearchActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.PlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.TwoChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreatePlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.AddRoleToSceneDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.SelectRoleDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SearchTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var search: SearchActivity
    /**
     * Looked up by tag on every access, so it always returns the fragment currently attached. The
     * cast throws if none is attached.
     */
    private val fragment get() = search.supportFragmentManager.findFragmentByTag("SearchFragment") as SearchFragment

    /** A signed-in user opens search from the home tab's entry. */
    @Before
    fun openSearch() {
        signIn()
        SpUtil.putInt(app, "GENDER", 1)
        val main = launch(MainActivity::class.java).get()
        viewWithText(main.binding.root, "搜索")!!.performClick()
        search = launch(SearchActivity::class.java, nextStarted(main)).get()
    }

    private fun pickCategory(name: String) {
        search.binding.llCategorySelector.performClick()
        // The category selector opens a popup window, and the name is clicked inside that popup's
        // content view.
        val popup = shadowOf(app).latestPopupWindow
        viewWithText(popup.contentView, name)!!.performClick()
    }

    /** Types [text] and submits it from the bar; waits for its results. */
    private fun searchFor(text: String) {
        search.binding.etSearch.setText(text)
        search.binding.btnSearchAction.performClick()
        idleUntil { fragment.binding.rvResult.isShown }
    }

    /**
     * Body of the most recent query request. It throws if no query was sent.
     */
    private fun lastQuery() = server.requests.last { it.path == "content/search/query" }.body

    @Test
    fun suggestionsWhileTypingThenARoleResultOpensItsChatThroughTheChatUnlock() {
        // Waits for the behavior report whose body contains source=home, which confirms the home
        // entry was logged before typing.
        idleUntil { server.requests.any { it.path == "system/behavior/add" && it.body.toString().contains("source=home") } }
        search.binding.etSearch.setText("学")
        idleUntil { fragment.binding.rvSuggest.texts().contains("林晚晴") }
        // With no category picked, suggestions are requested under "popularity".
        assertEquals("popularity", server.requests.last { it.path == "content/search/suggest" }.body["category"].asString)
        fragment.binding.rvSuggest.clickRow("林晚晴")
        idleUntil { fragment.binding.rvResult.texts().contains("林晚晴") }
        assertEquals("林晚晴", lastQuery()["keyword"].asString)
        // Once results are shown, the action button reads as cancel instead of search.
        assertEquals("取消", search.binding.btnSearchAction.text.toString())

        fragment.binding.rvResult.clickRow("林晚晴")
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        val chat = nextStarted(search)
        assertEquals(MainChatActivity::class.java.name, chat.component!!.className)
        // The chat intent carries the role's id, "101" for 林晚晴, as aiAdConfigId.
        assertEquals("101", chat.getStringExtra("aiAdConfigId"))
    }

    @Test
    fun anEmptyQueryIsNotSentAndNothingFoundShowsTheEmptyView() {
        search.binding.etSearch.setText("   ")
        search.binding.btnSearchAction.performClick()
        // A single 400 ms idle step that always passes. It gives a stray request time to be sent
        // before the check that none was.
        idleUntil(stepMs = 400) { true }
        assertFalse(server.paths().any { it.startsWith("content/search/") })

        searchFor("不存在的词")
        assertTrue(fragment.binding.tvEmpty.isShown)
        // Cancelling returns the button to its search text, and the submitted keyword then appears
        // in history.
        search.binding.btnSearchAction.performClick()
        assertEquals("搜索", search.binding.btnSearchAction.text.toString())
        idleUntil { fragment.binding.rvHistory.texts().contains("不存在的词") }
    }

    @Test
    fun aSceneResultPicksARoleByAdThenEntersItsRoom() {
        pickCategory("多人场景")
        searchFor("自习室")
        assertEquals("multi_scene", lastQuery()["category"].asString)
        fragment.binding.rvResult.clickRow("学姐的自习室")
        val dialog = dialogOf<SelectRoleDialog>()
        val roles = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvRoles)!!
        idleUntil { roles.texts().contains("看广告解锁") }
        dialog.click("进入场景")
        // Entering before any role is chosen must leave the picker open.
        assertTrue(dialog.isShowing)

        roles.clickRow("林晚晴")
        watchAd()
        idleUntil { roles.texts().contains("已选择") }
        dialog.click("进入场景")
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        val room = nextStarted(search)
        assertEquals(TwoChatActivity::class.java.name, room.component!!.className)
        val scene = room.getSerializableExtra("SceneData") as MultiSceneData
        // The scene extra must be scene 21 with only the picked role 101 in it.
        assertEquals(21 to listOf(101), scene.id to scene.chats!!.map { it.aiId })
    }

    @Test
    fun aStoryResultIsEnteredThenOpensTheUsersRoomAndTheCategoryResearches() {
        searchFor("秘密")
        // Under the default category this keyword finds nothing.
        assertTrue(fragment.binding.tvEmpty.isShown)
        pickCategory("剧情故事")
        // Picking the story category reruns the current keyword without a new submit.
        idleUntil { fragment.binding.rvResult.texts().contains("学姐的秘密") }
        assertEquals("story", lastQuery()["category"].asString)
        fragment.binding.rvResult.clickRow("学姐的秘密")
        val create = launch(CreatePlotChatActivity::class.java, nextStarted(search)).get()
        idleUntil { create.binding.roleRecyclerView.childCount >= 2 }
        // Row 0 is cast as the user and row 1 as 林晚晴.
        listOf(0 to "用户${App.userInfo.id}（我）", 1 to "林晚晴").forEach { (row, name) ->
            create.binding.roleRecyclerView.getChildAt(row).performClick()
            dialogOf<AddRoleToSceneDialog>().click(name)
        }
        create.binding.intoPlot.performClick()
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        assertEquals("9131", nextStarted(create).getStringExtra("roomId"))

        // After the room is created, the same result opens PlotChatActivity on room "9131"
        // directly, not the creation page.
        search.binding.btnSearchAction.performClick()
        searchFor("秘密")
        fragment.binding.rvResult.clickRow("学姐的秘密")
        val room = nextStarted(search)
        assertEquals(PlotChatActivity::class.java.name, room.component!!.className)
        assertEquals("9131", room.getStringExtra("roomId"))
    }
}
