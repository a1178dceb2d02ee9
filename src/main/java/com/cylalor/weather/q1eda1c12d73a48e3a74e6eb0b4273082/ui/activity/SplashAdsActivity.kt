/*
 * Shows the front-ad splash screen inside a SplashFragment, lets the user watch rewarded videos
 * from it, and moves on once the fragment reports completion. initData builds the listener the
 * fragment calls back into. If the intent says configuration already loaded, the fragment is shown
 * at once; otherwise the ad SDK is started and onResume requests configuration, whose observer
 * builds the fragment and then logs in or checks the stored login. A valid or fresh login triggers
 * the openApp, unlock-config, intimacy and user-info requests. Navigation happens once, through
 * routeAfterFrontAds, which asks the view model for a gate value before picking the next screen
 * and finishing.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.cssky.adadapter.model.AdEcpmInfo
import com.cssky.splash.data.SplashAdData
import com.cssky.splash.fragment.SplashFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.Config
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.mainHandler
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ad.AdData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivitySplashAdsBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.BehaviorTracker
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.SplashViewModel
import kotlinx.coroutines.launch

/**
 * 首页加载广告页面
 */
class SplashAdsActivity : BaseActivity<ActivitySplashAdsBinding, SplashViewModel>() {
    private val TAG = "SplashAdsActivity"
    /**
     * Starts from the app-wide cached ad data and is replaced when allConfigResult arrives; null
     * fields fall back to defaults when SplashAdData is built.
     */
    private var adData: AdData? = AppDataManager.adData
    /**
     * Stays "0" until configuration supplies sys.ad.id, and is the value handed to login.
     */
    private var adId: String? = "0"//广告配置ID
    /**
     * Generated once per activity instance, so every rewarded ad shown from this screen reports
     * the same group id.
     */
    private val adGroupId: String = AdIdGenerator.generateIdForAdGroupId()//广告组ID
    private val adsViewModel by lazy {
        App.adsViewModel
    }
    /**
     * Set from the intent extra or by the configuration observer; while it is false, every
     * onResume requests configuration again.
     */
    private var initAllConfigSuccess = false
    /**
     * Must be assigned in initData before the configuration observer builds a fragment, because
     * that observer reads it without a check.
     */
    private lateinit var splashListener: SplashFragment.SplashEventListener
    /**
     * complete() can be reported more than once, so only the first call reaches the navigation
     * code.
     */
    private var routing = false

    override fun getViewBinding(): ActivitySplashAdsBinding =
        ActivitySplashAdsBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<SplashViewModel> =
        SplashViewModel::class.java

    override fun initData() {
        setupWindowInsetsForTopBar()
        initAllConfigSuccess = intent.getBooleanExtra("initAllConfigSuccess", false)
        splashListener = object : SplashFragment.SplashEventListener {
            override fun showReward(hasLookAdNum: Int) {
                showRewardedVideoAd(hasLookAdNum)
            }

            override fun showToast(msg: String) {
                ToastUtil.showMessage(msg)
            }

            // Marks that ads were seen and bumps the stored watch count, for example 2 to 3,
            // before routing onward.
            override fun complete() {
                // 记录观看次数后进行页面跳转
                SpUtil.putBoolean(this@SplashAdsActivity, "FIRST_LOOK_ADS", true)
                val i = SpUtil.getInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", 0)
                SpUtil.putInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", i + 1)
                routeAfterFrontAds()
            }

            override fun loadImg(img: ImageView, url: String?) {
                GlideUtil.loadSplashImage(
                    this@SplashAdsActivity, url, img
                )
            }

            override fun setImg(img: ImageView) {
            }

            override fun loadImg2(img: ImageView, url: String?) {
                GlideUtil.loadImage(
                    this@SplashAdsActivity, url, img
                )
            }

            override fun jumpUrl() {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_CLICK_FLOAT_BTN.value,
                    "other",
                    "userClick",
                    "前置广告页",
                    "点击前置广告悬浮按钮",
                    "点击前置广告悬浮按钮",
                    "",
                    "启动页",
                    ""

                )
            }
        }
        // Without loaded configuration the fragment is not built here; it waits for
        // allConfigResult, and only ad preloading is started once the SDK reports ready.
        if (!initAllConfigSuccess) {
            App.instance.initADSDK {
                LogUtil.d(TAG, "adSdk init success...")
                // Preloading is posted through mainHandler rather than run inside the SDK callback
                // itself.
                mainHandler.post { preLoad() }
            }
        } else {
            preLoad()
            // Defaults are 3 ads and a 500 cooldown; the minor flag is true only for the exact
            // string "0", so a null or any other value gives false.
            val splashAdData = SplashAdData(
                adData?.numberOfAds ?: 3,
                adData?.imageJson,
                adData?.progressImageJson,
                adData?.imageAdCountJson,
                adData?.titleOfAds,
                adData?.isMinor == "0",
                adData?.buttonCooldown ?: 500,
                adData?.floatingTrafficDownloadUrl,
                adData?.floatingTrafficIcon,
                adData?.adultPromptText,
            )
            splashFragment = SplashFragment.newInstance(splashAdData, true)
            splashFragment?.setSplashEventListener(splashListener)
            switchFragment(splashFragment)
        }
        // Recorded on every initData, whichever branch ran above.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_ADS_DIALOG_SHOW.value,
            "other",
            "userInto",
            "前置广告页",
            "弹出前置广告",
            "",
            "",
            "首页",
            ""

        )
    }
    override fun initObserver() {
        super.initObserver()

        viewModel.allConfigResult.observe(this) { result ->
            LogUtil.d(TAG, "systemInfoResult: $result")
            initAllConfigSuccess = true
            // The global ad config is only overwritten when the result carries an ad block;
            // otherwise the previous value stays.
            result.sys?.ad?.let { Config.adConfig = it }
            adData = result.advertisement
            adId = result.sys?.ad?.id ?: "0"
            SpUtil.putInt(this, "LOOK_ADS",1)
            val splashAdData = SplashAdData(
                adData?.numberOfAds ?: 3,
                adData?.imageJson,
                adData?.progressImageJson,
                adData?.imageAdCountJson,
                adData?.titleOfAds,
                adData?.isMinor == "0",
                adData?.buttonCooldown ?: 500,
                adData?.floatingTrafficDownloadUrl,
                adData?.floatingTrafficIcon,
                adData?.adultPromptText,
            )
            // switchFragment adds rather than replaces, so each emission puts another
            // SplashFragment on frame_layout and splashFragment points to the newest one.
            splashFragment = SplashFragment.newInstance(splashAdData, true)
            splashFragment?.setSplashEventListener(splashListener)
            switchFragment(splashFragment)
            // 无 token 时静默登录，否则校验登录状态
            val token = SpUtil.getString(this, "TOKEN")
            LogUtil.d(TAG, "token empty: ${TextUtils.isEmpty(token)}")
            // An empty or missing token leads to a fresh login; a stored token is validated first,
            // and its result arrives in loginValidResult.
            if(TextUtils.isEmpty(token)){
                handleLogin()
            }else{
                viewModel.loginValid()
            }
        }
        // An invalid result sends the user back through handleLogin; a valid one fires the same
        // four follow-up requests as a fresh login.
        viewModel.loginValidResult.observe(this) { result ->
            LogUtil.d(TAG, "loginValidResult: $result")
            // An invalid result counts as an expired login.
            if (!result.valid) {
                // 登录失效
                handleLogin()
            } else {
                // 登录有效
                viewModel.openApp()

                viewModel.unlockConfigGetAll()

                viewModel.getAiIntimacy()

                viewModel.findUserInfo()
            }
        }
        // Reached only after handleLogin has had a non-null id; the follow-up requests match the
        // valid-login path.
        viewModel.loginResult.observe(this) { result ->
            LogUtil.d(TAG, "loginResult: $result")
            viewModel.openApp()

            viewModel.unlockConfigGetAll()

            viewModel.getAiIntimacy()

            viewModel.findUserInfo()
        }
        viewModel.userInfoResult.observe(this) { result ->
            LogUtil.d(TAG, "userInfoResult: $result")
            LogUtil.d(TAG, "isNoRisk : ${App.isNoRisk()}")   // 判断风险用户
        }
        // Each openApp response records one more behaviour event for the ad page.
        viewModel.openAppResult.observe(this) { result ->
            LogUtil.d(TAG, "openAppResult: $result")
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_ADS_DIALOG_SHOW.value,
                "other",
                "userInto",
                "广告页",
                "ad-广告",
                "",
                "",
                "启动页",
                ""

            )
        }
    }

    private fun routeAfterFrontAds() {
        if (routing) return
        routing = true
        showLoadingDialog()
        lifecycleScope.launch {
            // Suspends until the view model has refreshed the gate; the loading dialog stays up
            // meanwhile.
            val forceEnabled = viewModel.refreshGateAfterFrontAds()
            // If the activity is closing when the gate returns, nothing is dismissed or started,
            // and routing stays true.
            if (isFinishing || isDestroyed) return@launch
            dismissLoadingDialog()
            if (forceEnabled) {
                LogUtil.d(TAG, "front ads done -> force guide")
                BehaviorTracker.track(
                    BehaviorTrigger.AI_FORCE_AD_COMPLETE,
                    "other",
                    "前置广告页",
                    ""
                )
                startActivity(Intent(this@SplashAdsActivity, VestForceGuideActivity::class.java))
            } else {
                // GUIDANCE defaults to 0 when unset, so a first run goes to the guidance screen
                // and any other stored value goes straight to the main screen.
                if (SpUtil.getInt(this@SplashAdsActivity, "GUIDANCE", 0) == 0) {
                    startActivity(Intent(this@SplashAdsActivity, GuidanceActivity1::class.java))
                } else {
                    startActivity(Intent(this@SplashAdsActivity, MainActivity::class.java))
                }
            }
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish()
        }
    }

    private fun handleLogin() {
        // Login only runs when the callback delivers a non-null id; a null id leaves the user
        // without a login request. The id itself is not passed on, only adId.
        loadBoxId { fpiCodeId ->
            if (fpiCodeId != null) {
                viewModel.login(adId ?: "0")
            }
        }
    }
    /**
     * Null until a SplashAdData is available, so every call through it is null-safe.
     */
    private var splashFragment: SplashFragment? = null
    private fun showRewardedVideoAd(hasLookAdNum: Int) {
        showLoadingDialog()
        // The delegate is told the attempt number as hasLookAdNum + 1, for example 2 ads already
        // watched gives 3.
        val mAdTriggerEnum = AdTrigger.AI_FIRST_REWARDED
        // 激励视频事件回调
        var adStateDelegate = object : RewardAdStateDelegate(
            adsViewModel,
            mAdTriggerEnum.value,
            adGroupId,
            true,
            hasLookAdNum + 1,
            loadingDialog
        ) {
            // Per-delegate flag, so each rewarded video starts as incomplete.
            var isComplete = false

            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                super.onAdClose(adEcpmInfo, transId)
                // The fragment's callback is always removed on close, but its count only rises
                // when a valid reward arrived before the close.
                splashFragment?.removeCallback()
                if (isComplete) {
                    splashFragment?.addNum()
                }
            }

            override fun onReward(
                adEcpmInfo: AdEcpmInfo?,
                transId: String?,
                isRewardValid: Boolean,
                rewardType: Int,
                extraInfo: Bundle?
            ) {
                super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                // An invalid reward leaves isComplete false, so closing the video adds nothing.
                if (isRewardValid) {
                    isComplete = true
                }
            }
        }
        AdShowManager.showRewardAd(this, adStateDelegate, false)
    }


    private fun switchFragment(targetFragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        // A null fragment throws here; callers pass the freshly created splashFragment.
        transaction.add(R.id.frame_layout, targetFragment!!)
        transaction.commit()

    }
    private fun preLoad(){
        AdShowManager.preRewardAd(this)
        // The interstitial preload is started 300 ms after the rewarded preload.
        mainHandler.postDelayed({
            AdShowManager.preIntersAd(this)
        }, 300)
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume")
        if (!initAllConfigSuccess) viewModel.loadAllConfiguration()
        // Runs on every resume, including the return from a rewarded video.
        splashFragment?.updata()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the fragment's callback so it is not left pointing at a destroyed activity.
        splashFragment?.removeCallback()
    }

}
