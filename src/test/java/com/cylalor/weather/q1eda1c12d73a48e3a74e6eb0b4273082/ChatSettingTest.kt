/*
 * Drives the chat settings page under Robolectric against a stub server, checking the UI together
 * with the requests the server recorded and the user's stub state. Each test signs in, opens a
 * role's chat, taps through to the settings page and then follows its dialogs or sub-pages. The
 * helpers are meant to be called in order: openChat records the role as unlocked before launching
 * the chat, openSettings captures the intent the chat started and launches it as a real activity,
 * and backTo replays the settings result into the chat. settingsIntent is shared state between
 * openSettings and backTo, so backTo delivers the result for the most recent openSettings call.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ChatBgmPlayer
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.VestChatModeManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.TaskActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.ChatBubbleSettingActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.ChatSettingActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.PersonaSettingActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.BubbleBuyDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.BubbleScopeDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeModelDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.AccountState
import stubserver.HomeState

class ChatSettingTest : AppTest() {
    /**
     * A getter rather than a stored value, so each access reads the application of the test
     * currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Finds the signed-in stub user by matching the stored TOKEN; single throws unless exactly one
     * user matches, so this only works after signIn.
     */
    private val user get() = server.usersByDevice.values.single { it.token == SpUtil.getString(app, "TOKEN") }

    @Before
    fun setUp() {
        signIn()
        VestChatModeManager.clear()
        // The media URL comes from server.baseUrl with its /api/ segment swapped for the media
        // path, and is given a 60 000 ms duration and no preparation delay so the shadow player
        // can prepare it when role 107's music starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl.replace("/api/", "/media/bgm107.mp3")), ShadowMediaPlayer.MediaInfo(60_000, 0))
    }

    /** The chat with role [id], its history shown. */
    private fun openChat(id: String): ActivityController<MainChatActivity> {
        // The unlock key is the prefix plus the role id, so role 101 gives
        // "AI_V5_CHAT_WITH_CHARACTER|101"; it has to be in the user's HomeState before launch so
        // the chat opens already unlocked.
        user.area(HomeState::class.java) { HomeState() }.unlocked += "AI_V5_CHAT_WITH_CHARACTER|$id"
        val chat = launch(MainChatActivity::class.java, Intent().putExtra("aiAdConfigId", id))
        // Two items is the count left once the history is cleared (see
        // clearedMemoryEmptiesTheChatButCancelKeepsIt), so waiting for more than two plus a
        // finished layout means the history has been loaded and drawn.
        idleUntil { chat.get().binding.recyclerView.run { adapter!!.itemCount > 2 && !isLayoutRequested } }
        return chat
    }

    private var settingsIntent = Intent()

    /** The settings page opened by the chat's settings button, its first answers in. */
    private fun openSettings(chat: MainChatActivity): ChatSettingActivity {
        chat.binding.ivChatSetting.performClick()
        // Robolectric only records the started intent; the settings page is launched explicitly
        // from it, and the intent is kept so backTo can pass it as the request intent.
        settingsIntent = nextStarted(chat)
        val settings = launch(ChatSettingActivity::class.java, settingsIntent).get()
        // A non-empty mode label marks the first settings answer; settle then gives the later
        // answers time to arrive.
        idleUntil { settings.binding.tvChatMode.text.isNotEmpty() }
        settle()
        return settings
    }

    /** Back to [chat] from the settings: their result delivered, the chat resumed and its settings fetched again. */
    private fun backTo(chat: ActivityController<MainChatActivity>, settings: Activity) {
        // Hands the settings page's result code and intent to the chat, as a return from
        // startActivityForResult would.
        shadowOf(chat.get()).receiveResult(settingsIntent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        val before = count("content/chatSettings/get")
        chat.pause().resume()
        // Waits for two more settings fetches than before the resume, e.g. 3 before means waiting
        // for 5, so both the result handling and the resume have asked again.
        idleUntil { count("content/chatSettings/get") >= before + 2 }
        settle()
    }

    /** Lets answers in flight arrive. */
    private fun settle() {
        // A fixed 400 ms wall-clock window; idleUntil keeps processing work until the window has
        // passed.
        val end = System.currentTimeMillis() + 400
        idleUntil { System.currentTimeMillis() > end }
    }

    private fun count(path: String) = server.requests.count { it.path == path }
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun chatModeSavedAfterConfirmAndKeptForTheRole() {
        // Two owned frames are added to the account, then signIn runs again after the change.
        user.area(AccountState::class.java) { AccountState(user) }.ownedFrames += 2L
        signIn()
        val settings = openSettings(openChat("101").get())
        settings.binding.llChatMode.performClick()
        dialogOf<ChangeModelDialog>().click("使用无限制")
        dialogOf<TipDialog3>().click("确定")
        idleUntil { settings.binding.tvChatMode.text == "当前模式：无限制" }
        assertEquals("模式更换成功", toast())
        // A fresh chat and settings page for the same role still shows the unlimited mode, so the
        // choice was kept for role 101.
        assertEquals("当前模式：无限制", openSettings(openChat("101").get()).binding.tvChatMode.text)
    }

    @Test
    fun lockedModesShowTheirTaskAndVipTips() {
        val settings = openSettings(openChat("101").get())
        settings.binding.llChatMode.performClick()
        dialogOf<ChangeModelDialog>().click("使用无限制")
        dialogOf<TipDialog3>().click("去完成")
        // The task button starts TaskActivity, and the mode dialog is still up for the next pick.
        assertEquals(TaskActivity::class.java.name, nextStarted(settings).component!!.className)
        dialogOf<ChangeModelDialog>().click("解锁爱意")
        dialogOf<TipDialog3>().click("开通会员")
        assertEquals(VipNewActivity::class.java.name, nextStarted(settings).component!!.className)
        // Neither locked path sends a mode save.
        assertEquals(0, count("content/chatMode/save"))
    }

    @Test
    fun clearedMemoryEmptiesTheChatButCancelKeepsIt() {
        val chat = openChat("101")
        chat.get().binding.messageInput.setText("你好")
        chat.get().binding.messageInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND)
        idleUntil { viewWithText(chat.get().binding.root, "林晚晴：你说「你好」，我记住啦～") != null }
        val settings = openSettings(chat.get())
        settings.binding.llClearMemory.performClick()
        // Closing the tip sends no clear request and leaves the result as RESULT_CANCELED.
        dialogOf<TipDialog3>().click("关闭")
        assertEquals(0, count("content/singleChat/clearMemory"))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).resultCode)
        settings.binding.llClearMemory.performClick()
        dialogOf<TipDialog3>().click("确定清除")
        // Confirming sets RESULT_OK, which the chat reads once backTo delivers it.
        idleUntil { shadowOf(settings).resultCode == Activity.RESULT_OK }
        assertEquals("记忆已清除", toast())
        backTo(chat, settings)
        // Back to the two baseline items once the chat has handled the result.
        assertEquals(2, chat.get().binding.recyclerView.adapter!!.itemCount)
        val again = openChat("101").get()
        // A freshly opened chat also lacks the reply, so the clear reached the server's history as
        // well.
        assertNull(viewWithText(again.binding.root, "林晚晴：你说「你好」，我记住啦～"))
    }

    @Test
    fun myOwnRolesMemoryClearedThroughItsUnlock() {
        val settings = openSettings(openChat("9001").get())
        // A second custom-role list request means the page has loaded the user's own roles before
        // the clear is tapped.
        idleUntil { count("content/customRole/list") > 1 }
        settle()
        settings.binding.llClearMemory.performClick()
        // The label counts ads watched out of those needed, here 0 of 1.
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        dialogOf<TipDialog3>().click("确定清除")
        idleUntil { shadowOf(settings).resultCode == Activity.RESULT_OK }
        assertTrue(shadowOf(settings).resultIntent.getBooleanExtra("extra_memory_cleared", false))
        // After the clear, no grants are left in the user's HomeState.
        assertTrue(user.area(HomeState::class.java) { HomeState() }.grants.isEmpty())
    }

    @Test
    fun musicSwitchKeptAndAppliedOnReturn() {
        val chat = openChat("107")
        // Role 107's chat turns the music flag on; its media was registered in setUp.
        idleUntil { SpUtil.getBoolean(app, "chat_setting_music", false) }
        val settings = openSettings(chat.get())
        assertTrue(settings.binding.switchMusic.isChecked)
        settings.binding.switchMusic.performClick()
        idleUntil { count("content/chatSettings/save") > 0 }
        // Switching off both saves to the server and writes false locally.
        assertFalse(SpUtil.getBoolean(app, "chat_setting_music", true))
        backTo(chat, settings)
        assertFalse(SpUtil.getBoolean(app, "chat_setting_music", true))
        // Reads ChatBgmPlayer's private player field by reflection; null means no player is held
        // after returning with music off.
        assertNull(ChatBgmPlayer::class.java.getDeclaredField("player").apply { isAccessible = true }.get(ChatBgmPlayer))
        chat.pause().resume()
        settle()
        // A further pause and resume still leaves the flag false.
        assertFalse(SpUtil.getBoolean(app, "chat_setting_music", true))
    }

    /** The bubble page opened from the chat's settings, its list shown. */
    private fun openBubbles(settings: ChatSettingActivity): ChatBubbleSettingActivity {
        settings.binding.llBubble.performClick()
        val page = launch(ChatBubbleSettingActivity::class.java, nextStarted(settings)).get()
        // A non-empty bottom price means the bubble list and selection have loaded.
        idleUntil { page.binding.tvBottomPrice.text.isNotEmpty() }
        return page
    }

    private fun ChatBubbleSettingActivity.pick(name: String) {
        // Waits until the bubble list is laid out, since viewWithText only finds rows that are
        // attached.
        idleUntil { !binding.rvBubble.isLayoutRequested }
        viewWithText(binding.rvBubble, name)!!.performClick()
    }

    @Test
    fun freeBubbleEquippedAndShownInChat() {
        val chat = openChat("101")
        val settings = openSettings(chat.get())
        val page = openBubbles(settings)
        assertEquals("免费", page.binding.tvBottomPrice.text.toString())
        page.binding.btnDress.performClick()
        // Equipping a free bubble asks for its scope; this picks only the current role.
        dialogOf<BubbleScopeDialog>().click("仅当前角色")
        idleUntil { page.binding.tvBottomPrice.text == "使用中√" }
        assertEquals("装扮成功", toast())
        backTo(chat, settings)
        idleUntil { !chat.get().binding.recyclerView.isLayoutRequested }
        val opening = viewWithText(chat.get().binding.root, "你来啦，今天想聊点什么？") as TextView
        // After returning, the opening message's background is the equipped bubble's solid
        // 0xFFF0F0F0 color.
        assertEquals(0xFFF0F0F0.toInt(), (opening.background as ColorDrawable).color)
    }

    @Test
    fun coinBubbleBoughtWithCoinsAndRefusedWhenTooFew() {
        val page = openBubbles(openSettings(openChat("101").get()))
        page.pick("星河")
        assertEquals("50心动币", page.binding.tvBottomPrice.text.toString())
        page.binding.btnDress.performClick()
        dialogOf<BubbleBuyDialog>().click("确认购买")
        idleUntil { count("v5/chatBubble/purchase") == 1 }
        settle()
        // The 50-coin purchase leaves 20 coins.
        assertEquals(20, user.coins)
        page.pick("蜜桃")
        assertEquals("10心动币", page.binding.tvBottomPrice.text.toString())
        page.binding.btnDress.performClick()
        dialogOf<BubbleBuyDialog>().click("确认购买")
        // Buying the 10-coin bubble only checks that the scope dialog opens, without choosing a
        // scope.
        dialogOf<BubbleScopeDialog>()
        idleUntil { page.binding.tvBottomPrice.text == "已拥有" }
        // 20 minus the 10-coin price leaves 10.
        assertEquals(10, user.coins)
    }

    @Test
    fun vipBubbleOpensVipPageForUnpaidUser() {
        val page = openBubbles(openSettings(openChat("101").get()))
        // The lock mark in the name is part of a VIP bubble's shown text.
        page.pick("皇冠🔒")
        dialogOf<TipDialog3>().click("开通会员")
        assertEquals(VipNewActivity::class.java.name, nextStarted(page).component!!.className)
    }

    @Test
    fun personaSavedAndShownWhenReopened() {
        val settings = openSettings(openChat("101").get())
        settings.binding.llPersona.performClick()
        val personaIntent = nextStarted(settings)
        val persona = launch(PersonaSettingActivity::class.java, personaIntent).get()
        assertEquals("新建人设", persona.binding.title.text.toString())
        persona.binding.btnSave.performClick()
        idleUntil { toast() == "请填写人设描述" }
        // An empty description is refused locally with a toast and no save request.
        assertEquals(0, count("content/personaMask/save"))
        persona.binding.etDescription.setText("温柔的学长")
        persona.binding.btnSave.performClick()
        idleUntil { persona.isFinishing }
        assertEquals("保存成功", toast())
        val before = count("content/chatSettings/get")
        // Returning RESULT_OK from the persona page makes the settings page fetch its settings
        // again.
        shadowOf(settings).receiveResult(personaIntent, Activity.RESULT_OK, null)
        idleUntil { count("content/chatSettings/get") > before }
        settle()
        settings.binding.llPersona.performClick()
        val again = launch(PersonaSettingActivity::class.java, nextStarted(settings)).get()
        // The second opening shows the edit title and the saved description.
        assertEquals("编辑人设", again.binding.title.text.toString())
        assertEquals("温柔的学长", again.binding.etDescription.text.toString())
    }
}
