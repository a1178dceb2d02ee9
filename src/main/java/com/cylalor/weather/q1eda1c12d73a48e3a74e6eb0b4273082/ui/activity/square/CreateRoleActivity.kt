/*
 * Lets the user build a custom role from a name, a setting text and a chosen voice, then asks the
 * view model to create it. initData sends three requests: the create permission, the first-create
 * flag and the speaker list. The observers react to the results. The two flags together decide
 * whether the create button is enabled. The speaker list fills a row of tappable voices, and each
 * tap fetches and plays a demo. The creation result sends the user on to the next screen. The
 * success, error and API-exception observers all close the loading dialog opened on create. This
 * class owns the demo MediaPlayer and releases it when it is replaced and in onDestroy.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square

import android.content.Intent
import android.media.MediaPlayer
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityCreateRoleBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.square.SquareViewModel

/**
 * 创建自定义角色页：名称、设定与一个可试听的声音；性别取引导页传入的 extra_guide_gender，否则取用户的性别。
 * 首次创建或已解锁创建权限时可创建，创建后进入与新角色的聊天（从引导来时先结束引导、进首页）
 */
class CreateRoleActivity : BaseActivity<ActivityCreateRoleBinding, SquareViewModel>() {
    /**
     * Set only from the launch intent. It decides whether a successful create also stores the
     * guide results and opens MainActivity.
     */
    private var fromGuide = false
    /**
     * Sent with both the speaker request and the create request. It comes from the guide extra,
     * else the stored GENDER value, else 0.
     */
    private var gender = 0
    /**
     * Starts true so the button stays disabled until the permission result says otherwise.
     */
    private var needUnlock = true
    private var firstCreate = false
    /**
     * Null until a voice is tapped; the create click refuses to go on while it is null.
     */
    private var speakerId: String? = null

    /** 正在试听的声音 */
    var mediaPlayer: MediaPlayer? = null
        private set

    override fun getViewBinding(): ActivityCreateRoleBinding = ActivityCreateRoleBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<SquareViewModel> = SquareViewModel::class.java

    override fun initData() {
        fromGuide = intent.getBooleanExtra("extra_from_guide", false)
        gender = intent.getIntExtra("extra_guide_gender", SpUtil.getInt(this, "GENDER", 0))
        // Disabled first because the permission and first-create results arrive asynchronously and
        // in no fixed order.
        binding.btnCreate.isEnabled = false
        viewModel.customCreatePermission()
        viewModel.customRoleIsFirstCreateV5()
        viewModel.ttsSpeakers(gender)
    }

    override fun initObserver() {
        viewModel.customCreatePermissionResult.observe(this) {
            needUnlock = it.needUnlock
            // Both observers recompute from both flags, so whichever result arrives last decides.
            // For example, needUnlock true followed by firstCreate true still enables the button.
            binding.btnCreate.isEnabled = firstCreate || !needUnlock
        }
        viewModel.customRoleIsFirstCreateV5Result.observe(this) {
            firstCreate = it
            binding.btnCreate.isEnabled = firstCreate || !needUnlock
        }
        viewModel.ttsSpeakersResult.observe(this) { speakers ->
            binding.speakerList.removeAllViews()
            speakers.forEach { speaker ->
                binding.speakerList.addView(TextView(this).apply {
                    text = speaker.name
                    setPadding(24, 16, 24, 16)
                    setOnClickListener {
                        // Single selection: every child is cleared before the tapped one is
                        // marked.
                        for (i in 0 until binding.speakerList.childCount) binding.speakerList.getChildAt(i).isSelected = false
                        isSelected = true
                        speakerId = speaker.id
                        // Each tap requests a demo; the result observer plays it and replaces any
                        // demo still playing.
                        viewModel.ttsSpeakerPlayDemo(speaker.id.orEmpty())
                    }
                })
            }
        }
        viewModel.ttsSpeakerPlayDemoResult.observe(this) { playDemo(it.audioUrl) }
        viewModel.customRoleCreateV5Result.observe(this) {
            dismissLoadingDialog()
            ToastUtil.showMessage("创建成功")
            if (fromGuide) {
                SpUtil.putInt(this, "GENDER", gender)
                SpUtil.putInt(this, "GUIDANCE", 1)
                // MainActivity is started before the chat, so the chat opens on top of it, and
                // finish removes this page.
                startActivity(Intent(this, MainActivity::class.java))
            }
            startActivity(Intent(this, MainChatActivity::class.java).putExtra("aiAdConfigId", it.id))
            finish()
        }
        viewModel.errorState.observe(this) {
            dismissLoadingDialog()
            ToastUtil.showMessage(it)
        }
        viewModel.apiException.observe(this) {
            dismissLoadingDialog()
            ToastUtil.showMessage(it.msg)
        }
    }

    override fun initClick() {
        binding.btnCreate.setOnClickListener {
            val name = binding.etName.text.toString().trim()
            val introduction = binding.etIntroduction.text.toString().trim()
            val speaker = speakerId
            when {
                name.isEmpty() -> ToastUtil.showMessage("请输入角色名称")
                introduction.isEmpty() -> ToastUtil.showMessage("请输入角色设定")
                speaker == null -> ToastUtil.showMessage("请选择声音")
                else -> {
                    showLoadingDialog()
                    // Reached only when the trimmed name and setting are non-empty and a voice is
                    // chosen. The result or either error observer dismisses the loading dialog.
                    viewModel.customRoleCreateV5(name, gender, introduction, speaker)
                }
            }
        }
    }

    private fun playDemo(url: String?) {
        // The previous player is released first, so only one demo plays and its resources are
        // freed. A null URL leaves no player.
        mediaPlayer?.release()
        mediaPlayer = url?.let {
            MediaPlayer().apply {
                // prepareAsync returns at once, so playback starts from the prepared callback
                // rather than right after the call.
                setOnPreparedListener { start() }
                setDataSource(it)
                prepareAsync()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulling the field after release keeps the released player from being used or released
        // again through it.
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
