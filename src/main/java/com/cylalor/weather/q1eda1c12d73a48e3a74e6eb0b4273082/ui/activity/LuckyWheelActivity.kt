/*
 * Runs a daily lucky wheel where each spin costs one fully watched rewarded ad. wheelInfo fills
 * one TextView per prize and sets the remaining count. A spin click shows the loading dialog and
 * plays a rewarded ad through PlayRewardAdDelegate, and wheelSpin is called only when a full watch
 * is reported. The spin result recolors the winning prize, shows its name and updates the count.
 * notifyOnce and its shared flag let each spin report at most one outcome, whichever callback
 * arrives first.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.widget.TextView
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityLuckyWheelBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.LoadingDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.TaskViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import kotlin.jvm.internal.Ref

/**
 * 幸运大转盘：每次抽奖先完整观看一个激励广告，奖品由服务端抽出；提前关闭广告不抽奖
 */
class LuckyWheelActivity : BaseActivity<ActivityLuckyWheelBinding, TaskViewModel>() {
    /**
     * Local copy of the server's remaining spins, written only by renderSpinsLeft. It starts at 0,
     * so spin refuses clicks until a wheel info or spin result has set it.
     */
    private var spinsLeft = 0

    override fun getViewBinding(): ActivityLuckyWheelBinding = ActivityLuckyWheelBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<TaskViewModel> = TaskViewModel::class.java

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        viewModel.wheelInfo()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.wheelInfoResult.observe(this) { data ->
            binding.prizeLayout.removeAllViews()
            data.prizes.forEach { prize ->
                binding.prizeLayout.addView(TextView(this).apply {
                    text = prize
                    setTextColor(getColor(R.color.white))
                })
            }
            renderSpinsLeft(data.spinsLeft)
        }
        viewModel.wheelSpinResult.observe(this) { result ->
            for (i in 0 until binding.prizeLayout.childCount) {
                // Rows were added in prizes order, so child index i matches prize index i. For
                // example, prizeIndex 2 highlights the third row and resets every other row to
                // white, and an index outside the rows leaves all rows white.
                val color = if (i == result.prizeIndex) R.color.color_796 else R.color.white
                (binding.prizeLayout.getChildAt(i) as TextView).setTextColor(getColor(color))
            }
            binding.tvResult.text = "恭喜获得：${result.prizeName.orEmpty()}"
            renderSpinsLeft(result.spinsLeft)
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
        viewModel.apiException.observe(this) { ToastUtil.showMessage(it.msg) }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.btnSpin.setOnClickListener { spin() }
    }

    private fun renderSpinsLeft(left: Int) {
        spinsLeft = left
        binding.tvSpinsLeft.text = "今日剩余${left}次"
    }

    private fun spin() {
        // Checked before any ad is shown, so an exhausted day never costs the user an ad.
        if (spinsLeft <= 0) {
            ToastUtil.showMessage("今日抽奖次数已用完")
            return
        }
        // The same flag object is handed to the delegate, so its onAdClose can see whether this
        // spin has already reported.
        val notified = Ref.BooleanRef()
        // The first call wins, whether it comes from a load error, a close without reward or the
        // base class callback. Later calls are ignored, so wheelSpin runs at most once per click.
        val notifyOnce: (Boolean) -> Unit = { watched ->
            if (!notified.element) {
                notified.element = true
                if (watched) viewModel.wheelSpin() else ToastUtil.showMessage("完整观看广告才能抽奖")
            }
        }
        showLoadingDialog()
        // notifyOnce is passed both as the delegate's own reporter and as the base class callback,
        // so both paths go through the same once-only guard.
        AdShowManager.showRewardAd(
            this,
            PlayRewardAdDelegate(
                AdIdGenerator.generateIdForAdGroupId(), notifyOnce, notified, this, App.adsViewModel,
                AdTrigger.AI_LUCKY_WHEEL_REWARD.value, loadingDialog, notifyOnce
            ),
            false
        )
    }

    /**
     * Extends RewardAdStateDelegate to report load failures and closes through the shared guard.
     * Its constructor takes the flag before the activity, which is the reverse of TaskActivity's
     * delegate.
     */
    class PlayRewardAdDelegate(
        adsUnitId: String,
        private val notifyOnce: (Boolean) -> Unit,
        private val notified: Ref.BooleanRef,
        private val activity: LuckyWheelActivity,
        adsViewModel: AdsViewModel,
        pageName: String,
        loadingDialog: LoadingDialog?,
        callback: (Boolean) -> Unit,
    ) : RewardAdStateDelegate(
        adsViewModel,
        pageName,
        adsUnitId,
        false,
        0,
        loadingDialog,
        callback
    ) {

        override fun onAdLoadError(errorCode: Int, errorMsg: String) {
            // The base handling runs first. Calling notifyOnce here is harmless after an earlier
            // report, because notifyOnce checks the flag itself.
            super.onAdLoadError(errorCode, errorMsg)
            // A load failure is reported as false through notifyOnce.
            notifyOnce(false)
        }

        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
            super.onAdClose(adEcpmInfo, transId)
            // Once a result has been delivered, closing the ad reports nothing further.
            if (notified.element) return

            // With no eCPM info, the loading dialog is dismissed here.
            if (adEcpmInfo == null) {
                activity.dismissLoadingDialog()
            }
            // No reward means failure. A reward with null eCPM info reports success. A reward with
            // eCPM info reports nothing here.
            if (!isRewardArrived()) {
                notifyOnce(false)
            } else if (adEcpmInfo == null) {
                notifyOnce(true)
            }
        }
    }
}
