package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.DeviceIDManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.UserInfoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.VestGateManager
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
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

    /** The stand-in and the app's process-wide objects start each test afresh. */
    @Before
    fun resetState() {
        server.reset()
        VestGateManager.clear()
        DeviceIDManager.cleanListener()
        AppDataManager.systemInfoData = null
        AppDataManager.adData = null
        AppDataManager.unlockConfigList = emptyList()
        App.userInfo = UserInfoData()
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
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup()

    /** The next activity [from] started, waiting for it while the looper runs. */
    fun nextStarted(from: Activity, timeoutMs: Long = 20_000): Intent {
        var next: Intent? = null
        idleUntil(timeoutMs) { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }
}
