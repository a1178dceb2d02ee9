/*
 * Collects three free-text wishes in a full-screen dialog. Confirm passes all three field texts to
 * sure() and then dismisses; close dismisses first and then calls close().
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.DialogFeedbackBinding

/**
 * 心愿反馈弹窗：想要的角色、场景、名人堂人物
 */
class FeedbackDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {
    /**
     * If no listener is set, both buttons only dismiss the dialog.
     */
    private var tipListener: TipListener? = null

    interface TipListener {
        fun close()
        fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?)
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DialogFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSure.setOnClickListener {
            // Empty fields arrive as empty strings, never null, because each value comes from
            // toString().
            tipListener?.sure(binding.etPeople.text.toString(), binding.etScene.text.toString(), binding.etHallOfFame.text.toString())
            dismiss()
        }
        binding.btnClose.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }
}
