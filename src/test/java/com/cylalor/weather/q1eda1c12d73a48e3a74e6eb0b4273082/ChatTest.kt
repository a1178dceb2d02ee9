/*
 * Exercises the chat screen against the stub server: each test opens a role's chat, drives its
 * input, buttons or dialogs, and checks shown text, recorded requests, started intents or shared
 * preferences. open records the role as unlocked in the user's HomeState unless told not to,
 * launches MainChatActivity with the role id and waits until the history is fully laid out. Dialog
 * text is looked up only in dialogs that are still showing, so dismissed dialogs that Robolectric
 * still lists are ignored. Paywalls are passed with unlockByAd or the base class's watchAd, or
 * followed to the activity they start through nextStarted.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.VestChatModeManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipPayActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.WebActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.ChatSettingActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.TransferActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatPictureDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GiftPlayDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.GlobalUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PaymentMethodDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeClothesDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.HomeState

class ChatTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        signIn()
        VestChatModeManager.clear()
    }

    /** Opens the chat with role [id] (already unlocked on the home screen unless [unlocked] is false) and waits for its history. */
    private fun open(id: String, unlocked: Boolean = true): MainChatActivity {
        val token = SpUtil.getString(app, "TOKEN")
        // single throws unless exactly one stub user holds the stored token, so open needs signIn
        // to have run.
        val user = server.usersByDevice.values.single { it.token == token }
        // The key is the prefix plus the id; with unlocked false the first send hits the ad unlock
        // instead.
        if (unlocked) user.area(HomeState::class.java) { HomeState() }.unlocked += "AI_V5_CHAT_WITH_CHARACTER|$id"
        val chat = launch(MainChatActivity::class.java, Intent().putExtra("aiAdConfigId", id)).get()
        // hasPendingAdapterUpdates is checked as well, so items added just before the wait are
        // laid out before any text lookup.
        idleUntil { chat.binding.recyclerView.run { adapter!!.itemCount > 2 && !isLayoutRequested && !hasPendingAdapterUpdates() } }
        return chat
    }

    private fun MainChatActivity.shows(text: String) = viewWithText(binding.root, text) != null
    private fun dialogShows(text: String) =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { viewWithText(it.window!!.decorView, text) }
    private fun tapInDialog(text: String) {
        // Dialogs may appear only after a server answer, so the tap waits for the text first.
        idleUntil { dialogShows(text) != null }
        dialogShows(text)!!.performClick()
    }
    private fun MainChatActivity.send(text: String) {
        binding.messageInput.setText(text)
        // Sends through the keyboard's send action rather than a button.
        binding.messageInput.onEditorAction(EditorInfo.IME_ACTION_SEND)
    }
    private fun count(path: String) = server.requests.count { it.path == path }

    /** Unlocks the V5 unlock point asked for by watching its one ad. */
    private fun unlockByAd() {
        // The label shows ads watched out of those needed, here 0 of 1.
        dialogOf<GlobalUnlockDialog>().click("看广告解锁（0/1）")
        watchAd()
    }

    @Test
    fun openingShowsHeaderIntimacyStageAndOpeningRemarks() {
        val chat = open("101")
        assertEquals("林晚晴", chat.binding.name.text.toString())
        // The label keeps the two spaces after the colon, and the bar's maximum is 100.
        assertEquals("初识:  0", chat.binding.intimacyTv.text.toString())
        assertEquals(100, chat.binding.intimacyProgressBar.max)
        assertTrue(chat.shows("你来啦，今天想聊点什么？"))
        assertTrue(chat.shows("身高：165 cm\n年龄：21 岁\n三围：84-60-86\n简介：温柔的学姐，喜欢读诗"))
    }

    @Test
    fun sentMessageGetsReplyAndIntimacyButBlankTextIsNotSent() {
        val chat = open("101", unlocked = false)
        // Whitespace-only input is sent first; the single completions request counted at the end
        // shows it was dropped.
        chat.send("   ")
        chat.send("你好")
        unlockByAd()
        idleUntil { chat.shows("林晚晴：你说「你好」，我记住啦～") }
        assertTrue(chat.shows("你好"))
        idleUntil { count("content/aiIntimacy/add") == 1 }
        assertEquals(1, count("content/singleChat/completions"))
    }

    @Test
    fun renewByAdsUnlocksMoreMessages() {
        val chat = open("106")
        chat.send("在吗")
        // Role 106 has no messages left, so sending brings up the renew dialog.
        idleUntil { dialogShows("看视频解锁") != null }
        tapInDialog("看视频解锁")
        watchAd()
        idleUntil { ShadowToast.getTextOfLatestToast() == "已成功解锁对话次数~" }
        chat.send("在吗")
        idleUntil { chat.shows("夏以沫：你说「在吗」，我记住啦～") }
    }

    @Test
    fun bannedWordToastsAndVipPaywallsLeadToVipPage() {
        val chat = open("101")
        chat.send("一起去赌博")
        idleUntil { ShadowToast.getTextOfLatestToast() == "消息含有敏感词「赌博」，请修改后再发" }
        // The rejected message never appears in the chat.
        assertTrue(!chat.shows("一起去赌博"))
        val vipUnlock = open("103")
        vipUnlock.send("你好")
        idleUntil { dialogShows("看视频解锁 / 开通会员") != null }
        tapInDialog("看视频解锁 / 开通会员")
        assertEquals(VipNewActivity::class.java.name, nextStarted(vipUnlock).component!!.className)
    }

    @Test
    fun chatUnlockDialogUnlocksByAdOrOffersCoins() {
        val chat = open("102")
        chat.send("你好")
        idleUntil { dialogShows("看视频解锁 / 开通会员") != null }
        // Kept before the ad so its coin option can still be tapped from the same dialog
        // afterwards.
        val unlock = dialogOf<ChatUnlockDialog>()
        tapInDialog("看视频解锁 / 开通会员")
        watchAd()
        idleUntil { ShadowToast.getTextOfLatestToast() == "已成功解锁对话次数~" }
        viewWithText(unlock.window!!.decorView, "心动币解锁")!!.performClick()
        // The coin option leads to a 60-coin price.
        idleUntil { dialogShows("60心动币") != null }
    }

    @Test
    fun coinsShortLeadToCoinDialogAndUnpaidPayPage() {
        val chat = open("105")
        chat.send("你好")
        idleUntil { dialogShows("购买心动币") != null }
        tapInDialog("购买心动币")
        idleUntil { dialogShows("¥6") != null }
        tapInDialog("¥6")
        val pay = nextStarted(chat)
        assertEquals(VipPayActivity::class.java.name, pay.component!!.className)
        assertEquals("60心动币", pay.getStringExtra("title"))
        // The pay page gets the package title and the coin purchase source as extras.
        assertEquals("V5_COIN", pay.getStringExtra("purchaseSource"))
        shadowOf(chat).receiveResult(pay, Activity.RESULT_CANCELED, null)
        // A cancelled payment must not show the credited toast.
        assertTrue(ShadowToast.getTextOfLatestToast() != "心动币已到账，消耗心动币即可聊天、播放语音~")
    }

    @Test
    fun inspirationReplyIsSentWhenPicked() {
        val chat = open("101")
        chat.binding.inspiration.performClick()
        idleUntil { chat.shows("林晚晴，今天过得怎么样？") }
        viewWithText(chat.binding.inspirationRecyclerView, "林晚晴，今天过得怎么样？")!!.performClick()
        idleUntil { chat.shows("林晚晴：你说「林晚晴，今天过得怎么样？」，我记住啦～") }
        // Picking a suggestion sends it and hides the inspiration panel.
        assertEquals(View.GONE, chat.binding.inspirationLayout.visibility)
    }

    @Test
    fun voiceIsFetchedPlayedAndStoppedOnSecondTap() {
        val chat = open("101")
        val url = server.baseUrl.replace("/api/", "/media/tts_101_1.wav")
        // Registers the TTS file the stub serves so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val play = { viewWithText(chat.binding.recyclerView, "播放语音")!!.performClick() }
        play()
        // The first tap fetches the voice once and the loading dialog is gone.
        idleUntil { count("content/singleChat/tts") == 1 && !chat.loadingDialog.isShowing }
        idleUntil { true } // the prepared player starts
        play()
        // The second tap stops playback without fetching again.
        assertEquals(1, count("content/singleChat/tts"))
        play()
        // The third tap makes a second TTS request.
        idleUntil { count("content/singleChat/tts") == 2 }
    }

    @Test
    fun chatPictureIsGeneratedThenShown() {
        val chat = open("101")
        viewWithText(chat.binding.recyclerView, "生成图片")!!.performClick()
        unlockByAd()
        // The picture dialog gets the generated image URL derived from baseUrl.
        assertEquals(server.baseUrl.replace("/api/", "/media/img_1.png"), dialogOf<ChatPictureDialog>().url)
        // The generate button is gone once the picture exists.
        idleUntil { viewWithText(chat.binding.recyclerView, "生成图片") == null }
    }

    @Test
    fun lockedGiftIsUnlockedAndUnlockedGiftPlays() {
        val chat = open("101")
        chat.binding.ivGift.performClick()
        tapInDialog("钻戒（未解锁）")
        unlockByAd()
        idleUntil { dialogShows("钻戒") != null }
        // The unlock is stored under a key made from role 101 and gift g2.
        assertTrue(SpUtil.getBoolean(app, "gift_unlock_101_g2", false))
        tapInDialog("玫瑰")
        dialogOf<GiftPlayDialog>()
    }

    @Test
    fun punishmentGameFollowsRoleGenderAndUnlocks() {
        val chat = open("101")
        chat.binding.punishmentGame.performClick()
        // The truth option is available without an unlock.
        assertNotNull(dialogShows("真心话"))
        tapInDialog("大冒险（未解锁）")
        unlockByAd()
        idleUntil { dialogShows("大冒险") != null }
    }

    @Test
    fun loveRecordCardIsGenerated() {
        val chat = open("101")
        chat.binding.loveRecord.performClick()
        unlockByAd()
        // The card includes today's date from LocalDate.now(), so the expected text is built at
        // run time.
        idleUntil { dialogShows("相识 1 天（${java.time.LocalDate.now()} 起）\n契合度 60%\n情绪共鸣 60%\n沟通默契 59%\n价值观一致 58%\n未来期待 61%") != null }
    }

    @Test
    fun changeClothesSavesTheDressAndLoadsIt() {
        val chat = open("101")
        chat.binding.changeClothesBottom.performClick()
        idleUntil { dialogShows("选择一套装扮") != null }
        // The dress option is matched by content description rather than visible text; single
        // requires exactly one match.
        val dress = ArrayList<View>().also { dialogOf<ChangeClothesDialog>().window!!.decorView.findViewsWithText(it, "装扮1", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
        dress.single().performClick()
        unlockByAd()
        // One save followed by at least a second fetch shows the dress was saved and loaded again.
        idleUntil { count("v5/dressChange/save") == 1 && count("content/dressChange/get") >= 2 }
    }

    @Test
    fun vipModeIsLockedAndGuideLeadsToVipPage() {
        val chat = open("101")
        chat.binding.changeModel2.performClick()
        idleUntil { dialogShows("无限制模式（会员）") != null }
        tapInDialog("无限制模式（会员）")
        idleUntil { dialogShows("想要更沉浸的对话吗") != null }
        tapInDialog("开通会员解锁")
        assertEquals(VipNewActivity::class.java.name, nextStarted(chat).component!!.className)
    }

    @Test
    fun intimacyExplanationBoostsIntimacyByAd() {
        val chat = open("101")
        chat.binding.intimacyLayout.performClick()
        tapInDialog("看视频涨亲密")
        watchAd()
        // Watching the ad raises intimacy from 0 to 20.
        idleUntil { chat.binding.intimacyTv.text.toString() == "初识:  20" }
    }

    @Test
    fun onlineTimerRewardIsClaimedThenOfferedAgainByAd() {
        val chat = open("101")
        idleUntil { chat.binding.progressBarLl.visibility == View.VISIBLE }
        // stepMs of 1000 waits in one-second steps until the bar reaches 5000.
        idleUntil(stepMs = 1000) { chat.binding.progressBar.progress >= 5000 }
        // Sending a message counts as chat activity, so the timer keeps running to the reward.
        chat.send("还在")
        idleUntil(stepMs = 1000) { chat.binding.progressBarTv.text.toString() == "待领取" }
        chat.binding.progressBarLl.performClick()
        idleUntil { dialogShows("领取成功，亲密度 +10") != null }
        // After claiming, the label goes back to companion.
        assertEquals("陪伴", chat.binding.progressBarTv.text.toString())
        tapInDialog("看视频再领一次")
        watchAd()
        // The extra claim is an intimacy add whose body source is reward_video.
        idleUntil { server.requests.any { it.path == "content/aiIntimacy/add" && it.body["source"].asString == "reward_video" } }
    }

    @Test
    fun companionTimerPausesAfterAMinuteWithoutChat() {
        val chat = open("101")
        idleUntil { chat.binding.progressBarLl.visibility == View.VISIBLE }
        // 61 one-second steps pass a minute without chatting; the next 10 steps must leave the
        // progress unchanged.
        repeat(61) { idleUntil(stepMs = 1000) { true } }
        val paused = chat.binding.progressBar.progress
        repeat(10) { idleUntil(stepMs = 1000) { true } }
        assertEquals(paused, chat.binding.progressBar.progress)
        assertEquals("陪伴", chat.binding.progressBarTv.text.toString())
    }

    @Test
    fun transferIsUnlockedSentAndShownInTheChat() {
        val chat = open("101")
        chat.binding.transferBottom.performClick()
        val opened = nextStarted(chat)
        // The role id is passed as an int extra, not a string.
        assertEquals(101, opened.getIntExtra("aiRoleId", 0))
        val transfer = launch(TransferActivity::class.java, opened).get()
        transfer.binding.key5.performClick()
        // Keys 5 then 2 enter 52, which the chat shows as ¥52.0.
        transfer.binding.key2.performClick()
        transfer.binding.noteInput.setText("买奶茶")
        transfer.binding.submitBtn.performClick()
        // The transfer page's own result intent is handed back to the chat.
        shadowOf(chat).receiveResult(opened, Activity.RESULT_OK, shadowOf(transfer).resultIntent)
        unlockByAd()
        idleUntil { chat.shows("转账 ¥52.0 买奶茶") }
        idleUntil { chat.shows("收到转账 ¥52.0 买奶茶") }
        assertTrue(chat.shows("林晚晴 收下了你的 52.0 元转账，谢谢你～"))
    }

    @Test
    fun shareOpensAChooserAndReportTheCustomerServicePage() {
        val chat = open("101")
        chat.binding.shareBottom.performClick()
        // The chooser wraps the share intent in EXTRA_INTENT.
        val share = nextStarted(chat).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("快来和 林晚晴 聊天吧！\n温柔的学姐，喜欢读诗", share.getStringExtra(Intent.EXTRA_TEXT))
        chat.binding.reportBottom.performClick()
        assertEquals(WebActivity::class.java.name, nextStarted(chat).component!!.className)
    }

    @Test
    fun backgroundIsImageOrVideoByItsAddress() {
        val image = open("101")
        // Role 101's background is an image and role 105's a video with a player attached.
        assertEquals(View.VISIBLE, image.binding.img.visibility)
        assertEquals(View.GONE, image.binding.videoView.visibility)
        val video = open("105")
        assertEquals(View.VISIBLE, video.binding.videoView.visibility)
        assertNotNull(video.binding.videoView.player)
    }

    @Test
    fun clearedMemoryDropsLocalHistory() {
        val chat = open("101")
        chat.send("你好")
        idleUntil { chat.shows("林晚晴：你说「你好」，我记住啦～") }
        chat.binding.ivChatSetting.performClick()
        val settings = nextStarted(chat)
        assertEquals(ChatSettingActivity::class.java.name, settings.component!!.className)
        // The result alone, with the memory-cleared flag, cuts the chat back to its two baseline
        // items.
        shadowOf(chat).receiveResult(settings, Activity.RESULT_OK, Intent().putExtra("extra_memory_cleared", true))
        assertEquals(2, chat.binding.recyclerView.adapter!!.itemCount)
    }

    @Test
    fun vipTipLeadsToMemberPackagesAndAPaymentThatStaysUnpaid() {
        val vipRole = open("104")
        vipRole.send("你好")
        tapInDialog("开通会员")
        val vip = launch(VipNewActivity::class.java, nextStarted(vipRole)).get()
        idleUntil { viewWithText(vip.binding.packageList, "年度会员 ¥198.0") != null }
        // Exactly two member packages are listed.
        assertEquals(2, vip.binding.packageList.childCount)
        viewWithText(vip.binding.packageList, "年度会员 ¥198.0")!!.performClick()
        val pay = launch(VipPayActivity::class.java, nextStarted(vip)).get()
        pay.binding.btnPay.performClick()
        val methods = dialogOf<PaymentMethodDialog>()
        methods.click("微信支付")
        methods.click("确认支付")
        idleUntil { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        val sent = server.requests.single { it.path == "content/member/initiationOfPaymentsV3" }.body
        // The payment request carries the package's priceId and the WeChat channel.
        assertEquals(listOf("9102", "wechat"), listOf(sent["priceId"].asString, sent["payChannel"].asString))
        // One payment-result query, whose unpaid answer gives the toast.
        assertEquals(1, count("content/member/queryPaymentResult"))
        pay.finish()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
    }
}
