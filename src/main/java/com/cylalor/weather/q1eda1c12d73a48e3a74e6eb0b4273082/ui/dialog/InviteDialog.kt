/*
 * Shows a full-screen invite card with the current user's avatar, nickname, id, invite code and a
 * QR code, and lets the user share the link through the system chooser, copy it, or save the card
 * as an image. onCreate binds the views first, then fills them, then wires the clicks, because the
 * later steps use the lateinit views. Saving first checks storage permission. When permission is
 * missing, the dialog parks a weak reference to itself in the companion, and the host must pass
 * the permission result to onStoragePermissionResult to resume the save.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.AlbumSaver
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ClipboardUtils
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.QrCodeUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 邀请分享弹窗：
 * 1. 展示用户头像、昵称、UID、邀请码与二维码。
 * 2. 支持系统分享、复制链接、保存图片到相册。
 */
class InviteDialog(
    context: Context,
    private val inviteCode: String,
    private val qrContent: String = inviteCode,
) : Dialog(context, R.style.FullScreenDialog) {

    /**
     * Runs on the main dispatcher with its own Job, so dismiss can cancel an unfinished save.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())

    private lateinit var shareCard: ConstraintLayout

    private lateinit var avatar: ImageView
    private lateinit var nickName: TextView
    private lateinit var uid: TextView
    private lateinit var inviteCodeTv: TextView
    private lateinit var qrCode: ImageView
    private lateinit var btnClose: ImageView
    private lateinit var btnWeiXin: LinearLayout
    private lateinit var btnMoment: LinearLayout
    private lateinit var btnSave: LinearLayout
    private lateinit var btnCopy: LinearLayout

    var tipListener: TipListener? = null

    interface TipListener {
        fun complete()
        fun close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_invite)
        initView()
        initData()
        initClick()
    }

    private fun initView() {
        shareCard = findViewById(R.id.shareCard)!!

        avatar = findViewById(R.id.avatar)!!
        nickName = findViewById(R.id.nickName)!!
        uid = findViewById(R.id.uid)!!
        inviteCodeTv = findViewById(R.id.inviteCode)!!
        qrCode = findViewById(R.id.qrCode)!!
        btnClose = findViewById(R.id.btnClose)!!
        btnWeiXin = findViewById(R.id.btnWeiXin)!!
        btnMoment = findViewById(R.id.btnMoment)!!
        btnSave = findViewById(R.id.btnSave)!!
        btnCopy = findViewById(R.id.btnCopy)!!
    }

    private fun initData() {
        // 渲染头像、昵称、UID 等信息
        val userInfo = App.userInfo
        nickName.text = userInfo.nickname
        uid.text = "UID：${userInfo.id}"
        inviteCodeTv.text = "邀请码：$inviteCode"

        GlideUtil.loadCircleImage(context, userInfo.avatarUrl, avatar)

        // 二维码边长 60dp，换算为像素
        val qrSize = (60 * context.resources.displayMetrics.density + 0.5f).toInt()
        // If no QR bitmap is produced, the image view keeps whatever the layout gives it.
        QrCodeUtil.createQrCode(qrContent, qrSize)?.let { bitmap ->
            qrCode.setImageBitmap(bitmap)
        }
    }

    private fun initClick() {
        btnClose.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        btnWeiXin.setOnClickListener {
            shareLinkBySystem()
        }
        // Both this button and btnSave save the card image; neither starts a share.
        btnMoment.setOnClickListener {
            saveShareCardToAlbum()
        }
        btnCopy.setOnClickListener {
            copyLink()
        }
        btnSave.setOnClickListener {
            saveShareCardToAlbum()
        }
    }

    private fun shareLink(): String {
        // Falls back to inviteCode when qrContent is blank. Since qrContent defaults to
        // inviteCode, the result is blank only when both are blank.
        return qrContent.takeIf { it.isNotBlank() } ?: inviteCode
    }

    private fun shareLinkBySystem() {
        val link = shareLink()
        // A blank link shows a retry toast and returns without building an intent.
        if (link.isBlank()) {
            ToastUtil.showMessage("分享链接加载中，请稍后重试", window)
            return
        }
        val shareText = "邀请你一起玩，邀请码：$inviteCode\n$link"
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
            putExtra(Intent.EXTRA_SUBJECT, "邀请你一起玩")
        }
        // Exceptions from locating the host activity or from starting the chooser are logged and
        // reported with a toast instead of propagating.
        try {
            hostActivity().startActivity(Intent.createChooser(intent, "分享到"))
        } catch (t: Throwable) {
            LogUtil.e(TAG, "shareLinkBySystem -> ${t.message}")
            ToastUtil.showMessage("分享失败，请稍后重试", window)
        }
    }

    private fun copyLink() {
        val link = shareLink()
        if (link.isBlank()) {
            ToastUtil.showMessage("分享链接加载中，请稍后重试", window)
            return
        }
        // Copies only the link, without the invite-code text that the system share adds.
        ClipboardUtils.clip(context, link)
        ToastUtil.showMessage("链接已复制", window)
    }

    private fun saveShareCardToAlbum() {
        if (!AlbumSaver.hasStoragePermission(context)) {
            // 没有存储权限时先申请，授权结果由 onStoragePermissionResult 继续处理
            pendingPermissionDialog = WeakReference(this)
            ActivityCompat.requestPermissions(
                hostActivity(),
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_STORAGE_PERMISSION,
            )
            return
        }
        saveShareCardNow()
    }

    private fun saveShareCardNow() {
        dialogScope.launch {
            ToastUtil.showMessage("正在保存...", window)
            // The card is drawn into a bitmap on the main thread, where view drawing belongs.
            val bitmap = withContext(Dispatchers.Main) {
                shareCard.toBitmap()
            }
            val saved = AlbumSaver.saveBitmap(context, bitmap, "AIChat_Invite")
            if (saved) {
                ToastUtil.showMessage("已保存到相册", window)
                // The listener's complete callback fires only after a successful write, never on
                // failure.
                tipListener?.complete()
            } else {
                LogUtil.e(TAG, "saveShareCardToAlbum -> 写入相册失败")
                ToastUtil.showMessage("保存失败，请稍后重试", window)
            }
        }
    }

    /**
     * Walks the ContextWrapper chain until it finds an Activity, so a themed wrapper around an
     * activity still resolves to that activity. If no Activity is found, the final cast throws
     * ClassCastException.
     */
    private fun hostActivity(): Activity {
        var currentContext: Context = context
        while (currentContext is ContextWrapper) {
            if (currentContext is Activity) {
                return currentContext
            }
            currentContext = currentContext.baseContext
        }
        return context as Activity
    }

    override fun dismiss() {
        // Cancels any in-flight save before the window goes away.
        dialogScope.coroutineContext[Job]?.cancel()
        super.dismiss()
    }

    /**
     * Uses the view's laid-out size when it has one, otherwise its measured size. If either is
     * still zero, it measures with UNSPECIFIED specs and lays the view out at its natural size.
     * createBitmap throws if a final dimension is zero.
     */
    private fun View.toBitmap(): Bitmap {
        val widthSpec = if (width > 0) width else measuredWidth
        val heightSpec = if (height > 0) height else measuredHeight
        val finalWidth: Int
        val finalHeight: Int
        if (widthSpec > 0 && heightSpec > 0) {
            finalWidth = widthSpec
            finalHeight = heightSpec
        } else {
            measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            layout(0, 0, measuredWidth, measuredHeight)
            finalWidth = measuredWidth
            finalHeight = measuredHeight
        }

        val bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        draw(canvas)
        return bitmap
    }

    companion object {
        private const val TAG = "InviteDialog"
        private const val REQUEST_STORAGE_PERMISSION = 3005
        private var pendingPermissionDialog: WeakReference<InviteDialog>? = null

        /**
         * Ignores results for other request codes. The pending reference is cleared before the
         * grant is checked, so each result is consumed at most once.
         */
        fun onStoragePermissionResult(requestCode: Int, grantResults: IntArray) {
            if (requestCode != REQUEST_STORAGE_PERMISSION) return
            val dialog = pendingPermissionDialog?.get()
            pendingPermissionDialog = null
            // An empty grantResults array, as when the request is interrupted, counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                ToastUtil.showMessage("需要存储权限才能保存图片", dialog?.window)
                return
            }
            // If the dialog has already been collected, the grant is accepted but nothing is
            // saved.
            dialog?.saveShareCardNow()
        }
    }
}
