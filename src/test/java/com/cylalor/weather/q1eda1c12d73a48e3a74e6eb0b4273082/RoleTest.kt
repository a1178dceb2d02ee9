/*
 * These Robolectric tests cover role-centred screens: role center tabs, album unlocks, the
 * intimacy tip, moments invitation and publishing, role deletion, the exclusive identity, sleep
 * coaxing with its coin shop, and role creation. roleCenter launches a role center directly.
 * chatFromHome and openCenter reach one through the home grid and a chat, as a user would.
 * startMain stores the launched MainActivity in the lateinit field main, which mineTab and the
 * creation and deletion tests read, so it must run before them. Checks read the signed-in user's
 * RoleState or HomeState, and use paths() on the server's request log to tell whether an endpoint
 * was called.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.EditText
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.ChangeNameActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.FriendActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.ImageActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.PostUpdateActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.RoleCenterActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.SleepActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipPayActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreateRoleActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.FeedbackDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.InsufficientAmountDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PurchaseCurrencyDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LookAdsTipDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.harem.SleepDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.IntimacyExplanationDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.home.AllFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role.AlbumFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role.CreateFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role.FriendFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role.InfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.HomeState
import stubserver.RoleState
import java.io.File

class RoleTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The tab index travels as extra_tab_position. The wait on the title makes sure the role data
     * has loaded before the caller touches tabs.
     */
    private fun roleCenter(aiId: String, tab: Int = 0): RoleCenterActivity {
        signIn()
        val intent = Intent().putExtra("aiAdConfigId", aiId).putExtra("extra_tab_position", tab)
        return launch(RoleCenterActivity::class.java, intent).get().also { rc -> idleUntil { rc.binding.tvTitle.text.isNotEmpty() } }
    }

    /**
     * filterIsInstance needs the reified T. single() fails if that fragment is absent or was added
     * more than once.
     */
    private inline fun <reified T> RoleCenterActivity.tab(): T = supportFragmentManager.fragments.filterIsInstance<T>().single()

    private fun roleState() = me().area(RoleState::class.java) { RoleState() }

    /**
     * The user is matched by the token the app saved, as in RankTest; single() fails unless
     * exactly one server user holds it.
     */
    private fun me() = server.usersByDevice.values.single { it.token == SpUtil.getString(app, "TOKEN") }

    /**
     * It returns every recorded request to path in the order received. An empty list means the
     * endpoint was never called.
     */
    private fun paths(path: String) = server.requests.filter { it.path == path }

    /** The main screen of a signed-in user who picked gender 1, and its controller. */
    private fun startMain() = signIn().let {
        // Gender is saved before the launch so that the main screen starts with gender 1's roles.
        SpUtil.putInt(app, "GENDER", 1)
        // The controller is returned so that callers can pause and resume MainActivity to make it
        // reload. The activity itself goes into main.
        launch(MainActivity::class.java).also { main = it.get() }
    }

    /**
     * Reading this before startMain has run throws UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    /** The chat with the home grid's first role (林晚晴), opened after its unlock ad, its top menu shown. */
    private fun chatFromHome(): MainChatActivity {
        startMain()
        val grid = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_HOME) as AllFragment
        idleUntil { grid.binding.recyclerView.childCount > 0 }
        // The first laid-out cell is the home grid's first role, the one unlocked by the ad below.
        grid.binding.recyclerView.getChildAt(0).performClick()
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        // Robolectric records started intents instead of launching them, so the chat is launched
        // here from the intent that MainActivity started.
        return launch(MainChatActivity::class.java, nextStarted(main)).get().also { chat ->
            idleUntil { chat.binding.name.text.isNotEmpty() }
            chat.binding.menu.performClick()
        }
    }

    /** The role center that tapping [entry] of [chat] opens. */
    private fun openCenter(chat: MainChatActivity, entry: View): RoleCenterActivity {
        // The same chat can be reused for several calls, because each call takes the next intent
        // that chat started.
        entry.performClick()
        return launch(RoleCenterActivity::class.java, nextStarted(chat)).get().also { rc -> idleUntil { rc.binding.tvTitle.text.isNotEmpty() } }
    }

    @Test
    fun roleCenterFromTheChatsAlbumMomentsAndHeaderLandsOnTheTabEachNames() {
        val chat = chatFromHome()
        val album = openCenter(chat, chat.binding.album)
        assertTrue(album.tab<AlbumFragment>().isVisible)
        // Child 2 of the tab bar is the album tab's entry, selected along with AlbumFragment.
        assertTrue(album.binding.tabBar.getChildAt(2).isSelected)
        val moments = openCenter(chat, chat.binding.wechatMoments)
        assertTrue(moments.tab<FriendFragment>().isVisible)
        assertEquals("邀请TA入驻我的朋友圈", moments.tab<FriendFragment>().binding.btnInvite.text)
        val info = openCenter(chat, chat.binding.headImgCard).tab<InfoFragment>()
        idleUntil { info.binding.tvInfo.text.isNotEmpty() }
        assertTrue(info.isVisible)
        // The profile joins height, age and measurements on three lines.
        assertEquals("身高：165 cm\n年龄：21 岁\n三围：84-60-86", info.binding.roleProfile.text)
        assertEquals("温柔的学姐，喜欢读诗", info.binding.tvInfo.text)
    }

    @Test
    fun aLockedAlbumPhotoIsUnlockedThroughTheV5UnlockThenOpensInFull() {
        val chat = chatFromHome()
        val album = openCenter(chat, chat.binding.album).tab<AlbumFragment>()
        val list = album.binding.recyclerView
        idleUntil { list.childCount == 2 }
        // A locked photo shows the "（未解锁）" suffix, and the suffix disappears once unlocked.
        viewWithText(list, "照片1011（未解锁）")!!.performClick()
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        idleUntil { viewWithText(list, "照片1011") != null }
        assertEquals(setOf("1011"), roleState().albumUnlocked)
        viewWithText(list, "照片1011")!!.performClick()
        val image = launch(ImageActivity::class.java, nextStarted(album.requireActivity())).get()
        // The full image URL is built by swapping "/api/" in the server's base URL for the media
        // path, so images come from the same host.
        assertEquals(server.baseUrl.replace("/api/", "/media/dress101a.png"), image.intent.getStringExtra("url"))
        // The test waits until the ImageView, the first child of the content view, has a drawable,
        // meaning the image actually loaded.
        idleUntil { (image.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ImageView).drawable != null }
    }

    @Test
    fun theIntimacyTipRaisesIntimacyOnlyForAWatchedAd() {
        val rc = roleCenter("102")
        rc.binding.intimacyTip.performClick()
        dialogOf<IntimacyExplanationDialog>().click("看视频涨亲密")
        closeAd()
        // A closed ad sends no boostByAd request, and the dialog stays open for a second try.
        assertTrue(paths("content/intimacy/boostByAd").isEmpty())
        dialogOf<IntimacyExplanationDialog>().click("看视频涨亲密")
        watchAd()
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("亲密度提升至") == true }
        // single() also asserts that exactly one boost was sent, for the role the center shows.
        assertEquals("102", paths("content/intimacy/boostByAd").single().body["aiAdConfigId"].asString)
    }

    @Test
    fun feedbackFromTheMoreDialogIsSubmittedAndClosingItPlaysAnInterstitial() {
        val rc = roleCenter("101")
        rc.binding.more.performClick()
        // A star projection is used because the dialog's type argument does not matter for finding
        // and clicking it.
        dialogOf<PlainDialog<*>>().click("意见反馈")
        val wish = dialogOf<FeedbackDialog>()
        wish.findViewById<EditText>(R.id.etPeople)!!.setText("古风剑客")
        wish.click("提交")
        idleUntil { ShadowToast.getTextOfLatestToast() == "反馈成功" }
        // The submit request carries the one filled field, people.
        assertEquals("古风剑客", paths("user/feedback/submit").single().body["people"].asString)
        rc.binding.more.performClick()
        dialogOf<PlainDialog<*>>().click("关闭")
        assertTrue(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "插屏广告") != null)
    }

    @Test
    fun theMomentsInvitationIsUnlockedByAWatchedAdAndAnEarlyCloseUnlocksNothing() {
        // Tab 3 opens the role center on its moments tab.
        val rc = roleCenter("101", tab = 3)
        val friend = rc.tab<FriendFragment>()
        friend.binding.btnInvite.performClick()
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        closeAd()
        // A closed ad sends no unlock request and leaves the button label unchanged.
        assertTrue(paths("content/moments/unlock").isEmpty())
        assertEquals("邀请TA入驻我的朋友圈", friend.binding.btnInvite.text)
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        idleUntil { friend.binding.btnInvite.text == "前往我的朋友圈" }
        assertEquals(setOf("101"), roleState().momentsInvited)
        friend.binding.btnInvite.performClick()
        // Once invited, the same button opens FriendActivity instead of asking for an unlock.
        assertEquals(FriendActivity::class.java.name, nextStarted(rc).component!!.className)
    }

    @Test
    fun aMomentWithAnImageIsPublishedThroughTheV5UnlockAndReturnedToMyMoments() {
        signIn()
        val friends = launch(FriendActivity::class.java).get()
        viewWithText(friends.window.decorView, "发布动态")!!.performClick()
        val open = shadowOf(friends).nextStartedActivityForResult
        assertEquals(PostUpdateActivity::class.java.name, open.intent.component!!.className)
        val post = launch(PostUpdateActivity::class.java).get()
        viewWithText(post.binding.rvImages, "添加图片")!!.performClick()
        val pick = shadowOf(post).nextStartedActivityForResult
        // A four-byte file in the cache dir serves as the picked image. Its bytes are compared
        // with what the server stored.
        val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // The file Uri is returned as the image picker's result.
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idleUntil { viewWithText(post.binding.rvImages, "已上传，点击删除") != null }
        post.binding.etContent.setText("今天的晚霞")
        post.binding.tvPublish.performClick()
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        idleUntil { post.isFinishing }
        val url = paths("content/moments/publish").single().body["imageUrl"].asString
        // The server keeps the upload under the part of the URL after "/media/", and that must
        // match the four bytes written.
        assertEquals(listOf<Byte>(1, 2, 3, 4), server.media[url.substringAfter("/media/")]!!.toList())
        val result = shadowOf(post).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(post).resultCode)
        assertEquals("今天的晚霞", result.getStringExtra("content"))
        assertEquals(url, result.getStringExtra("imageUrls"))
        // isFirstMoment is true because this user had no moments before.
        assertTrue(result.getBooleanExtra("isFirstMoment", false))
        // The publisher's result is passed to FriendActivity as if it returned, and FriendActivity
        // then lists the moment with its first-moment marker.
        shadowOf(friends).receiveResult(open.intent, Activity.RESULT_OK, result)
        idleUntil { viewWithText(friends.window.decorView, "今天的晚霞（第一条动态）\n$url") != null }
    }

    /** The 我的 tab of the main screen, its list of my roles shown. */
    private fun mineTab(): CreateFragment {
        viewWithText(main.binding.tabBar, "我的")!!.performClick()
        val mine = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_MINE) as CreateFragment
        // The wait ends only when every adapter item has a laid-out child and there is at least
        // one. Later checks can then count children and search their text.
        idleUntil { mine.binding.recyclerView.childCount == mine.binding.recyclerView.adapter!!.itemCount && mine.binding.recyclerView.childCount > 0 }
        return mine
    }

    @Test
    fun deletingMyRoleFromItsChatHeaderClosesTheChatAndDropsItFromTheMineTab() {
        val controller = startMain()
        val list = mineTab().binding.recyclerView
        assertEquals(2, list.childCount)
        viewWithText(list, "我的小狐仙")!!.performClick()
        val chat = launch(MainChatActivity::class.java, nextStarted(main)).get()
        idleUntil { chat.binding.name.text == "我的小狐仙" }
        chat.binding.headImgCard.performClick()
        val open = shadowOf(chat).nextStartedActivityForResult
        val rc = launch(RoleCenterActivity::class.java, open.intent).get()
        rc.binding.more.performClick()
        dialogOf<PlainDialog<*>>().click("删除角色")
        dialogOf<TipDialog3>().click("确定删除")
        idleUntil { rc.isFinishing }
        shadowOf(chat).receiveResult(open.intent, shadowOf(rc).resultCode, shadowOf(rc).resultIntent)
        assertTrue(chat.isFinishing)
        // Pause and resume make the 我的 tab reload, leaving only 我的骑士.
        controller.pause().resume()
        idleUntil { list.adapter!!.itemCount == 1 && list.childCount == 1 }
        assertTrue(viewWithText(list, "我的骑士") != null)
    }

    @Test
    fun deletingABuiltInRoleOrOneAlreadyGoneIsRefusedAndKeepsTheRoleCenterOpen() {
        signIn()
        // 9001 is marked deleted in the server state first, so deleting it takes the
        // role-not-found path.
        roleState().deletedRoles += "9001"
        for ((id, refusal) in listOf("101" to "只能删除自己创建的角色", "9001" to "角色不存在")) {
            val rc = launch(RoleCenterActivity::class.java, Intent().putExtra("aiAdConfigId", id)).get()
            rc.binding.more.performClick()
            dialogOf<PlainDialog<*>>().click("删除角色")
            dialogOf<TipDialog3>().click("确定删除")
            idleUntil { ShadowToast.getTextOfLatestToast() == refusal }
            // After a refusal the role center stays open rather than finishing.
            assertTrue(!rc.isFinishing)
        }
        // Neither refusal leaves a deleted role id to consume.
        assertEquals(null, RoleCenterActivity.consumeDeletedRoleId())
    }

    @Test
    fun theExclusiveIdentityRefusesABlankNameUnlocksItsFieldsByAdsAndSaves() {
        signIn()
        val intent = Intent().putExtra("aiAdConfigId", "101").putExtra("aiAdConfigName", "林晚晴").putExtra("aiAdConfigImg", "")
        val page = launch(ChangeNameActivity::class.java, intent).get()
        // The relation field's lock needs three videos.
        idleUntil { page.binding.tvRoleRelationLock.text == "视频解锁（0/3）" }
        page.binding.button.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "请输入专属名称" }
        // A blank name is refused on the device, and no save request is sent.
        assertTrue(paths("content/identity/save").isEmpty())
        page.binding.bgPersonaLock.performClick()
        closeAd()
        // A closed ad leaves the persona field locked.
        assertEquals(View.VISIBLE, page.binding.bgPersonaLock.visibility)
        page.binding.bgPersonaLock.performClick()
        watchAd()
        idleUntil { page.binding.bgPersonaLock.visibility == View.GONE }
        repeat(3) { page.binding.roleRelationLock.performClick(); watchAd() }
        idleUntil { page.binding.roleRelationLock.visibility == View.GONE }
        // Three ads lead to a single unlockRoleRelation request, sent once the count is reached,
        // not once per ad.
        assertEquals(1, paths("content/identity/unlockRoleRelation").size)
        page.binding.exclusiveName.setText("晴晴")
        page.binding.bgPersona.setText("青梅竹马")
        page.binding.roleRelation.setText("恋人")
        page.binding.button.performClick()
        idleUntil { page.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val saved = roleState().identities["101"]!!
        assertEquals(listOf("晴晴", "青梅竹马", "恋人"), listOf("exclusiveName", "bgPersona", "roleRelation").map { saved[it].asString })
    }

    private fun sleepPage(): SleepActivity {
        signIn()
        // Two harem roles are added before launch, so the page lists two entries.
        me().area(HomeState::class.java) { HomeState() }.harem += listOf("101", "102")
        // Every MediaPlayer source reports a 60-second length and no preparation delay, so
        // playback can start in the test.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        return launch(SleepActivity::class.java).get().also { page -> idleUntil { page.binding.recyclerView.childCount == 2 } }
    }

    @Test
    fun sleepCoaxingIsUnlockedByAnAdThenItsVoicePlaysAndStops() {
        val page = sleepPage()
        SpUtil.putInt(app, "GENDER", 1)
        val main = launch(MainActivity::class.java).get()
        viewWithText(main.binding.tabBar, "后宫")!!.performClick()
        viewWithText(main.window.decorView, "哄睡")!!.performClick()
        // Opening "哄睡" from the main screen starts SleepActivity. The test keeps using the page
        // launched earlier.
        assertEquals(SleepActivity::class.java.name, nextStarted(main).component!!.className)
        viewWithText(page.binding.recyclerView, "林晚晴")!!.performClick()
        dialogOf<LookAdsTipDialog>().click("看广告（0/1）")
        closeAd()
        assertTrue(paths("ai/harem/sleepUnlock").isEmpty())
        dialogOf<LookAdsTipDialog>().click("看广告（0/1）")
        watchAd()
        val coax = dialogOf<SleepDialog>()
        assertTrue(viewWithText(coax.window!!.decorView, "林晚晴：晚安，闭上眼睛，我给你讲第1个睡前故事。") != null)
        coax.click("朗读")
        idleUntil { paths("content/singleChat/tts").size == 1 && !page.loadingDialog.isShowing }
        // The first reading sends one tts request and takes coins down to 15.
        assertEquals(15, me().coins)
        coax.click("朗读")
        coax.click("朗读")
        // The next two taps send exactly one more tts request and take 5 more coins, from 15 to
        // 10.
        idleUntil { paths("content/singleChat/tts").size == 2 && !page.loadingDialog.isShowing }
        assertEquals(10, me().coins)
    }

    @Test
    fun aVipUnlocksSleepCoaxingWithoutAdsAndShortCoinsOpenTheUnpaidCoinShop() {
        val page = sleepPage()
        // Only the local user info is marked VIP, and that alone lets the ad button skip the ad.
        App.userInfo = App.userInfo.copy(vip = true)
        me().coins = 0
        viewWithText(page.binding.recyclerView, "林晚晴")!!.performClick()
        dialogOf<LookAdsTipDialog>().click("看广告（0/1）")
        dialogOf<SleepDialog>().click("朗读")
        // With zero coins, reading aloud opens the insufficient-coins dialog instead of sending a
        // tts request.
        dialogOf<InsufficientAmountDialog>().click("购买心动币")
        val shop = dialogOf<PurchaseCurrencyDialog>()
        idleUntil { viewWithText(shop.window!!.decorView, "¥6") != null }
        viewWithText(shop.window!!.decorView, "¥6")!!.performClick()
        val pay = nextStarted(page)
        assertEquals(VipPayActivity::class.java.name, pay.component!!.className)
        // The pay screen gets price id 1, price 6, the 60-coin title and the purchase source.
        assertEquals(listOf("1", "6", "60心动币", "V5_COIN"), listOf("priceId", "price", "title", "purchaseSource").map { pay.getStringExtra(it) })
        // Coins stay 0 because the payment screen was only started, never completed.
        assertEquals(0, me().coins)
    }

    @Test
    fun aRoleCreatedFromTheMineTabRefusesAnEmptyNamePlaysItsVoiceThenIsListedAndChats() {
        val controller = startMain()
        val mine = mineTab()
        mine.binding.createBtn.performClick()
        val page = launch(CreateRoleActivity::class.java, nextStarted(main)).get()
        // The test waits until the create button is enabled and both speakers are listed, so the
        // speaker data has loaded.
        idleUntil { page.binding.btnCreate.isEnabled && page.binding.speakerList.childCount == 2 }
        page.binding.btnCreate.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "请输入角色名称" }
        page.binding.etName.setText("雪见")
        page.binding.etIntroduction.setText("冷静的雪女")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        viewWithText(page.binding.speakerList, "温柔女声")!!.performClick()
        // mediaPlayer is exposed by the page, and tapping a speaker plays its sample.
        idleUntil { page.mediaPlayer?.isPlaying == true }
        page.binding.btnCreate.performClick()
        val chat = launch(MainChatActivity::class.java, nextStarted(page)).get()
        idleUntil { chat.binding.name.text == "雪见" }
        chat.binding.messageInput.setText("你好")
        // The IME send action sends the typed message, as the send key would.
        chat.binding.messageInput.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // The first message to the new role needs an unlock ad before the reply arrives.
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
        idleUntil { viewWithText(chat.binding.recyclerView, "雪见：你说「你好」，我记住啦～") != null }
        controller.pause().resume()
        idleUntil { viewWithText(mine.binding.recyclerView, "雪见") != null }
        // The created role stored speakerId sp1, the speaker tapped above.
        assertEquals("sp1", roleState().created.single()["speakerId"].asString)
    }
}
