/*
 * When a collapse animation ends, turns the fold button back to 0 degrees over 200 ms. This undoes
 * the 180-degree turn made by the expand listener.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class FoldCollapseAnimatorListener(
    private val foldBtn: View
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // 旋转箭头
        foldBtn.animate()
            .rotation(0f)
            .setDuration(200)
            .start()
    }
}
