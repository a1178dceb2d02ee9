/*
 * A full-screen dialog whose background image is chosen by type and whose two buttons, back arrow
 * and ad container report to a caller-supplied TipListener. onCreate inflates the layout, looks up
 * the views and then runs init. The click handlers read the listener when a click happens, but
 * showNativeAdView is called only once inside init. The listener must therefore be set before the
 * dialog is first shown for it to receive the ad container.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R

class ChatUnlockDialog(context: Context, var type: Int) : Dialog(context, R.style.FullScreenDialog)  {

    var tipListener: TipListener? = null
    private var button1: TextView? = null
    private var button2: TextView? = null
    private var bg_iv: ImageView? = null
    private var back: ImageView? = null
    var nativeAdView: FrameLayout? = null

    

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_chat_unlock)

        button1 = findViewById(R.id.button1)
        button2 = findViewById(R.id.button2)
        bg_iv = findViewById(R.id.bg_iv)
        back = findViewById(R.id.back)
        nativeAdView = findViewById(R.id.nativeAdView)

        init()
    }



    private fun init(){
        // Only types 0 and 1 set a background, and any other value keeps the layout's own image.
        if(type == 0) bg_iv?.setImageResource(R.drawable.bg_unlock_dialog_ads)
        else if(type == 1) bg_iv?.setImageResource(R.drawable.bg_unlock_dialog_vip)

        button1?.setOnClickListener {
            this.tipListener?.button1()
        }
        
        button2?.setOnClickListener {
            this.tipListener?.button2()
        }

        back?.setOnClickListener { this.dismiss() }

        tipListener?.showNativeAdView(nativeAdView)
    }

    /**
     * Every dismissal, including the one from the back arrow, calls close() after the dialog has
     * been dismissed.
     */
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }

    interface TipListener {
        fun close()
        fun button1()
        fun button2()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
