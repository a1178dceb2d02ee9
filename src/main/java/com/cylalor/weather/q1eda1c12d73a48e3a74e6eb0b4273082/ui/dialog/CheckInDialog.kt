/*
 * A full-screen check-in dialog with three image buttons: sign, VIP and close. onCreate inflates
 * the layout, passes the window's root view to FontManager.applyFontByTag, then wires the buttons.
 * The sign and VIP buttons notify the listener first and then dismiss the dialog.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager

/**
 * 签到弹窗
 * @className CheckInDialog
 */
class CheckInDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {
    var tipListener: TipListener? = null
    private var btnVip: ImageView? = null
    private var btnSign: ImageView? = null
    private var btnClose: ImageView? = null

    interface TipListener {
        fun onGoSign()
        fun onOpenVip()
        fun onClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_check_in)
        FontManager.applyFontByTag(window?.decorView)

        btnVip       = findViewById(R.id.btn_vip)
        btnSign      = findViewById(R.id.btn_sign)
        btnClose     = findViewById(R.id.btn_close)

        init()
    }

    private fun init() {
        btnVip?.setOnClickListener {
            tipListener?.onOpenVip()
            dismiss()
        }
        btnSign?.setOnClickListener {
            tipListener?.onGoSign()
            dismiss()
        }
        btnClose?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The sign and VIP handlers call dismiss after their own callback, so the listener receives
     * onGoSign or onOpenVip followed by onClose. The close button produces onClose alone.
     */
    override fun dismiss() {
        super.dismiss()
        tipListener?.onClose()
    }
}
