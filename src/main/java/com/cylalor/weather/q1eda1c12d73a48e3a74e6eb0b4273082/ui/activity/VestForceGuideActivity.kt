/*
 * Holds the user on a guide screen until the gate in VestGateManager releases them, then opens
 * MainActivity and finishes. The back key is swallowed, so the enter button, which opens
 * VipNewActivity with a flag extra, is the only way forward. Every onResume after the first
 * rechecks the gate: a cached false releases at once, otherwise a coroutine fetch decides. The
 * jumped flag, set in goMain, makes the release happen at most once.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityVestForceGuideBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.BehaviorTracker
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.VestGateManager
import kotlinx.coroutines.launch

/**
 * 强制付费引导页。
 *
 * 返回键被屏蔽，只能从本页进入 [VipNewActivity]；
 * 重新回到本页时检查 [VestGateManager]，放行后进入首页 [MainActivity]。
 */
class VestForceGuideActivity :
    BaseActivity<ActivityVestForceGuideBinding, BaseViewModel>() {

    private val TAG = "VestForceGuideActivity"

    // 本次页面生命周期内是否已经发起过跳转，防止多重触发
    private var jumped = false

    // 首次 onResume 跳过，避免页面首帧就拉取远程状态
    private var firstResume = true

    override fun getViewBinding() = ActivityVestForceGuideBinding.inflate(layoutInflater)

    override fun getViewModelClass() = BaseViewModel::class.java

    override fun initData() {
        super.initData()

        // 强制引导流程内禁用返回键
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                LogUtil.d(TAG, "back ignored: force pay not finished")
                // 不处理: 故意吞掉返回
            }
        })
    }

    override fun initClick() {
        super.initClick()

        // 用户主动点"进入"进入 VIP 页；禁用返回后就只有这一个入口去支付
        binding.enterButton.setOnClickListener {
            // 标记：是从"强制付费引导页"进入的 VIP 页
            startActivity(
                Intent(this, VipNewActivity::class.java).apply {
                    putExtra("vest_from_force_guide", true)
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        if (jumped) return
        // 首次 resume 时直接放掉，避免 activity 首帧时预拉网络
        if (firstResume) {
            firstResume = false
            return
        }
        // Only an explicit false skips the network; true or any other value falls through to the
        // fetch below.
        if (VestGateManager.needForceGuide == false) {
            goMain()
            return
        }
        lifecycleScope.launch {
            // The coroutine runs in lifecycleScope, so it is cancelled if the activity is
            // destroyed; any fetch result other than false leaves the user on this page.
            if (VestGateManager.fetch() == false) {
                goMain()
            }
        }
    }

    /**
     * 放行进入主页。
     */
    private fun goMain() {
        // Several resumes can each launch a fetch, and each could finish here; without this check
        // MainActivity would be started more than once.
        if (jumped) return
        jumped = true
        LogUtil.d(TAG, "gate released, go main")
        // 付费引导图进入主页 -> AI_FORCE_ENTER_HOME
        BehaviorTracker.track(
            BehaviorTrigger.AI_FORCE_ENTER_HOME,
            "userInto", "首页", "", "付费引导图"
        )
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
