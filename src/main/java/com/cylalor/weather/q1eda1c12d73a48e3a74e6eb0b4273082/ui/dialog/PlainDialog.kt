/*
 * Builds the shared look of the simple dialogs: a white vertical panel inside a ScrollView.
 * Subclasses add text lines and tappable text buttons in order, usually ending with a close button
 * and the native ad slot. show() and dismiss() call the onShown and onClosed hooks after the
 * platform call. Subclasses use these hooks to hand out the ad slot and report closing.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R

/**
 * 弹窗的共同外形：白底竖排面板，文字、按钮依次加入，底部留原生广告位 nativeAdView；
 * 点击交给 setTipListener 设下的监听 L，onShown / onClosed 在每次显示 / 关闭时回调（子类转给各自的监听）
 */
open class PlainDialog<L : Any>(context: Context) : android.app.Dialog(context, R.style.FullScreenDialog) {
    protected var listener: L? = null
    /**
     * Declared before the init block, so it already exists when setContentView wraps it. Subclass
     * init blocks run later and fill it.
     */
    protected val panel = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(48, 48, 48, 48)
        setBackgroundColor(Color.WHITE)
    }
    /**
     * Public so callers can fill it. It appears on screen only once a subclass adds it to the
     * panel.
     */
    val nativeAdView = FrameLayout(context)
    protected open fun onShown() {}
    protected open fun onClosed() {}

    fun setTipListener(listener: L) {
        this.listener = listener
    }

    init {
        setContentView(ScrollView(context).apply { addView(panel) })
    }

    protected fun text(content: CharSequence): TextView = TextView(context).apply {
        text = content
        setPadding(0, 16, 0, 16)
        panel.addView(this)
    }

    /**
     * Returns the view so a caller can change its label later.
     */
    protected fun button(label: CharSequence, onClick: () -> Unit): TextView = text(label).apply {
        setTextColor(Color.parseColor("#FF4F8B"))
        setOnClickListener { onClick() }
    }

    /** 关闭按钮与广告位，放在面板末尾 */
    protected fun closeAndAdSlot() {
        button("关闭") { dismiss() }
        panel.addView(nativeAdView)
    }

    override fun show() {
        super.show()
        onShown()
    }

    /**
     * onClosed runs on every dismiss() call, including calls from the dialog's own buttons.
     */
    override fun dismiss() {
        super.dismiss()
        onClosed()
    }
}
