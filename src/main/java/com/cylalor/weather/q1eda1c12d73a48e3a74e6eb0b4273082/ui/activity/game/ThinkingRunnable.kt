package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.game

// Cycles the "thinking" dots from 1 to 3 every 420 ms.
class ThinkingRunnable(
    private val activity: GameRpsActivity
) : Runnable {
    private var dotCount = 0

    override fun run() {
        // Wraps 3 back to 1, giving 1, 2, 3, 1; a start of 0 shows 1 first.
        dotCount = if (dotCount >= 3) 1 else dotCount + 1
        activity.binding.tvDialog.text = activity.thinkingText(dotCount)
        // Reposts forever until removed from uiHandler.
        activity.uiHandler.postDelayed(this, 420)
    }
}
