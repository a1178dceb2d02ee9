/*
 * Base for screens that pair a view binding with a ViewModel. Subclasses supply the binding and
 * the ViewModel class, and onCreate wires both before the init hooks run, so the hooks may use
 * them. The class also owns a lazily built loading dialog that is closed in onDestroy. It adds
 * helpers for laying content out under the status bar and a bridge to the device ID manager's box
 * ID callback.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.DeviceIDManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog

/**
 * Activity 基类：onCreate 依次创建 binding、viewModel，再调用 initData、initObserver、initClick
 */
abstract class BaseActivity<VB : ViewBinding, VM : BaseViewModel> : AppCompatActivity() {
    lateinit var binding: VB
    lateinit var viewModel: VM
    val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    abstract fun getViewBinding(): VB
    abstract fun getViewModelClass(): Class<VM>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set once the binding exists, the ViewModel comes next and the hooks
        // run last, so overrides can use both views and viewModel.
        binding = getViewBinding()
        setContentView(binding.root)
        // A ViewModelProvider keyed to this activity returns the same ViewModel instance after a
        // configuration change.
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        initData()
        initObserver()
        initClick()
    }

    open fun initData() {}

    open fun initObserver() {}

    open fun initClick() {}

    fun showLoadingDialog() {
        // The dialog is not shown while the activity is finishing or when it is already up, so
        // repeated calls show it at most once.
        if (!isFinishing && !loadingDialog.isShowing) loadingDialog.show()
    }

    fun dismissLoadingDialog() {
        if (loadingDialog.isShowing) loadingDialog.dismiss()
    }

    /**
     * 内容延伸到状态栏下时，给根布局顶部留出状态栏高度
     */
    fun setupWindowInsetsForTopBar() {
        // Only the top padding changes, and the insets are returned unconsumed, so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
            insets
        }
    }

    /**
     * 沉浸式：内容延伸到状态栏下（状态栏透明）
     */
    fun setupImmersiveInsets() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * 给 [view] 顶部外边距设为状态栏高度加 [gapDp]
     */
    fun applyStatusBarTopInset(view: View, gapDp: Int) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top + (gapDp * resources.displayMetrics.density).toInt()
            (v.layoutParams as? ViewGroup.MarginLayoutParams)?.let { if (it.topMargin != top) { it.topMargin = top; v.layoutParams = it } }
            insets
        }
        // Requests a new inset pass so the margin is applied even if insets were already
        // dispatched before the listener was set.
        ViewCompat.requestApplyInsets(view)
    }

    /**
     * 心动币不足的引导（全局处理的错误用）
     */
    fun showCoinShortGuideDialog() {
        ToastUtil.showMessage("心动币不足，请先获取心动币")
    }

    /**
     * 取数美 boxId 后回调（超时回调缓存值）
     */
    fun loadBoxId(callback: (String?) -> Unit) {
        DeviceIDManager.getBoxIdAsync(object : DeviceIDManager.SmRiskListence {
            override fun getBoxId(boxId: String) {
                callback(boxId)
            }
        })
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to a destroyed
        // activity.
        dismissLoadingDialog()
        super.onDestroy()
    }
}
