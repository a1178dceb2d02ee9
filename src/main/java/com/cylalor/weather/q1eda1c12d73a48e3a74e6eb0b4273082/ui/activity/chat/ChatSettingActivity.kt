/*
 * initData requests three things: the current chat mode, the user's custom role list and the saved
 * settings. Each reply lands in a field that later clicks read. A mode change goes through
 * isModeUnlocked: a locked mode opens an unlock tip, and an unlocked one is confirmed through
 * TipDialog3. Clearing memory branches on isCustomRole, which stays false until
 * customRoleListResult arrives, so earlier taps take the plain confirmation path. The music switch
 * writes both a local preference and the server setting.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatModeUnlockData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatSettingsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityChatSettingBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeModelDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatSettingViewModel
import com.google.gson.Gson

/**
 * 聊天设置页：聊天模式（未解锁的先看任务或会员解锁提示）、清除记忆（自建角色先经 V5 解锁）、背景音乐开关、
 * 气泡装饰与人设入口。清除记忆成功后以 RESULT_OK 带回 "extra_memory_cleared"
 */
class ChatSettingActivity : BaseActivity<ActivityChatSettingBinding, ChatSettingViewModel>() {
    /**
     * Parsed from the "aiAdConfigId" string extra. A missing or non-numeric value becomes 0, and
     * that 0 is then sent with every request.
     */
    var roleId: Int = 0
    var changeModelDialog: ChangeModelDialog? = null
    val adsViewModel: AdsViewModel get() = App.adsViewModel
    /**
     * Starts from the JSON passed in the intent and is replaced each time chatSettingsResult
     * emits. The persona page is launched with whichever copy is current.
     */
    private var chatSettings: ChatSettingsData? = null
    /**
     * Stays an empty object until chatModeGet answers, and ChangeModelDialog is built from it.
     */
    private var chatModeData = ChatModeUnlockData()
    private var isCustomRole = false

    private val personaLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only an OK result reloads the settings, so the persona fields sent next time include the
        // edit.
        if (it.resultCode == RESULT_OK) viewModel.chatSettingsGet(roleId.toLong())
    }

    override fun getViewBinding() = ActivityChatSettingBinding.inflate(layoutInflater)

    override fun getViewModelClass() = ChatSettingViewModel::class.java

    override fun initData() {
        // For example, "12" gives 12, while "abc" or a missing extra gives 0.
        roleId = intent.getStringExtra("aiAdConfigId")?.toIntOrNull() ?: 0
        // Parses the JSON built by buildIntent. A malformed string makes Gson throw here.
        chatSettings = intent.getStringExtra(EXTRA_CHAT_SETTINGS)?.let { Gson().fromJson(it, ChatSettingsData::class.java) }
        // The switch starts from the local preference, defaulting to off, not from the server
        // settings.
        binding.switchMusic.isChecked = SpUtil.getBoolean(this, "chat_setting_music", false)
        viewModel.chatModeGet(roleId)
        viewModel.customRoleList()
        viewModel.chatSettingsGet(roleId.toLong())
    }

    override fun initObserver() {
        viewModel.chatSettingsResult.observe(this) { chatSettings = it }
        viewModel.chatModeGetResult.observe(this) { showMode(it) }
        viewModel.chatModeSaveResult.observe(this) {
            ToastUtil.showMessage("模式更换成功")
            showMode(it)
        }
        // Ids are compared as strings, so roleId 12 matches a role id "12" but not "012".
        viewModel.customRoleListResult.observe(this) { list -> isCustomRole = list.any { it.id == roleId.toString() } }
        viewModel.clearMemoryResult.observe(this, ChatSettingObserverAdapter {
            ToastUtil.showMessage("记忆已清除")
            // The result is set but the page stays open, so the caller receives the flag only when
            // the user leaves.
            setResult(RESULT_OK, Intent().putExtra("extra_memory_cleared", true))
        })
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
        viewModel.apiException.observe(this) { ToastUtil.showMessage(it.msg) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.llChatMode.setOnClickListener { showChangeModelDialog() }
        binding.llClearMemory.setOnClickListener { clearMemory() }
        binding.switchMusic.setOnCheckedChangeListener { _, checked ->
            SpUtil.putBoolean(this, "chat_setting_music", checked)
            // Each toggle writes the preference and then saves to the server. Nothing here reverts
            // the switch or the preference if the save reports an error.
            viewModel.chatSettingsSave(roleId.toLong(), checked)
        }
        binding.llBubble.setOnClickListener {
            startActivity(Intent(this, ChatBubbleSettingActivity::class.java).putExtra("aiAdConfigId", roleId.toString()))
        }
        binding.llPersona.setOnClickListener {
            personaLauncher.launch(
                Intent(this, PersonaSettingActivity::class.java)
                    .putExtra(PersonaSettingActivity.EXTRA_AI_ROLE_ID, roleId.toString())
                    .putExtra(PersonaSettingActivity.EXTRA_DESCRIPTION, chatSettings?.personaDescription)
                    .putExtra(PersonaSettingActivity.EXTRA_PREFERENCE, chatSettings?.personaPreference)
            )
        }
    }

    private fun showMode(data: ChatModeUnlockData) {
        chatModeData = data
        // For example, chatMode 2 shows "当前模式：无限制", and any value other than 2 or 3 shows 普通.
        binding.tvChatMode.text = "当前模式：${modeName(data.chatMode)}"
    }

    private fun modeName(type: Int) = when (type) {
        2 -> "无限制"
        3 -> "爱意"
        else -> "普通"
    }

    /** 无限制：会员或拥有专属头像框；爱意：会员 */
    private fun isModeUnlocked(type: Int) = when (type) {
        // The == true check treats a null hasExclusiveAvatarFrame as not owned.
        2 -> App.isVIP() || App.userInfo.hasExclusiveAvatarFrame == true
        3 -> App.isVIP()
        else -> true
    }

    private fun showChangeModelDialog() {
        // A new dialog is built on each tap from the latest chatModeData and kept in
        // changeModelDialog.
        changeModelDialog = ChangeModelDialog(this, chatModeData).apply {
            setTipListener(object : ChangeModelDialog.TipListener {
                override fun close() {}

                override fun lookAds(type: Int) {
                    // On this path an unlocked mode calls selectMode at once, whereas button asks
                    // for confirmation first.
                    if (isModeUnlocked(type)) selectMode(type) else showUnlockModelTip(type)
                }

                override fun button(type: Int) {
                    if (!isModeUnlocked(type)) {
                        showUnlockModelTip(type)
                        return
                    }
                    val tip = TipDialog3(this@ChatSettingActivity, "确认更换为${modeName(type)}模式吗？", "确定")
                    // The chosen type is handed to ChangeModelButtonListener, which acts on the
                    // confirmation.
                    tip.setTipListener(ChangeModelButtonListener(tip, this@ChatSettingActivity, type))
                    tip.show()
                }
            })
            show()
        }
    }

    /** 无限制模式做任务解锁，爱意模式开通会员解锁 */
    private fun showUnlockModelTip(type: Int) {
        // Only types 2 and 3 can be locked, so type 2 leads to the task tip and type 3 to the VIP
        // tip.
        val tip = if (type == 2) {
            TipDialog3(this, "完成心动任务即可解锁无限制模式", "去完成").apply { setTipListener(UnlockModelTipListener(this, this@ChatSettingActivity)) }
        } else {
            TipDialog3(this, "开通会员即可解锁爱意模式", "开通会员").apply { setTipListener(UnlockModelVipListener(this, this@ChatSettingActivity)) }
        }
        tip.show()
    }

    private fun clearMemory() {
        val content = "清除后TA将忘记你们之前的聊天内容，确定清除吗？"
        // A role that is not custom gets the confirmation directly, with no unlock step.
        if (!isCustomRole) {
            val tip = TipDialog3(this, content, "确定清除")
            tip.setTipListener(ClearMemoryListener(tip, this))
            tip.show()
            return
        }
        // A custom role goes through the V5 unlock first. The tip appears only when the callback
        // runs, and its grant is passed to the listener that performs the clear.
        V5UnlockManager.unlock(this, V5UnlockPoint.AI_V5_CUSTOM_ROLE_CLEAR_MEMORY, roleId) { grant ->
            val tip = TipDialog3(this, content, "确定清除")
            tip.setTipListener(CustomRoleClearMemoryListener(tip, this, grant))
            tip.show()
        }
    }

    companion object {
        private const val EXTRA_CHAT_SETTINGS = "chatSettings"

        /**
         * The settings travel as a Gson JSON string. Null settings put a null extra, which
         * initData reads back as null.
         */
        fun buildIntent(context: Context, aiAdConfigId: String?, chatSettings: ChatSettingsData?): Intent =
            Intent(context, ChatSettingActivity::class.java)
                .putExtra("aiAdConfigId", aiAdConfigId)
                .putExtra(EXTRA_CHAT_SETTINGS, chatSettings?.let { Gson().toJson(it) })
    }
}
