/*
 * Reveals the text one character per run on the dialog view, reposting itself on uiHandler until
 * the full text shows, then clearing the activity's typewriterRunnable.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.game

// Typewriter effect: reveals one more character of the text every 40 ms.
class DialogTextRunnable(
    private val activity: GameRpsActivity,
    private val text: String
) : Runnable {
    private var index = 0

    override fun run() {
        // Incremented first, so the first run shows one character and the last shows the whole
        // text.
        index++
        activity.binding.tvDialog.text = text.substring(0, index)
        activity.binding.tvDialog.post { activity.scrollDialogToBottom() }
        if (index < text.length) {
            activity.uiHandler.postDelayed(this, 40)
        } else {
            activity.typewriterRunnable = null
        }
    }
}
