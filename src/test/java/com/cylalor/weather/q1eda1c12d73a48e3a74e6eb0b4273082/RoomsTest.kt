/*
 * Tests the multi-role chat rooms end to end. Each test signs in, then opens a RoomChatActivity
 * subclass in one of two ways: directly with extras (a SceneData scene or a roomId), or by walking
 * the square's scene list, role picker and unlock dialog. It then checks what the room shows and
 * which requests server recorded. open waits for the room's history before anything is sent, and
 * enter builds on it for the square path. chatUnlockThenVip, renewByAds and coinsShort script the
 * three ways a blocked send can go, and each is shared by a square scene room and a roomId room.
 * Expected replies come from reply, so every check names the replying role and echoes the sent
 * text.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.FeedbackManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipPayActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.GroupChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.PlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.RoomChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.ThereChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.TwoChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ArrearsNoticeDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.FeedbackDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.InsufficientAmountDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PurchaseCurrencyDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home.UnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.SelectRoleDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square.SquareFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RoomsTest : AppTest() {
    @Before
    fun setUp() {
        signIn()
    }

    /** Opens [cls] with [intent]'s extras, as the square, the home tabs and search do, and waits for the room's history. */
    private fun <T : RoomChatActivity> open(cls: Class<T>, intent: Intent): T =
        launch(cls, intent).get().also { room -> idleUntil { room.viewModel.storyChatHistoryResult.value != null } }

    /**
     * The Intent carries one MultiSceneData under "SceneData", with "场景" plus the id as its name.
     * For example, scene(21, "A2", 101 to "林晚晴") gives id 21, type "A2" and a single Chat(101,
     * "林晚晴"). The tests pair type "A2" with TwoChatActivity and "A3" with ThereChatActivity.
     */
    private fun scene(id: Int, type: String, vararg chats: Pair<Int, String>) = Intent().putExtra("SceneData",
        MultiSceneData(id, type, "场景$id", null, chats.map { MultiSceneData.Chat(it.first, it.second) }))

    /** A gender-1 user taps the square's scene [name], picks [picked] (an ad each) and enters through the scene's unlock. */
    private fun <T : RoomChatActivity> enter(cls: Class<T>, name: String, vararg picked: String): T {
        // Written before MainActivity is launched, so the value is already stored when the square
        // tab is created.
        SpUtil.putInt(RuntimeEnvironment.getApplication(), "GENDER", 1)
        val main = launch(MainActivity::class.java, Intent().putExtra("extra_go_to_square", true)).get()
        val square = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_SQUARE) as SquareFragment
        // Each pass that does not yet find name scrolls the list by 100 pixels so that lower rows
        // get bound. The loop ends only once the row's text is present.
        idleUntil { square.binding.recyclerView.texts().contains(name).also { if (!it) square.binding.recyclerView.scrollBy(0, 100) } } // swiped up to it
        square.binding.recyclerView.clickRow(name)
        val dialog = dialogOf<SelectRoleDialog>()
        val roles = dialog.findViewById<RecyclerView>(R.id.rvRoles)!!
        // Each picked role costs one tap and one watched ad, in order. Before tapping, the helper
        // waits for that role's row to appear.
        picked.forEach { role -> idleUntil { roles.texts().contains(role) }; roles.clickRow(role); watchAd() }
        // The count of selected-label rows must equal picked.size. This makes sure every pick has
        // registered before the enter button is tapped.
        idleUntil { roles.texts().count { it == "已选择" } == picked.size }
        dialog.click("进入场景")
        // The global unlock button shows a 0/1 count, and the single watched ad after this tap
        // completes it.
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        // The started intent is checked to target cls before open launches it. A wrong room class
        // therefore fails this assertion instead of failing later in open.
        return open(cls, nextStarted(main).also { assertEquals(cls.name, it.component!!.className) })
    }

    private fun roomId(id: String) = Intent().putExtra("roomId", id)

    /**
     * Searches the room's whole view tree. Messages render as speaker, full-width colon, then
     * text, so the user's own line reads like "我：在吗".
     */
    private fun RoomChatActivity.shows(text: String) = viewWithText(binding.root, text) != null

    private fun RoomChatActivity.send(text: String) {
        binding.messageInput.setText(text)
        binding.btnSend.performClick()
    }

    /**
     * For example, reply("白露", "在吗") gives "白露：我是白露，你说「在吗」，我听到啦".
     */
    private fun reply(name: String, text: String) = "$name：我是$name，你说「$text」，我听到啦"

    /**
     * Returns the body of the most recent unlock request. last throws NoSuchElementException if no
     * such request was recorded.
     */
    private fun lastUnlock() = server.requests.last { it.path == "content/aiAdUnlockDetail/add" }.body

    /** Free messages are out: the chat-unlock dialog's ad unlocks more for [ids], and closing it leads to the VIP page. */
    private fun chatUnlockThenVip(room: RoomChatActivity, ids: String, source: String, replier: String) {
        room.send("在吗")
        val unlock = dialogOf<ChatUnlockDialog>()
        // While the unlock dialog is up, the blocked message must not appear in the room.
        assertFalse(room.shows("我：在吗"))
        unlock.click("看视频解锁 / 开通会员")
        closeAd()
        // Closing the ad before it finishes must leave no unlock request with this source.
        assertTrue(server.requests.none { it.path == "content/aiAdUnlockDetail/add" && it.body["source"]?.asString == source })
        unlock.click("看视频解锁 / 开通会员")
        watchAd()
        idleUntil { ShadowToast.getTextOfLatestToast() == "已成功解锁对话次数~" }
        // ids is the picked roles' ids joined by commas in pick order. For example, 林晚晴 then 沈清秋
        // gives "101,103". Square scene rooms report source "continue_triple" and roomId rooms
        // report "continue_chat".
        assertEquals(ids to source, lastUnlock()["aiAdConfigId"].asString to lastUnlock()["source"].asString)
        room.send("在吗")
        idleUntil { room.shows(reply(replier, "在吗")) }
        // Backing out of the chat-unlock dialog raises the arrears notice, and its VIP button is
        // expected to start VipNewActivity.
        unlock.findViewById<View>(R.id.back)!!.performClick()
        dialogOf<ArrearsNoticeDialog>().click("开通会员")
        assertEquals(VipNewActivity::class.java.name, nextStarted(room).component!!.className)
    }

    /** Free messages are out: the renew dialog's sure plays an ad, which unlocks more for [ids]. */
    private fun renewByAds(room: RoomChatActivity, ids: String, source: String, replier: String) {
        room.send("还在吗")
        val renew = dialogOf<UnlockDialog>()
        renew.click("看视频解锁")
        watchAd()
        // Waiting for the renew dialog to close keeps the second send from reaching a dialog that
        // is still showing.
        idleUntil { !renew.isShowing }
        assertEquals(ids to source, lastUnlock()["aiAdConfigId"].asString to lastUnlock()["source"].asString)
        room.send("还在吗")
        idleUntil { room.shows(reply(replier, "还在吗")) }
    }

    /** Too few coins: the coin dialog offers packages whose pay page stays unpaid, and the message is not kept. */
    private fun coinsShort(room: RoomChatActivity) {
        room.send("你好")
        dialogOf<InsufficientAmountDialog>().click("购买心动币")
        val coins = dialogOf<PurchaseCurrencyDialog>()
        // The "¥6" package arrives after the dialog opens, so this waits for it before tapping.
        idleUntil { viewWithText(coins.window!!.decorView, "¥6") != null }
        coins.click("¥6")
        val pay = nextStarted(room)
        assertEquals(VipPayActivity::class.java.name, pay.component!!.className)
        // A cancelled result from the pay page must leave the coin dialog showing and the message
        // unsent.
        shadowOf(room).receiveResult(pay, Activity.RESULT_CANCELED, null)
        assertTrue(dialogOf<PurchaseCurrencyDialog>().isShowing)
        assertFalse(room.shows("我：你好"))
    }

    @Test
    fun sceneRoomShowsItsRolesAndEachRoleReplies() {
        val room = open(ThereChatActivity::class.java, scene(22, "A3", 101 to "林晚晴", 102 to "苏小满", 103 to "沈清秋"))
        assertTrue(listOf("林晚晴", "苏小满", "沈清秋").all { viewWithText(room.binding.roleList, it) != null })
        room.send("大家好")
        // This waits for the third role's reply only, then checks the other two at once. That
        // expects both of them to be on screen by then.
        idleUntil { room.shows(reply("沈清秋", "大家好")) }
        assertTrue(room.shows("我：大家好") && room.shows(reply("林晚晴", "大家好")) && room.shows(reply("苏小满", "大家好")))
    }

    @Test
    fun twoRoleRoomAnswersOnlyTheAddressedRole() {
        val room = open(TwoChatActivity::class.java, scene(21, "A2", 101 to "林晚晴", 102 to "苏小满"))
        // Tapping a name in roleList addresses that role. Only that role's reply is then expected.
        viewWithText(room.binding.roleList, "苏小满")!!.performClick()
        room.send("你好")
        idleUntil { room.shows(reply("苏小满", "你好")) }
        assertFalse(room.shows(reply("林晚晴", "你好")))
    }

    @Test
    fun groupRoomOfACreatedSceneChatsWithItsRoles() {
        val room = open(GroupChatActivity::class.java, roomId("301"))
        assertTrue(room.shows("我的场景：周末露营"))
        room.send("出发吧")
        idleUntil { room.shows(reply("白露", "出发吧")) }
        assertTrue(room.shows(reply("林晚晴", "出发吧")) && room.shows(reply("沈清秋", "出发吧")))
    }

    @Test
    fun storyRoomShowsItsHistoryAndKeepsTheNewMessages() {
        val room = open(PlotChatActivity::class.java, roomId("401"))
        assertTrue(room.shows("白露：车快开了，你还上不上？") && room.shows("夏以沫：别催他，让他想想。"))
        // The inspire button fills the input with a suggested line, and the following send posts
        // it unchanged.
        room.binding.tvInspire.performClick()
        idleUntil { room.binding.messageInput.text.toString() == "白露，你怎么看？" }
        room.binding.btnSend.performClick()
        idleUntil { room.shows(reply("夏以沫", "白露，你怎么看？")) }
        // Reopening room 401 must show the sent line and a reply from 白露, not only the 夏以沫 reply
        // awaited before.
        val again = open(PlotChatActivity::class.java, roomId("401"))
        assertTrue(again.shows("我：白露，你怎么看？") && again.shows(reply("白露", "白露，你怎么看？")))
    }

    @Test
    fun squareSceneWithNoFreeMessagesChatUnlockByAdThenVip() =
        chatUnlockThenVip(enter(ThereChatActivity::class.java, "雨天的咖啡馆", "苏小满", "白露"), "102,105", "continue_triple", "白露")

    @Test
    fun squareSceneRenewByAds() =
        renewByAds(enter(ThereChatActivity::class.java, "天台上的三个人", "林晚晴", "沈清秋"), "101,103", "continue_triple", "沈清秋")

    @Test
    fun squareSceneWithACoinCostCoinsShort() = coinsShort(enter(TwoChatActivity::class.java, "夜市小摊", "白露"))

    @Test
    fun groupRoomChatUnlockByAdThenVip() =
        chatUnlockThenVip(open(GroupChatActivity::class.java, roomId("302")), "102", "continue_chat", "夏以沫")

    @Test
    fun storyRoomRenewByAds() = renewByAds(open(PlotChatActivity::class.java, roomId("402")), "101", "continue_chat", "沈清秋")

    @Test
    fun groupRoomCoinsShort() = coinsShort(open(GroupChatActivity::class.java, roomId("303")))

    @Test
    fun sceneRoomsOpenWithAnInterstitialAndTheThreeRoleRoomPlaysOneWhenFeedbackCloses() {
        open(TwoChatActivity::class.java, scene(21, "A2", 101 to "林晚晴"))
        watchAd()
        val room = open(ThereChatActivity::class.java, scene(22, "A3", 103 to "沈清秋", 104 to "顾念"))
        watchAd()
        FeedbackManage.showFeedbackDialog(room)
        dialogOf<FeedbackDialog>().click("关闭")
        watchAd()
    }
}
