/*
 * Handles the update dialog's two buttons. Download checks that apkPath is a well-formed URL and
 * opens it with an ACTION_VIEW intent. Close reports the dismissal, then either finishes the
 * activity for a forced update or just dismisses the dialog.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.SystemUpdataData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.UpdataDialog

internal class MainUpdataClickListener(
    private val result: SystemUpdataData,
    private val activity: MainActivity,
    private val updataDialog: UpdataDialog
) :
    UpdataDialog.UpdataClickListener {
    override fun onClick() {
        result?.let {
            if (it.apkPath.isNullOrEmpty() || !URLUtil.isValidUrl(it.apkPath)) {
                ToastUtil.showMessage("下载地址无效")
                return
            }
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it.apkPath))
                activity.startActivity(intent)
                // For a forced update the dialog stays showing after the link opens, so returning
                // to the app still meets it.
                if (!it.isForceUpdate) {
                    updataDialog.dismiss()
                }
            } catch (e: Exception) {
                // startActivity throws when no app can handle the link, and the toast is shown in
                // place of a crash.
                ToastUtil.showMessage("无法打开下载链接")
            }
        }
    }

    override fun onClose() {
        // The dismissal is reported before the forced/optional branch, so it is sent in both
        // cases, even when the activity then finishes.
        activity.viewModel.closeVersionUpdate(result.tksyVersionUpdateSubChannelId.toString())
        result?.let {
            if (it.isForceUpdate) {
                activity.finish()
            } else {
                updataDialog.dismiss()
            }
        }
    }
}
