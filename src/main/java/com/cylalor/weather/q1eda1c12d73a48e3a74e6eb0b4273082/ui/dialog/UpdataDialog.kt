/*
 * Shows an update notice with the version name and release notes. The update and close buttons
 * only report to updataClickListener, which decides whether to dismiss.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.SystemUpdataData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.DialogUpdataBinding

/**
 * 版本更新弹窗：强制更新时不能取消，关闭按钮交给监听决定
 */
class UpdataDialog(context: Context, private val data: SystemUpdataData) : Dialog(context, R.style.FullScreenDialog) {
    var updataClickListener: UpdataClickListener? = null

    interface UpdataClickListener {
        fun onClick()
        fun onClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DialogUpdataBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A forced update blocks back presses and outside taps, so the buttons are the only way
        // out.
        setCancelable(!data.isForceUpdate)
        // A null version name leaves only the prefix and its trailing space.
        binding.tvVersion.text = "发现新版本 ${data.versionName ?: ""}"
        binding.tvContent.text = data.content
        binding.btnClose.visibility = View.VISIBLE
        binding.btnUpdate.setOnClickListener { updataClickListener?.onClick() }
        // This button does not dismiss, so the dialog stays open until the listener closes it.
        binding.btnClose.setOnClickListener { updataClickListener?.onClose() }
    }
}
