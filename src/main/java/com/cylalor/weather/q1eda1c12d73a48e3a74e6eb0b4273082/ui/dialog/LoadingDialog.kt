/*
 * Shows a bare spinner that cannot be cancelled by default. Back cancels it only while a cancel
 * callback is set.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R

/**
 * 加载中弹窗
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        // onCreate runs on the first show, so this line reapplies a callback that was set before
        // then.
        setCancelable(onCancelClick != null)
    }

    private var onCancelClick: (() -> Unit)? = null

    /** 有监听时可点返回取消，取消时回调；传 null 恢复不可取消 */
    fun setCancelClickListener(listener: (() -> Unit)?) {
        onCancelClick = listener
        setCancelable(listener != null)
        // The listener reads the field at cancel time, so replacing the callback needs no new
        // listener.
        setOnCancelListener { onCancelClick?.invoke() }
    }
}
