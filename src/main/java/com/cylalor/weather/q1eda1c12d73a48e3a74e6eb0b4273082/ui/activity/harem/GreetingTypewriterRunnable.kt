/*
 * Reveals fullText one character per run in the greeting view, re-posting itself every 60 ms on
 * the activity's handler and calling onFinished 500 ms after the last character.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem

class GreetingTypewriterRunnable(
    private val activity: HaremGameListActivity,
    private val fullText: String,
    private val onFinished: () -> Unit
) : Runnable {
    private var typedCount = 0

    override fun run() {
        typedCount++
        activity.binding.tvGreeting.text = fullText.substring(0, typedCount.coerceAtMost(fullText.length))
        activity.binding.tvGreeting.post {
            activity.scrollGreetingToBottom()
        }
        if (typedCount >= fullText.length) {
            activity.uiHandler.postDelayed({ onFinished() }, 500L)
        } else {
            activity.uiHandler.postDelayed(this, 60L)
        }
    }
}
