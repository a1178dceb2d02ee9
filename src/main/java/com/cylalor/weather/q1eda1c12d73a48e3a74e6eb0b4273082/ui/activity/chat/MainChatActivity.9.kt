package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.AlbumSaver
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.LoveRecordGenerateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.ChatPictureDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.LoveRecordCardDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.LoveRecordDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel
import kotlinx.coroutines.launch

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    companion object

    private var pendingSaveLayout: RelativeLayout? = null

    private var aIDetailsData: AIDetailsData? = null

    private var pendingUnlockMode:Int = 0

    private var aiAdConfigId:String = ""

    private fun showUnlockModelTipDialog(type:Int){
        // A reward id is generated on every call, even when only the tip dialog is shown.
        val aiAdRewardId = AdIdGenerator.generateIdForAdGroupId()
        when(type){
            2->{
                // Mode 2 opens for VIPs or owners of the exclusive avatar frame; mode 3 below
                // needs VIP. Other types do nothing.
                if(App.isVIP() || App.userInfo.hasExclusiveAvatarFrame == true) {
                    pendingUnlockMode = type
                    // An empty or non-numeric aiAdConfigId is sent as 0.
                    viewModel.chatModeUnlock(aiAdConfigId.toIntOrNull() ?: 0,
                    aiAdRewardId, type, 1)
                }else{
                    val tipDialog3  = TipDialog3(this@MainChatActivity,
                            "成为钻石会员即可解锁本档，由你掌控这段关系的节奏。",
                            "去完成", "与TA的对话，多一分暧昧张力。")
                    tipDialog3.setTipListener(object : TipDialog3.TipListener{
                        override fun sure() {
                            //成为会员
                            val storePageDialog = StorePageDialog(this@MainChatActivity)
                            storePageDialog.show()
                        }

                        override fun close() {

                        }

                    })
                    tipDialog3.show()
                }
            }
            3->{
                if (App.isVIP()) {
                    pendingUnlockMode = type
                    viewModel.chatModeUnlock(aiAdConfigId.toIntOrNull() ?: 0,
                    aiAdRewardId, type, 1)
                } else {
                    val tipDialog3 = TipDialog3(this@MainChatActivity,
                            "开通会员即可畅享高档模型全景演绎，与TA的关系再进一步。",
                            "开通会员", "比普通对话，多一层心跳。")
                    tipDialog3.setTipListener(object : TipDialog3.TipListener {
                        override fun sure() {
                            //成为会员
                            val storePageDialog = StorePageDialog(this@MainChatActivity)
                            storePageDialog.show()
                        }

                        override fun close() {

                        }

                    })
                    tipDialog3.show()
                }
            }

        }
    }


    // 拓宽后宫
    private fun showAddPalaceDialog() {
        // The grant's operationId is sent as adAuthorize and its resourceId as adRewardId.
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK,
            modelId = null,
            resourceId = V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code,
            adTriggerId = AdTrigger.AI_MAIN_CHAT_ADD_PALACE_UNLOCK.value
        ) { grant ->
            viewModel.haremExpand(adAuthorize = grant.operationId, adRewardId = grant.resourceId)
        }
    }

    /**
     * 解锁并生成恋爱记录
     */
    private fun showLoveRecordCardDialog() {
        // Without details aiId is 0. modelId and resourceId then go as null, but
        // loveRecordGenerate still gets 0.
        val aiId = aIDetailsData?.id ?: 0
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_LOVE_RECORD,
            modelId = aiId.takeIf { it > 0 },
            resourceId = aiId.takeIf { it > 0 }?.toString(),
            adTriggerId = AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value
        ) { grant ->
            viewModel.loveRecordGenerate(
                aiId = aiId,
                adAuthorize = grant.operationId,
                adRewardId = grant.resourceId
            )
        }
    }

    /**
     * Shows data that has already been generated; a null startDate is shown as an empty string.
     */
    private fun showLoveRecordCardDialog(loveRecordGenerateData: LoveRecordGenerateData){
        val loveRecordCardDialog = LoveRecordCardDialog(this)
        loveRecordCardDialog.setData(
                loveRecordGenerateData.acquaintanceDays,
                loveRecordGenerateData.startDate ?: "",
                loveRecordGenerateData.compatibilityPercentage,
                listOf(
                        LoveRecordCardDialog.IndexItem(
                                "情绪共鸣",
                                loveRecordGenerateData.emotionalResonancePercentage
                        ),
                        LoveRecordCardDialog.IndexItem(
                                "沟通默契",
                                loveRecordGenerateData.communicationCompatibilityPercentage
                        ),
                        LoveRecordCardDialog.IndexItem(
                                "价值观一致",
                                loveRecordGenerateData.valueAlignmentPercentage
                        ),
                        LoveRecordCardDialog.IndexItem(
                                "未来期待",
                                loveRecordGenerateData.futureExpectationPercentage
                        ),
                )
        )
        loveRecordCardDialog.setTipListener(object : LoveRecordCardDialog.TipListener{
            override fun success() {
            }

            override fun close() {
            }

        })
        loveRecordCardDialog.show()
    }

    private fun showLoveRecordDialog(){
        // A permanent diamond member gets the same dialog variant as a VIP.
        val loveRecordDialog = if (App.isVIP() || App.userInfo.hasPermanentDiamondMember == true) {
            LoveRecordDialog(this,1)
        } else {
            LoveRecordDialog(this)
        }
        loveRecordDialog.setTipListener(object : LoveRecordDialog.TipListener{
            override fun close() {

            }

            override fun sure(groupId: String) {
                AdShowManager.showRewardAd(
                    this@MainChatActivity,
                    object : RewardAdStateDelegate(
                        groupId,
                        this@MainChatActivity,
                        getAdsViewModel(),
                        AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value,
                        getLoadingDialog(),
                        onRewardGranted = {
                            loveRecordDialog.addNum()
                        }
                    ) {},
                    false
                )
            }

            override fun success() {
                viewModel.behaviorAdd(
                        BehaviorTrigger.AI_LOVE_RECORD_EVENT.value,
                        "other",
                        "other",
                        "单人聊天页",
                        BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                        BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                        "恋爱记录解锁成功-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                        "首页",
                        ""
                )
            }

            override fun share() {
                //文字分享
                val shareText = buildString {
                    // Falls back to "AI" when there is no name; the introduction line is added
                    // only when it is non-empty.
                    append("快来和 ${aIDetailsData?.aiName ?: "AI"} 聊天吧！")
                    if (!TextUtils.isEmpty(aIDetailsData?.introduction)) {
                        append("\n${aIDetailsData?.introduction}")
                    }
                }
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, shareText)
                    type = "text/plain"
                }
                startActivity(Intent.createChooser(intent, "分享到"))
            }

            override fun download(layout: RelativeLayout?) {
                //保存图片
                layout ?: return
                // From Android Q on, the save goes ahead without asking for
                // WRITE_EXTERNAL_STORAGE; older versions must hold it first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    doSaveLayoutToGallery(layout)
                } else {
                    if (ContextCompat.checkSelfPermission(
                            this@MainChatActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this@MainChatActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            1001
                        )
                        // requestPermissions returns at once, so the layout is kept here and saved
                        // from onRequestPermissionsResult once access is granted.
                        pendingSaveLayout = layout
                        return
                    }
                    doSaveLayoutToGallery(layout)
                }
            }
        })
        loveRecordDialog.show()
        // The display event is logged every time the dialog is opened, whatever the user then
        // does.
        viewModel.behaviorAdd(
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.value,
                "other",
                "other",
                "单人聊天页",
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                "恋爱记录解锁展示-${aIDetailsData?.id}-${aIDetailsData?.aiName}",
                "首页",
                ""
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every permission result goes to ChatPictureDialog before the 1001 check, so its request
        // codes must not collide with 1001.
        ChatPictureDialog.onStoragePermissionResult(requestCode, grantResults)
        if (requestCode == 1001) {
            // An empty grantResults means the request was interrupted; it counts as a denial. On
            // denial pendingSaveLayout is kept, not cleared.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pendingSaveLayout?.let { doSaveLayoutToGallery(it) }
                // Cleared after a grant so a later grant cannot save an old layout a second time.
                pendingSaveLayout = null
            } else {
                ToastUtil.showMessage("需要存储权限才能保存图片")
            }
        }
    }

    /** 将 Layout 转为 Bitmap 并保存到相册 */
    private fun doSaveLayoutToGallery(layout: View) {
        val bitmap = viewToBitmap(layout)
        // A null bitmap means the layout has not been drawn yet; nothing is saved.
        if (bitmap == null) {
            ToastUtil.showMessage("布局尚未完成绘制")
            return
        }
        // The save runs in lifecycleScope, so it is cancelled if the activity is destroyed, and
        // the result toast then never shows.
        lifecycleScope.launch{
            val ok = AlbumSaver.saveBitmap(
                    context = this@MainChatActivity,
                    bitmap = bitmap,
                    fileNamePrefix = "love_record",
                    mimeType = "image/png",
                    galleryAlbum = "LoveRecord",
                    format = Bitmap.CompressFormat.PNG)

            ToastUtil.showMessage(if (ok) "图片已保存到相册" else "保存失败，请重试")
        }

    }

}
