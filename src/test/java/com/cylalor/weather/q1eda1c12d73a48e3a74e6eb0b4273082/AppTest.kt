package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.DeviceIDManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.UserInfoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.VestGateManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SystemRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.UserRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.IntimacyRankingFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

/**
 * Shared set-up: one backend stand-in per test JVM (RetrofitConfig reads its address once), reset before
 * each test, and a loop that runs the paused main looper on simulated time while network threads work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: StubServer by lazy {
            val key = RuntimeEnvironment.getApplication().getString(R.string.api_crypto_key)
            StubServer(key).start().also { System.setProperty("api.base.url", it.baseUrl) }
        }
    }

    /** The stand-in and the app's process-wide objects start each test afresh; device ids are collected anew as at a first start. */
    @Before
    fun resetState() {
        server.reset()
        VestGateManager.clear()
        DeviceIDManager.cleanListener()
        DeviceIDManager.oaid = null
        DeviceIDManager.boxId = null
        DeviceIDManager.umid = null
        DeviceIDManager.startCollectDeviceId()
        AppDataManager.systemInfoData = null
        AppDataManager.adData = null
        AppDataManager.unlockConfigList = emptyList()
        App.userInfo = UserInfoData()
        MainActivity.aiId = null
        IntimacyRankingFragment.aiId = null
    }

    /** Signs this device in and loads config and user as the splash does, through the app's repositories. */
    fun signIn() = runBlocking {
        SpUtil.putString(RuntimeEnvironment.getApplication(), "TOKEN", UserRepository().loginByIdentity("ad-cfg-7", true).token)
        AppDataManager.adData = SystemRepository().loadAllConfiguration().advertisement
        AppDataManager.unlockConfigList = ContentRepository().unlockConfigGetAll()
        App.userInfo = UserRepository().findUserInfo()
    }

    /** The full-screen ad (reward or interstitial) once it shows. */
    private fun shownAd(): Dialog {
        var ad: Dialog? = null
        idleUntil {
            ad = ShadowDialog.getShownDialogs().lastOrNull { d ->
                d.isShowing && listOf("激励视频广告", "插屏广告").any { viewWithText(d.window!!.decorView, it) != null }
            }
            ad != null
        }
        return ad!!
    }

    /** Lets the full-screen ad play to its end. */
    fun watchAd() {
        val ad = shownAd()
        idleUntil { !ad.isShowing }
    }

    /** Closes the full-screen ad before it has played to its end. */
    fun closeAd() {
        val ad = shownAd()
        viewWithText(ad.window!!.decorView, "关闭")!!.performClick()
        idleUntil { !ad.isShowing }
    }

    /** The dialog of class [T] that is showing, waiting for it while the looper runs. */
    inline fun <reified T : Dialog> dialogOf(): T {
        var dialog: T? = null
        idleUntil { dialog = ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing }; dialog != null }
        return dialog!!
    }

    /** Clicks the visible view showing [text] in [dialog]. */
    fun Dialog.click(text: String) {
        viewWithText(window!!.decorView, text)!!.performClick()
        idleUntil { true }
    }

    private val launched = mutableListOf<ActivityController<*>>()

    /** Dialogs and screens left open close with the test, as they would when the app's process ends. */
    @After
    fun closeScreens() {
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The first visible view under [root] that shows [text]. */
    fun viewWithText(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Runs the main looper, [stepMs] of simulated time per turn, until [done] or [timeoutMs] of real time. */
    fun idleUntil(timeoutMs: Long = 30_000, stepMs: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            if (done()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(10)
        }
    }

    /** Starts an activity of the app the way the system would, with [intent]'s extras. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().also { launched += it }

    /** The next activity [from] started, waiting for it while the looper runs. */
    fun nextStarted(from: Activity, timeoutMs: Long = 20_000): Intent {
        var next: Intent? = null
        idleUntil(timeoutMs) { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }
}
