/*
 * Slows RecyclerView smooth scrolling, and lines the target item's top up with the list's top when
 * scrolling stops.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * 自定义 SmoothScroller，控制滚动速度
 */
class AutoScrollSmoothScroller(activity: MainChatActivity) : LinearSmoothScroller(activity) {
    override fun getVerticalSnapPreference(): Int = SNAP_TO_START

    /**
     * The result is milliseconds per pixel. At 400 dpi it gives 0.25 ms, which is four times the
     * default of 25 divided by densityDpi.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // 滚动速度，数值越大越慢
        return 100f / displayMetrics.densityDpi
    }
}
