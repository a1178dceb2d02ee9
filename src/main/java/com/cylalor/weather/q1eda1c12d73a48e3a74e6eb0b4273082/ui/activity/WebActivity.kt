/*
 * Shows a title bar over an in-app WebView, and the back button moves through web history before
 * it leaves the page.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.webkit.WebViewClient
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityWebBinding

/**
 * 网页页：标题取 extra "title"，在页内 WebView 打开 extra "url"
 */
class WebActivity : BaseActivity<ActivityWebBinding, BaseViewModel>() {
    override fun getViewBinding(): ActivityWebBinding = ActivityWebBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        binding.title.text = intent.getStringExtra("title").orEmpty()
        // A plain WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        binding.webView.webViewClient = WebViewClient()
        // A null, empty or blank url loads nothing and leaves the WebView empty.
        intent.getStringExtra("url")?.takeIf { it.isNotBlank() }?.let { binding.webView.loadUrl(it) }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through page history first, and only when no history is left does the
        // activity handle it normally.
        if (binding.webView.canGoBack()) binding.webView.goBack() else super.onBackPressed()
    }
}
