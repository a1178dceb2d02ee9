package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.content.Intent
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SearchActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.PlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.TwoChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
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
    private val fragment get() = search.supportFragmentManager.findFragmentByTag("SearchFragment") as SearchFragment

    @Before
    fun openSearch() {
        signIn()
        search = launch(SearchActivity::class.java, Intent().putExtra(SearchActivity.EXTRA_SOURCE, SearchActivity.SOURCE_HOME)).get()
    }

    private fun pickCategory(name: String) {
        search.binding.llCategorySelector.performClick()
        val popup = shadowOf(app).latestPopupWindow
        viewWithText(popup.contentView, name)!!.performClick()
    }

    /** Types [text] and submits it from the bar; waits for its results. */
    private fun searchFor(text: String) {
        search.binding.etSearch.setText(text)
        search.binding.btnSearchAction.performClick()
        idleUntil { fragment.binding.rvResult.adapter!!.itemCount > 0 || fragment.binding.tvEmpty.isShown }
    }

    private fun lastQuery() = server.requests.last { it.path == "content/search/query" }.body

    @Test
    fun suggestionsWhileTypingThenARoleResultOpensItsChat() {
        search.binding.etSearch.setText("学")
        idleUntil { fragment.binding.rvSuggest.texts().contains("温柔学姐") }
        assertEquals("popularity", server.requests.last { it.path == "content/search/suggest" }.body["category"].asString)
        fragment.binding.rvSuggest.clickRow("温柔学姐")
        idleUntil { fragment.binding.rvResult.texts().contains("温柔学姐") }
        assertEquals("温柔学姐", lastQuery()["keyword"].asString)
        assertEquals("取消", search.binding.btnSearchAction.text.toString())

        fragment.binding.rvResult.clickRow("温柔学姐")
        val chat = nextStarted(search)
        assertEquals(MainChatActivity::class.java.name, chat.component!!.className)
        assertEquals("11", chat.getStringExtra("aiAdConfigId"))
    }

    @Test
    fun anEmptyQueryIsNotSentAndNothingFoundShowsTheEmptyView() {
        search.binding.etSearch.setText("   ")
        search.binding.btnSearchAction.performClick()
        idleUntil(stepMs = 400) { true }
        assertFalse(server.paths().any { it.startsWith("content/search/") })

        searchFor("不存在的词")
        assertTrue(fragment.binding.tvEmpty.isShown)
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
        assertTrue(dialog.isShowing)

        roles.clickRow("温柔学姐")
        watchAd()
        idleUntil { roles.texts().contains("已选择") }
        dialog.click("进入场景")
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        val room = nextStarted(search)
        assertEquals(TwoChatActivity::class.java.name, room.component!!.className)
        assertEquals(21, (room.getSerializableExtra("SceneData") as MultiSceneData).id)
    }

    @Test
    fun aStoryResultOpensItsRoomAndTheCategoryResearches() {
        searchFor("契约")
        assertTrue(fragment.binding.tvEmpty.isShown)
        pickCategory("剧情故事")
        idleUntil { fragment.binding.rvResult.texts().contains("总裁的契约") }
        assertEquals("story", lastQuery()["category"].asString)
        fragment.binding.rvResult.clickRow("总裁的契约")
        val room = nextStarted(search)
        assertEquals(PlotChatActivity::class.java.name, room.component!!.className)
        assertEquals("3201", room.getStringExtra("roomId"))
    }
}
