/*
 * Shows a home popup's title and content full screen. The close button dismisses the dialog and
 * then runs onClose. Dismissing any other way, such as calling dismiss directly, does not run
 * onClose.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.HomePopupData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.DialogHomeTipBinding

/**
 * 首页弹窗（闪烁、蒙层、场景引导），关闭时回调 onClose
 */
class HomeTipDialog(context: Context, private val data: HomePopupData, private val onClose: () -> Unit) :
    Dialog(context, R.style.FullScreenDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DialogHomeTipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvTitle.text = data.title
        binding.tvContent.text = data.content
        binding.btnClose.setOnClickListener {
            dismiss()
            onClose()
        }
    }
}
