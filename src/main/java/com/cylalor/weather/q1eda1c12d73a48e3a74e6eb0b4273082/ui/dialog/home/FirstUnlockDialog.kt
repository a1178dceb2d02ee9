/*
 * Counts watched ads toward an unlock and shows them as watched/needed. addAds adds one; fail only
 * shows a toast and leaves the count alone. binding is set in onCreate, so addAds must not run
 * before the dialog is first shown.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.home

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.DialogFirstUnlockBinding

/**
 * 首次解锁弹窗：看够 numberOfAds 个广告后解锁全部角色
 */
class FirstUnlockDialog(context: Context, private val numberOfAds: Int, private val title: String?) :
    Dialog(context, R.style.FullScreenDialog) {
    var tipListener: TipListener? = null
    var lookedAds = 0
        private set
    private lateinit var binding: DialogFirstUnlockBinding

    interface TipListener {
        fun lookAds()
        fun complete()
        fun close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogFirstUnlockBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back press and outside taps do nothing, so close() is reached only through the close
        // button.
        setCancelable(false)
        binding.tvTitle.text = title
        showProgress()
        binding.btnLookAds.setOnClickListener { tipListener?.lookAds() }
        binding.btnClose.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }

    /** 看完一个广告 */
    fun addAds() {
        lookedAds++
        showProgress()
        // The check uses >=, so with numberOfAds 3, complete fires on the third call and again on
        // any later call; with numberOfAds 0 it fires on the first call.
        if (lookedAds >= numberOfAds) tipListener?.complete()
    }

    /** 广告没看完 */
    fun fail() {
        ToastUtil.showMessage("广告未看完，解锁失败")
    }

    private fun showProgress() {
        binding.tvProgress.text = "$lookedAds/$numberOfAds"
    }
}
