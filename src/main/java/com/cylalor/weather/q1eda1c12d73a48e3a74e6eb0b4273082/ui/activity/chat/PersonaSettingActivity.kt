/*
 * Creates or edits the persona text for one role. initData reads the role id, two pass-through ids
 * and any existing text from the launching intent, then fills the two inputs. save() checks the
 * trimmed input and the role id, sets the saving flag, shows a loading dialog and hands everything
 * to the view model. Each of the three observed outcomes clears the flag and dismisses the dialog,
 * and only a save result sets RESULT_OK and closes the page.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.app.Activity

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityPersonaSettingBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.PersonaSettingViewModel

/** 人设设置页面，新增/更新人设蒙版。 */
class PersonaSettingActivity : BaseActivity<ActivityPersonaSettingBinding, PersonaSettingViewModel>() {

    /**
     * These are the intent keys a caller must use. The role id is read with getStringExtra, so it
     * has to be put as a String, not a Long.
     */
    companion object {
        const val EXTRA_AI_ROLE_ID = "aiAdConfigId"
        const val EXTRA_DESCRIPTION = "personaDescription"
        const val EXTRA_PREFERENCE = "personaPreference"
        const val EXTRA_OPERATION_ID = "v5OperationId"
        const val EXTRA_RESOURCE_ID = "v5ResourceId"
    }

    private var roleId: Long = 0L
    private var operationId: String = ""
    private var resourceId: String = ""
    /**
     * Set just before the request and cleared by each of the three observers, so taps made while a
     * request is running are ignored.
     */
    private var saving = false

    override fun getViewBinding() = ActivityPersonaSettingBinding.inflate(layoutInflater)

    override fun getViewModelClass() = PersonaSettingViewModel::class.java

    /** 初始化角色信息并回显已有人设。 */
    override fun initData() {
        super.initData()
        FontManager.applyFont(binding.title, 2)
        // A missing or non-numeric id such as "abc" becomes 0, and save() then refuses to send.
        roleId = intent.getStringExtra(EXTRA_AI_ROLE_ID)?.toLongOrNull() ?: 0L
        operationId = intent.getStringExtra(EXTRA_OPERATION_ID).orEmpty()
        resourceId = intent.getStringExtra(EXTRA_RESOURCE_ID).orEmpty()
        val description = intent.getStringExtra(EXTRA_DESCRIPTION).orEmpty()
        val preference = intent.getStringExtra(EXTRA_PREFERENCE).orEmpty()
        // Edit mode is judged only from the prefilled text: a blank description and a blank
        // preference mean a new persona.
        val isEdit = description.isNotBlank() || preference.isNotBlank()
        binding.title.text = if (isEdit) "编辑人设" else "新建人设"
        binding.etDescription.setText(description)
        binding.etPreference.setText(preference)
    }

    /** 绑定返回和保存动作。 */
    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.btnSave.setOnClickListener { save() }
    }

    /** 监听人设保存结果。 */
    override fun initObserver() {
        viewModel.personaMaskSaveResult.observe(this) {
            saving = false
            dismissLoadingDialog()
            ToastUtil.showMessage("保存成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
        viewModel.errorState.observe(this) {
            saving = false
            dismissLoadingDialog()
            ToastUtil.showMessage(it)
        }
        viewModel.apiException.observe(this) {
            saving = false
            dismissLoadingDialog()
            // Falls back to a generic failure message when msg is null or blank.
            ToastUtil.showMessage(it.msg.orEmpty().ifBlank { "保存失败" })
        }
    }

    /** 校验并发起人设保存。 */
    private fun save() {
        if (saving) return
        val description = binding.etDescription.text.toString().trim()
        val preference = binding.etPreference.text.toString().trim()
        // Only the description is required; an empty preference is sent as an empty string.
        if (description.isEmpty()) {
            ToastUtil.showMessage("请填写人设描述")
            return
        }
        if (roleId <= 0L) {
            ToastUtil.showMessage("角色信息缺失，请返回重试")
            return
        }
        saving = true
        showLoadingDialog()
        viewModel.personaMaskSave(
            roleId,
            description,
            preference,
            operationId,
            resourceId
        )
    }
}
