/*
 * When an expand animation ends, sizes the container to match its parent's width and wrap its
 * content height, then turns the fold button to 180 degrees over 200 ms.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout

internal class FoldExpandAnimatorListener(
    private val root: FrameLayout,
    private val foldBtn: View
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // The existing layout params are changed in place, so the new size takes effect only
        // through the requestLayout call that follows.
        root.layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        root.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        root.requestLayout()

        // 旋转箭头
        foldBtn.animate()
            .rotation(180f)
            .setDuration(200)
            .start()
    }
}
