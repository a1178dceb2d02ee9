/*
 * Robolectric tests drive the app's start flow against AppTest's server, checking both what the
 * app stores and which requests the server recorded. They cover login with the splash ad,
 * replacing a refused token, binding a clipboard invite code once, chained timed interstitials,
 * device-id headers and the umid listener. SpUtil preferences, the server's config and
 * DeviceIDManager's fields are shared state, so each test sets what it needs before launching an
 * activity.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.DeviceIDManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SplashActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CopyOnWriteArrayList

class StartTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A user who went through onboarding before, with front ads switched off in the config. */
    private fun returningUserWithoutFrontAds() {
        SpUtil.putInt(app, "GUIDANCE", 1)
        // Edits the server's config JSON in place, so only requests answered after this call see
        // statusType 0, which is why callers run it before launching.
        server.allConfig["advertisement"].asJsonObject.addProperty("statusType", "0")
    }

    /**
     * Map.getValue throws if the server holds no user for this oaid, and the !! throws if the oaid
     * was never set.
     */
    private fun tokenOfThisDevice() = server.usersByDevice.getValue(DeviceIDManager.oaid!!).token

    @Test
    fun loginSavesTokenThenSplashAdThenMainScreen() {
        returningUserWithoutFrontAds()
        val splash = launch(SplashActivity::class.java).get()
        idleUntil { splash.binding.openAds.childCount > 0 }
        assertNotNull(viewWithText(splash.binding.openAds, "开屏广告"))
        assertEquals(tokenOfThisDevice(), SpUtil.getString(app, "TOKEN"))

        // When the started intent names MainActivity, the ad view must already be gone and the
        // splash must be finishing.
        assertEquals(MainActivity::class.java.name, nextStarted(splash).component!!.className)
        assertEquals(0, splash.binding.openAds.childCount)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun refusedTokenIsClearedAndLoginRunsAgain() {
        returningUserWithoutFrontAds()
        SpUtil.putString(app, "TOKEN", "tk_refused")
        launch(SplashActivity::class.java)
        idleUntil { SpUtil.getString(app, "TOKEN").let { it != null && it != "tk_refused" } }
        assertEquals(tokenOfThisDevice(), SpUtil.getString(app, "TOKEN"))
        val paths = server.paths()
        // indexOf finds the first request of each path, so the first validity check must come
        // before the first identity login.
        assertTrue(paths.indexOf("user/login/valid") < paths.indexOf("user/login/identity"))
    }

    @Test
    fun clipboardInviteCodeIsBoundOnce() {
        returningUserWithoutFrontAds()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The spaces around the code check that it is trimmed before it is saved and bound.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", " AB12CD34 "))
        val first = launch(SplashActivity::class.java).get()
        nextStarted(first)
        assertEquals("AB12CD34", SpUtil.getString(app, "clipboard_invite_code"))
        assertEquals("AB12CD34", server.usersByDevice.getValue(DeviceIDManager.oaid!!).boundInviteCode)

        // A second launch with the same clipboard must not bind again, so the bind path is counted
        // once across both launches.
        val second = launch(SplashActivity::class.java).get()
        nextStarted(second)
        assertEquals(1, server.paths().count { it == "user/invite/bind" })
    }

    @Test
    fun timedInterstitialShowsTheNextOneAfterAClose() {
        val page = launch(VipNewActivity::class.java).get()
        AdShowManager.showIntersAd(
            page,
            IntersAdStateDelegate(App.adsViewModel, AdTrigger.AI_TIME_INTERS.value, startTimer = true),
            App.isVIP()
        )
        val first = ShadowDialog.getLatestDialog()
        idleUntil { !first.isShowing }
        // Steps in 1000 ms until the latest dialog is a different Dialog object (identity, !==),
        // not merely an equal one.
        idleUntil(stepMs = 1000) { ShadowDialog.getLatestDialog() !== first }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Five reports: request, show and close for the first ad, then request and show for the
        // second, which is still open.
        idleUntil { server.requests.count { it.path == "system/ad/behavior" } == 5 }
        val behaviors = server.requests.filter { it.path == "system/ad/behavior" }.map { it.body["behaviorType"].asString }
        // The reports travel on their own threads, so they may arrive in any order.
        assertEquals(listOf("request", "show", "close", "request", "show").sorted(), behaviors.sorted())
    }

    @Test
    fun deviceIdentitiesReachTheBackendAsHeaders() {
        returningUserWithoutFrontAds()
        launch(SplashActivity::class.java)
        idleUntil { server.requests.any { !it.headers["umid"].isNullOrEmpty() } }
        // Requests travel on their own threads: one sent before the umid arrived may be received last.
        val headers = server.requests.last { !it.headers["umid"].isNullOrEmpty() }.headers
        assertEquals(DeviceIDManager.oaid, headers["oaid"])
        assertEquals(DeviceIDManager.boxId, headers["boxid"])
        assertEquals(DeviceIDManager.umid, headers["umid"])
        assertTrue(DeviceIDManager.boxId!!.startsWith("BX"))
        // Also shows that the umid header is not just the oaid sent a second time.
        assertNotEquals(DeviceIDManager.oaid, DeviceIDManager.umid)
    }

    @Test
    fun umidListenerHearsTheUmidAndNoLaterTimeout() {
        // DeviceIDManager keeps the umid across tests in this process, so it is cleared before the
        // listener is registered.
        DeviceIDManager.umid = null
        val heard = CopyOnWriteArrayList<String>()
        DeviceIDManager.getUmidAsync(object : DeviceIDManager.UmidListener {
            override fun onSuccess(umid: String) { heard.add("success") }
            override fun onError(errorMsg: String?) { heard.add("error") }
        })
        DeviceIDManager.initUMConfigure()
        // Sleeps in real time, not on Robolectric's clock, so an error callback arriving later
        // would still reach the list before the exact-match check.
        Thread.sleep(3500)
        assertEquals(listOf("success"), heard)
    }
}
