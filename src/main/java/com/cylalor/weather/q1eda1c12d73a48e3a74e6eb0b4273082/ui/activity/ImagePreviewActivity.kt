/*
 * Shows one image loaded from a URL, or, in generating mode, a waiting animation that listens to
 * the shared results in PhotoTogetherTaskManager and then switches to the image or to an error
 * panel. The three panes (img, llGenerating, llError) are toggled so that only one is visible at a
 * time. The generating flag and a handler-driven tip loop track the waiting state. The on-screen
 * back button and the system back gesture both go through handleBack, which asks for confirmation
 * only while generating. Saving runs in this order: long press, confirm dialog, permission check
 * (possibly through the launcher and pendingSaveUrl), then a coroutine download guarded by the
 * loading dialog.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.Manifest
import android.os.Handler
import android.os.Looper
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.manager.PhotoTogetherTaskManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.AlbumSaver
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityImagePreviewBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import kotlinx.coroutines.launch

/**
 * 独立图片预览页面，按需加载图片展示。
 *
 * 通过 Intent extras 传入图片地址：
 * - [EXTRA_IMAGE_URL] 图片 URL
 * - [EXTRA_ENABLE_SAVE] 是否开启「长按保存到相册」能力。
 * - [EXTRA_GENERATING] 是否处于生图中状态：为 true 时显示生成中动画，并订阅
 *   [PhotoTogetherTaskManager] 等待结果；生成成功后自动切换为图片展示。
 */
class ImagePreviewActivity : BaseActivity<ActivityImagePreviewBinding, BaseViewModel>() {

    companion object {
        const val EXTRA_IMAGE_URL = "url"

        /** 是否处于生图中状态（跳转后立即显示生成中动画，等待结果） */
        const val EXTRA_GENERATING = "generating"

        /** 是否允许长按保存（默认关闭） */
        const val EXTRA_ENABLE_SAVE = "enable_save"

        // 保存图片二次确认文案
        private const val SAVE_CONFIRM_TITLE = "保存图片"
        private const val SAVE_CONFIRM_CONTENT = "图片将保存到系统相册，请注意保护个人隐私"

        // 生成中退出二次确认文案
        private const val EXIT_CONFIRM_CONTENT = "照片还在生成中，离开将丢失本次结果，确定离开？"

        // 生成中动画提示文案（拆句，交替展示）
        private val GENERATING_TIPS = arrayOf(
            "图片正在加速生成中",
            "AI 正在为你合成专属合影",
            "正在渲染画面细节，马上就好"
        )
    }

    /** 等待保存权限回调后继续执行的保存任务 url（权限可能走到系统面板） */
    private var pendingSaveUrl: String? = null

    /**
     * Bound to the main looper so that tipRunnable updates views on the UI thread. Its posts are
     * removed in both stopGenerating and onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** 是否处于生图中 */
    private var generating = false

    /** 生图中动画的点数与提示文案轮播 */
    private var dotCount = 0
    /**
     * Moves to the next tip only after the dots complete a full cycle.
     */
    private var tipIndex = 0

    /** 生图中 → 用户选择「退出」时的二次确认弹框 */
    private var generatingExitDialog: TipDialog3? = null

    private val tipRunnable = object : Runnable {
        override fun run() {
            // dotCount starts at 0, so the first tick shows one dot and the count then cycles 1,
            // 2, 3, 1. For example, ticks show "tip0.", "tip0..", "tip0...", then "tip1.", so each
            // tip stays for three 600 ms ticks, 1.8 s in total.
            dotCount = if (dotCount >= 3) 1 else dotCount + 1
            binding.tvGeneratingTitle.text = GENERATING_TIPS[tipIndex] + ".".repeat(dotCount)
            if (dotCount == 3) {
                // Wraps modulo the tip count, so after the third tip the first one shows again.
                tipIndex = (tipIndex + 1) % GENERATING_TIPS.size
            }
            // Reposts itself, so the loop runs until removeCallbacks is called.
            handler.postDelayed(this, 600L)
        }
    }

    /**
     * Created as a field initializer so the launcher is registered before the activity starts, as
     * the Activity Result API requires.
     */
    private val savePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        val url = pendingSaveUrl
        // Cleared before the check so that a later result cannot reuse a stale URL.
        pendingSaveUrl = null
        if (granted && !url.isNullOrEmpty()) {
            saveToAlbum(url)
        } else {
            ToastUtil.showMessage("未获得存储权限，无法保存到相册")
        }
    }

    override fun getViewBinding(): ActivityImagePreviewBinding =
        ActivityImagePreviewBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initData() {
        super.initData()
        // Generating mode takes precedence, and the URL extra is not read in that case.
        if (intent.getBooleanExtra(EXTRA_GENERATING, false)) {
            showGenerating()
            return
        }
        val url = intent.getStringExtra(EXTRA_IMAGE_URL)
        if (!url.isNullOrEmpty()) {
            showImage(url)
        } else {
            ToastUtil.showMessage("图片地址为空")
            // Closes the page when there is nothing to show.
            finish()
        }
    }

    /** 展示生成中动画，并订阅生图结果 */
    private fun showGenerating() {
        generating = true
        binding.img.visibility = android.view.View.GONE
        binding.llError.visibility = android.view.View.GONE
        binding.llGenerating.visibility = android.view.View.VISIBLE
        handler.post(tipRunnable)

        // The observer is tied to this activity's lifecycle, and only a non-empty imageUrl acts.
        // Setting the value back to null consumes the result, so a later observer is not replayed
        // the same image. The null it re-delivers is ignored.
        PhotoTogetherTaskManager.generateResult.observe(this) { data ->
            val url = data?.imageUrl
            if (!url.isNullOrEmpty()) {
                PhotoTogetherTaskManager.generateResult.value = null
                showImage(url)
            }
        }
        // Errors are consumed the same way. Codes handled globally show the guide dialog and close
        // the page, and any other error shows the error panel.
        PhotoTogetherTaskManager.generateError.observe(this) { error ->
            if (error == null) return@observe
            PhotoTogetherTaskManager.generateError.value = null
            if (BaseViewModel.isGloballyHandledError(error.code)) {
                // 全局处理的错误：弹出引导弹框并结束本页
                showCoinShortGuideDialog()
                finish()
            } else {
                showGenerateError(error.message)
            }
        }
    }

    private fun showImage(url: String) {
        // Clears generating first, so back then exits without confirmation and the tip loop stops.
        stopGenerating()
        binding.llGenerating.visibility = android.view.View.GONE
        binding.llError.visibility = android.view.View.GONE
        binding.img.visibility = android.view.View.VISIBLE
        GlideUtil.loadImage(this, url, binding.img)
        // The long-press save is attached only when the extra is true, which is false by default.
        if (intent.getBooleanExtra(EXTRA_ENABLE_SAVE, false)) {
            binding.img.setOnLongClickListener {
                showSaveConfirm(url)
                true
            }
        }
    }

    private fun showGenerateError(message: String?) {
        stopGenerating()
        binding.llGenerating.visibility = android.view.View.GONE
        binding.img.visibility = android.view.View.GONE
        binding.llError.visibility = android.view.View.VISIBLE
        // A null or blank message falls back to the default failure text.
        binding.tvErrorTip.text = message?.takeIf { it.isNotBlank() } ?: "图片生成失败，请返回重试"
    }

    private fun stopGenerating() {
        generating = false
        handler.removeCallbacks(tipRunnable)
    }

    private fun showSaveConfirm(imageUrl: String) {
        // Skips showing the dialog once the activity is finishing or destroyed.
        if (isFinishing || isDestroyed) return
        val dialog = TipDialog3(this, SAVE_CONFIRM_CONTENT, "保存", SAVE_CONFIRM_TITLE)
        dialog.tipListener = object : TipDialog3.TipListener {
            override fun showNativeAdView(nativeAdView: android.widget.FrameLayout?) = Unit
            override fun confirm() {
                dialog.dismiss()
                saveToAlbum(imageUrl)
            }
        }
        dialog.show()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { handleBack() }
        // Registered with this activity as owner, so every system back press is routed to
        // handleBack.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleBack()
        })
    }

    /** 返回：生成中需二次确认，其它状态直接退出 */
    private fun handleBack() {
        // Once the image or the error is showing, generating is false and back closes immediately.
        if (!generating) {
            finish()
            return
        }
        showExitConfirm()
    }

    private fun showExitConfirm() {
        if (isFinishing || isDestroyed) return
        // Prevents stacking duplicate dialogs when back is pressed repeatedly.
        if (generatingExitDialog?.isShowing == true) return
        val dialog = TipDialog3(this, EXIT_CONFIRM_CONTENT, "确认", cancelText = "取消")
        dialog.tipListener = object : TipDialog3.TipListener {
            override fun showNativeAdView(nativeAdView: android.widget.FrameLayout?) = Unit
            override fun confirm() {
                dialog.dismiss()
                finish()
            }
        }
        // Kept so that onDestroy can dismiss it and the showing check above can see it.
        generatingExitDialog = dialog
        dialog.show()
    }

    override fun onDestroy() {
        // Stops the tip loop and dismisses any open exit dialog, so nothing posts to or shows on a
        // destroyed activity.
        handler.removeCallbacks(tipRunnable)
        generatingExitDialog?.dismiss()
        generatingExitDialog = null
        super.onDestroy()
    }

    /** 请求图片存储权限，已授权返回 true */
    private fun ensureStoragePermission(imageUrl: String): Boolean {
        // Returns true at once when permission is already held. Otherwise it stores the URL and
        // starts the request, and the launcher callback calls saveToAlbum again with it.
        if (AlbumSaver.hasStoragePermission(this)) return true
        pendingSaveUrl = imageUrl
        savePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return false
    }

    /** 下载图片并保存到系统相册 */
    fun saveToAlbum(imageUrl: String) {
        // Returns early while a permission request is pending.
        if (!ensureStoragePermission(imageUrl)) return
        // The loading dialog's showing state doubles as the in-flight guard, so repeated confirms
        // during a download are ignored.
        if (loadingDialog.isShowing) return // 防抖：下载中不重复触发
        loadingDialog.show()
        // Runs in lifecycleScope, so the save coroutine is cancelled with the activity. The dialog
        // is dismissed only after saveImage returns its result.
        lifecycleScope.launch {
            val success = AlbumSaver.saveImage(this@ImagePreviewActivity, imageUrl)
            loadingDialog.dismiss()
            ToastUtil.showMessage(if (success) "图片已保存到相册" else "保存失败，请稍后重试")
        }
    }

}
