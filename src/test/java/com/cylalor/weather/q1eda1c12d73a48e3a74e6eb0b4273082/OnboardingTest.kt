/*
 * Walks the onboarding screens under Robolectric against the stub server: the gender pick, the
 * front-ads page, the forced paywall guide, hobby tag selection, skipping, unlocking and creating
 * a custom role, and the character and hobby text page. Each test launches one screen, acts on its
 * binding, and then checks the next started intent, the values saved through SpUtil and the
 * requests or submissions the server recorded. Most tests call signIn first so that requests carry
 * a user; lastSubmission then reads that user's newest guide submission. The split between launch
 * and nextStarted means every test starts the next screen itself from the intent its predecessor
 * produced.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.GenderSelectActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.GuidanceActivity1
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.GuidanceActivity2
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SplashActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SplashAdsActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VestForceGuideActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreateRoleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.RoleState

class OnboardingTest : AppTest() {
    /**
     * A getter, so the current Robolectric application is fetched on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun Intent.target() = component!!.className

    /**
     * single fails the test unless exactly one user has submitted guide data; last picks that
     * user's newest submission.
     */
    private fun lastSubmission() = server.usersByDevice.values.single { it.guideSubmissions.isNotEmpty() }.guideSubmissions.last()

    /**
     * Reads the tag chips in child order, so comparisons with a list check both the labels and
     * their order.
     */
    private fun labels(activity: GuidanceActivity1) =
        (0 until activity.binding.labelView.childCount).map { (activity.binding.labelView.getChildAt(it) as TextView).text.toString() }

    @Test
    fun frontAdsPageCountsThreeWatchedAdsThenGoesToOnboarding() {
        val splash = launch(SplashActivity::class.java).get()
        val gender = launch(GenderSelectActivity::class.java, nextStarted(splash)).get()
        gender.binding.button.performClick()
        val page = launch(SplashAdsActivity::class.java, nextStarted(gender)).get()
        idleUntil { viewWithText(page.binding.root, "已观看 0/3") != null }

        viewWithText(page.binding.root, "观看广告")!!.performClick()
        // The first ad is closed without being watched: the button goes disabled for a while, then
        // enables again with the counter still at 已观看 0/3, and the 600 ms steps let the simulated
        // clock reach that point.
        val skipped = ShadowDialog.getLatestDialog()
        viewWithText(skipped.window!!.decorView, "关闭")!!.performClick()
        idleUntil(stepMs = 600) { viewWithText(page.binding.root, "观看广告")!!.isEnabled }
        assertTrue(viewWithText(page.binding.root, "已观看 0/3") != null)

        // Each of the three ads needs the button enabled again first; after the third, the page
        // moves on to GuidanceActivity1 and three reward behaviours have been reported.
        for (watched in 1..3) {
            idleUntil(stepMs = 600) { viewWithText(page.binding.root, "观看广告")!!.isEnabled }
            viewWithText(page.binding.root, "观看广告")!!.performClick()
            watchAd()
        }
        assertEquals(GuidanceActivity1::class.java.name, nextStarted(page).target())
        assertTrue(SpUtil.getBoolean(app, "FIRST_LOOK_ADS", false))
        // The saved look count is 1, not 3, after three watched ads.
        assertEquals(1, SpUtil.getInt(app, "KEY_USER_LOOK_COUNT", 0))
        assertEquals(3, server.requests.count { it.path == "system/ad/behavior" && it.body["behaviorType"].asString == "reward" })
    }

    @Test
    fun forcedPaywallGuideHoldsUntilTheGateLifts() {
        server.forceGuide = true
        val splash = launch(SplashActivity::class.java).get()
        val controller = launch(VestForceGuideActivity::class.java, nextStarted(splash))
        val guide = controller.get()
        // Back is swallowed while the guide is forced, so the activity does not finish.
        guide.onBackPressedDispatcher.onBackPressed()
        assertFalse(guide.isFinishing)

        guide.binding.enterButton.performClick()
        val vip = nextStarted(guide)
        assertEquals(VipNewActivity::class.java.name, vip.target())
        assertTrue(vip.getBooleanExtra("vest_from_force_guide", false))

        // Each pause and resume makes the guide check the gate again; with forceGuide still set,
        // at least three home-gate requests have been made and the guide stays open.
        controller.pause().resume()
        idleUntil { server.requests.count { it.path == "v5/vest/home-gate" } >= 3 }
        assertFalse(guide.isFinishing)

        server.forceGuide = false
        // Once the server lifts the gate, the next resume leaves the guide for MainActivity.
        controller.pause().resume()
        assertEquals(MainActivity::class.java.name, nextStarted(guide).target())
    }

    @Test
    fun hobbyTagsFollowTheGenderAndNextNeedsAPickedTag() {
        signIn()
        val guide = launch(GuidanceActivity1::class.java).get()
        // The first tag set loads with Next disabled until a tag is picked; tapping boy swaps in a
        // different set and disables Next again, so the earlier pick is not kept.
        idleUntil { labels(guide) == listOf("霸道总裁", "阳光学长", "腹黑少爷") }
        assertFalse(guide.binding.nextBtn.isEnabled)
        guide.binding.labelView.getChildAt(0).performClick()
        assertTrue(guide.binding.nextBtn.isEnabled)

        guide.binding.boy.performClick()
        idleUntil { labels(guide) == listOf("温柔学姐", "元气少女", "御姐") }
        assertFalse(guide.binding.nextBtn.isEnabled)
        // The third chip in the boy set maps to tag id 3, and that id appears both in the tagIds
        // extra and in the tag_id field of the behaviour name.
        guide.binding.labelView.getChildAt(2).performClick()
        guide.binding.nextBtn.performClick()

        val next = nextStarted(guide)
        assertEquals(GuidanceActivity2::class.java.name, next.target())
        assertEquals(1, next.getIntExtra("gender", -1))
        assertEquals(arrayListOf(3L), next.getSerializableExtra("tagIds"))
        idleUntil { server.requests.any { it.path == "system/behavior/add" } }
        assertEquals(
            "兴趣标签选择|event=page_event_more_tag_select|target=more|tag_id=3|category=1",
            server.requests.last { it.path == "system/behavior/add" }.body["name"].asString
        )
    }

    @Test
    fun skipOnboardingSubmitsAndOpensTheMainScreen() {
        signIn()
        val guide = launch(GuidanceActivity1::class.java).get()
        // Skipping saves GENDER 0 and GUIDANCE 1 right away and later submits a guide entry of
        // type 1.
        guide.binding.jumpBtn.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(guide).target())
        assertEquals(0, SpUtil.getInt(app, "GENDER", -1))
        assertEquals(1, SpUtil.getInt(app, "GUIDANCE", 0))
        idleUntil { server.usersByDevice.values.any { it.guideSubmissions.isNotEmpty() } }
        assertEquals(1, lastSubmission()["type"].asInt)
    }

    @Test
    fun customRoleIsUnlockedByTheConfiguredNumberOfAdsThenCreatedEndingTheOnboarding() {
        signIn()
        val guide = launch(GuidanceActivity1::class.java).get()
        // Waits until the permission result says an unlock is needed; tapping before then would
        // not request an ad.
        idleUntil { guide.viewModel.customCreatePermissionResult.value?.needUnlock == true }

        // Under this server's configuration one watched ad is not enough: after the first, no
        // unlock request has been sent, and the second ad unlocks the role and opens
        // CreateRoleActivity.
        guide.binding.hobbyImg.performClick()
        watchAd()
        idleUntil(stepMs = 200) { true }
        assertFalse(server.paths().contains("content/customRole/unlock"))

        guide.binding.hobbyImg.performClick()
        watchAd()
        val create = nextStarted(guide)
        assertEquals(CreateRoleActivity::class.java.name, create.target())
        assertTrue(create.getBooleanExtra("extra_from_guide", false))
        assertEquals(0, create.getIntExtra("extra_guide_gender", -1))
        val user = server.usersByDevice.values.single { it.customRoleUnlocked }

        val page = launch(CreateRoleActivity::class.java, create).get()
        // The form is ready once create is enabled and all three speakers are listed.
        idleUntil { page.binding.btnCreate.isEnabled && page.binding.speakerList.childCount == 3 }
        page.binding.etName.setText("阿青")
        page.binding.etIntroduction.setText("邻家少年")
        // ShadowMediaPlayer must be given media info before a voice sample can play; this gives
        // every source 60 000 ms of length and no prepare delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        viewWithText(page.binding.speakerList, "低沉男声")!!.performClick()
        page.binding.btnCreate.performClick()
        // Creating the role starts two activities in order: the chat for the new role, whose id is
        // passed as aiAdConfigId, and then MainActivity, with GUIDANCE set to 1 to end onboarding.
        val chat = nextStarted(page)
        val role = user.area(RoleState::class.java) { RoleState() }.created.single()
        assertEquals(role["id"].asString, chat.getStringExtra("aiAdConfigId"))
        assertEquals(MainActivity::class.java.name, nextStarted(page).target())
        assertEquals(listOf("阿青", "0", "sp3"), listOf("aiName", "gender", "speakerId").map { role[it].asString })
        assertEquals(1, SpUtil.getInt(app, "GUIDANCE", 0))
    }

    @Test
    fun characterAndHobbyTextAreSubmitted() {
        signIn()
        // Supplies the gender and tagIds extras that GuidanceActivity1 sends, so this page can be
        // tested on its own.
        val intent = Intent().putExtra("gender", 1).putExtra("tagIds", arrayListOf(1L, 2L))
        val guide = launch(GuidanceActivity2::class.java, intent).get()
        guide.binding.characterText.setText("开朗")
        guide.binding.hobbyText.setText("爬山")
        guide.binding.nextBtn.performClick()

        assertEquals(MainActivity::class.java.name, nextStarted(guide).target())
        assertEquals(1, SpUtil.getInt(app, "GENDER", -1))
        idleUntil { server.usersByDevice.values.any { it.guideSubmissions.isNotEmpty() } }
        val sent = lastSubmission()
        assertEquals(1, sent["gender"].asInt)
        // Tag ids go to the server as the JSON array [1,2], together with the text fields and type
        // 3.
        assertEquals("[1,2]", sent["tagIds"].toString())
        assertEquals("开朗", sent["character"].asString)
        assertEquals("爬山", sent["hobby"].asString)
        assertEquals(3, sent["type"].asInt)
    }

    @Test
    fun genderPickIsSavedThenFrontAdsFollow() {
        // Without the ad config (gone after a restart) the pick goes straight on to the main screen.
        val bare = launch(GenderSelectActivity::class.java).get()
        bare.binding.button.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(bare).target())
        signIn()
        // With initAllConfigSuccess and a signed-in user, the pick leads on to SplashAdsActivity
        // and forwards the flag; the bare launch above went straight to MainActivity.
        val pick = launch(GenderSelectActivity::class.java, Intent().putExtra("initAllConfigSuccess", true)).get()
        pick.binding.boy.performClick()
        // Choosing boy shows its label and hides the girl label, and confirming saves GENDER 1.
        assertEquals(View.VISIBLE, pick.binding.boyLabel.visibility)
        assertEquals(View.GONE, pick.binding.girlLabel.visibility)
        pick.binding.button.performClick()

        assertEquals(1, SpUtil.getInt(app, "GENDER", -1))
        val next = nextStarted(pick)
        assertEquals(SplashAdsActivity::class.java.name, next.target())
        assertTrue(next.getBooleanExtra("initAllConfigSuccess", false))
    }
}
