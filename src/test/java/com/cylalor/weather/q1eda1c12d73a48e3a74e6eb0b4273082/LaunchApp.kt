package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import java.io.File

/**
 * The start (not part of the suite: the name does not end in Test). Launches the app's launcher activity
 * against the backend stand-in, follows every activity the app starts, and runs the looper until the app
 * settles on a screen that waits for the user: nothing started for [QUIET_MS] of simulated time, longer than the
 * app's own start timers (splash progress, login and gate waits). Then it prints the screen and saves
 * target/screen.png. -Dapp.returning=true starts as a user who finished onboarding (front ads off for them).
 *   mvn test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.returning=true] [-Dapp.runSeconds=120]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AppTest() {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        server
        if (System.getProperty("app.returning") == "true") {
            SpUtil.putInt(app, "GUIDANCE", 1)
            SpUtil.putInt(app, "GENDER", 1)
            server.allConfig["advertisement"].asJsonObject.addProperty("statusType", "0")
        }
        val start = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = launch(Class.forName(start.component!!.className).asSubclass(Activity::class.java), start).get()
        println("=== started " + activity.javaClass.simpleName)
        val end = System.currentTimeMillis() + (System.getProperty("app.runSeconds") ?: "120").toLong() * 1000
        var quietMs = 0L
        while (System.currentTimeMillis() < end && quietMs < QUIET_MS) {
            idleUntil { true }
            val next = shadowOf(activity).nextStartedActivity
            if (next == null) {
                quietMs += 20
                continue
            }
            quietMs = 0
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, next).setup().get()
            println("=== started " + cls.simpleName)
        }
        println("=== settled on " + activity.javaClass.name)
        val root = activity.window.decorView
        dump(root, 0)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("=== dialog " + it.javaClass.simpleName)
            dump(it.window!!.decorView, 1)
        }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screen ${root.width}x${root.height} saved to target/screen.png")
    }

    companion object {
        const val QUIET_MS = 15_000L
    }

    private fun dump(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        if (text != null) println("  ".repeat(depth) + view.javaClass.simpleName + " \"" + text + "\"")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
    }
}
