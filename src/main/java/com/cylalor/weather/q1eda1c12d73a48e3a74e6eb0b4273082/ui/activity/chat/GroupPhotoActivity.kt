/*
 * Builds the photo request from the role ids in the intent. The number of ids picks the template
 * type, which is used both to fetch templates and to submit the job. Templates become tappable
 * text rows. A tap submits one request, and if it is accepted, opens the preview screen in its
 * generating state and closes this page.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.manager.PhotoTogetherTaskManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.PhotoTogetherGenerateRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityGroupPhotoBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.ImagePreviewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.harem.HaremViewModel
import java.util.UUID

/**
 * 合照：与一位角色（extra_ai_role_id，双人 DUO）或多位后宫角色（extra_ai_role_ids，GROUP）选模板合成，
 * 合成交给 [PhotoTogetherTaskManager]，生成中与结果在 [ImagePreviewActivity] 展示
 */
class GroupPhotoActivity : BaseActivity<ActivityGroupPhotoBinding, HaremViewModel>() {
    companion object {
        const val EXTRA_AI_ROLE_ID = "extra_ai_role_id"
        const val EXTRA_AI_ROLE_IDS = "extra_ai_role_ids"
    }

    private var aiIds = emptyList<Int>()
    /**
     * Two or more ids give "GROUP", and one id, including the single-id fallback, gives "DUO".
     */
    private val templateType get() = if (aiIds.size > 1) "GROUP" else "DUO"

    override fun getViewBinding() = ActivityGroupPhotoBinding.inflate(layoutInflater)

    override fun getViewModelClass() = HaremViewModel::class.java

    override fun initData() {
        // The array extra takes priority. Without it the single id is used, and a missing single
        // id gives listOf(0). An empty array gives an empty list, which still counts as "DUO".
        aiIds = intent.getIntArrayExtra(EXTRA_AI_ROLE_IDS)?.toList() ?: listOf(intent.getIntExtra(EXTRA_AI_ROLE_ID, 0))
        viewModel.photoTogetherTemplates(templateType)
    }

    override fun initObserver() {
        viewModel.photoTogetherTemplatesResult.observe(this) { templates ->
            binding.llItems.removeAllViews()
            templates.forEach { template ->
                binding.llItems.addView(TextView(this).apply {
                    text = "${template.name}（最多${template.maxRoles}人）"
                    setPadding(24, 24, 24, 24)
                    setOnClickListener { generate(template.id) }
                })
            }
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
        viewModel.apiException.observe(this) { ToastUtil.showMessage(it.msg) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
    }

    private fun generate(templateId: Long) {
        // A random UUID is generated on each tap, so every request is distinct.
        val request = PhotoTogetherGenerateRequest(UUID.randomUUID().toString(), templateId, templateType, aiIds)
        // When submit returns false, this page stays open and nothing is launched.
        if (!PhotoTogetherTaskManager.submit(request, templateType)) {
            ToastUtil.showMessage("已有照片正在生成，请稍后再试")
            return
        }
        startActivity(
            Intent(this, ImagePreviewActivity::class.java)
                .putExtra(ImagePreviewActivity.EXTRA_GENERATING, true)
                .putExtra(ImagePreviewActivity.EXTRA_ENABLE_SAVE, true)
        )
        // This page is finished after the preview is launched, so going back from the preview
        // skips the template picker.
        finish()
    }
}
