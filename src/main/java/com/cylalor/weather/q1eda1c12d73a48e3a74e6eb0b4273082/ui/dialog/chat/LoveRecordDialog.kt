/*
 * Puts sharing and saving a record card behind one video. unlocked starts true only for type 1.
 * While it is false, the video button calls sure with this dialog's fixed adGroupId and share and
 * save do nothing; once addNum sets it, the reverse holds. download receives the card layout,
 * which is added at 600 by 400 pixels.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import android.widget.RelativeLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.PlainDialog

/**
 * 恋爱记录分享：会员（type 1）直接解锁，否则看一个视频解锁；解锁后可分享文字或保存卡片图
 */
class LoveRecordDialog(context: Context, type: Int = 0) : PlainDialog<LoveRecordDialog.TipListener>(context) {
    private val adGroupId = AdIdGenerator.generateIdForAdGroupId()
    private var unlocked = type == 1
    private val card = RelativeLayout(context)

    init {
        panel.addView(card, 600, 400)
        button("看视频解锁") { if (!unlocked) listener?.sure(adGroupId) }
        button("分享") { if (unlocked) listener?.share() }
        button("保存图片") { if (unlocked) listener?.download(card) }
        button("关闭") { dismiss() }
    }

    /** 看完一个视频：解锁 */
    fun addNum() {
        unlocked = true
        listener?.success()
    }

    override fun onClosed() {
        listener?.close()
    }

    interface TipListener {
        fun close()
        fun sure(groupId: String)
        fun success()
        fun share()
        fun download(layout: RelativeLayout?)
    }
}
