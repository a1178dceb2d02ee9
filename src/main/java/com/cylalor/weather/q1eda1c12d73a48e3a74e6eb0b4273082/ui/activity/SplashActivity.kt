/*
 * Runs the startup screen: a 7-second progress ticker races a chain of network calls, and the
 * screen then leaves for another page at most once. initData starts config loading, a gate fetch,
 * the ticker and a 3-second fallback. Either the config result or the fallback starts login: a
 * cached token is validated, otherwise device IDs are looked up before identity login. A
 * successful login or valid token fires follow-up requests, and the user-info result either shows
 * a splash ad or calls goMain. goMain is the single exit; the loginStarted, loginFinished and
 * jumped flags keep the callbacks from starting login twice or navigating twice.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.Config
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.SplashAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.DeviceIDManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ClipboardUtils
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.DeviceUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.NetworkUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.mainHandler
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ad.AdData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivitySplashBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.VestGateManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.SplashViewModel

/**
 * Clipboard text is treated as an invite code only when it is exactly this long after trimming.
 */
private const val INVITE_CODE_LENGTH = 8

/**
 * The gate wait allows at most 10 retries 300 ms apart, so up to 3 s.
 */
private const val GATE_WAIT_MAX = 10
private const val GATE_WAIT_MS = 300L

/**
 * If no config result has started login within 3 s, the fallback starts it anyway.
 */
private const val CONFIG_FALLBACK_MS = 3000L

class SplashActivity : BaseActivity<ActivitySplashBinding, SplashViewModel>(),
    View.OnClickListener {
    val TAG = "SplashActivity"

    /**
     * Elapsed ticker time in milliseconds, growing in 100 ms steps.
     */
    private var updatePBTime: Int = 0
    private var adData: AdData? = null
    /**
     * 7000 / 70 gives a progress value of 100 at the end of the run.
     */
    private val TIME_MAX = 7000  // 进度条最大时间
    private val adsViewModel by lazy {
        App.adsViewModel
    }
    private var initAllConfigSuccess = false
    /**
     * Ad id taken from the config result, defaulting to "0", and sent with the identity login.
     */
    private var adId: String = "0"
    /**
     * The retry counters bound goMain's waits: network up to 5 times, login up to 3 times, gate
     * result up to GATE_WAIT_MAX times.
     */
    private var goMainRetry = 0
    private var waitLoginRetry = 0
    private var gateWaitRetry = 0
    /**
     * Keeps the config observer and the fallback from both starting login. Only startLogin(true),
     * after an invalid token, goes past it.
     */
    private var loginStarted = false
    private var loginFinished = false
    /**
     * Set just before navigating, so later goMain and showSplashAd calls do nothing.
     */
    private var jumped = false
    private var clipboardInviteChecked = false
    private var clipboardInviteCode: String? = null

    /**
     * Each tick adds 100 ms and sets progress to time / 70, so 3500 ms gives 50. At 7000 it calls
     * goMain; otherwise it reposts itself. goMain, a shown splash ad and onDestroy remove it.
     */
    private val updatePBRunnable: Runnable = object : Runnable {
        override fun run() {
            updatePBTime += 100
            binding.progressBar.progress = updatePBTime / 70
            if (updatePBTime >= TIME_MAX) {
                goMain()
            } else {
                mainHandler.postDelayed(this, 100)
            }
        }
    }

    override fun getViewBinding(): ActivitySplashBinding {
        return ActivitySplashBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    /**
     * Config and gate requests go out before the timers are posted, so their results can arrive
     * within the ticker and fallback windows.
     */
    override fun initData() {
        viewModel.loadAllConfiguration()

        LogUtil.d(TAG, "initData -> prefetch vest gate")
        viewModel.fetchVestGate()

        LogUtil.d(TAG, "initData -> ")
        mainHandler.postDelayed(updatePBRunnable, 100)
        mainHandler.postDelayed(configFallbackRunnable, CONFIG_FALLBACK_MS)
        App.instance.initWebAd(binding.bgWebView)
    }

    /**
     * Runs only if neither the config observer nor an earlier call has started login.
     */
    private val configFallbackRunnable = Runnable {
        if (!loginStarted) {
            LogUtil.w(TAG, "loadAllConfiguration not ready, continue login")
            startLogin()
        }
    }

    /**
     * Marks login as started at once, then waits for the box-ID lookup to complete before running
     * handleLogin.
     */
    private fun startLogin(force: Boolean = false) {
        if (loginStarted && !force) {
            return
        }

        loginStarted = true
        DeviceIDManager.getBoxIdAsync(object : DeviceIDManager.SmRiskListence {
            override fun getBoxId(boxId: String) {
                handleLogin()
            }
        })
    }

    override fun initObserver() {
        super.initObserver()

        //全局配置 - 成功监听
        viewModel.allConfigResult.observe(this) {
            LogUtil.d(TAG, "systemInfoResult: $it")
            initAllConfigSuccess = true

            // 更新广告配置
            it.sys?.ad?.let { adConfig ->
                Config.adConfig = adConfig
            }

            App.instance.initADSDK {
                LogUtil.d(TAG, "adSdk init success...")
            }

            adData = it.advertisement
            adId = it.sys?.ad?.id ?: "0"
            SpUtil.putInt(this, "LOOK_ADS", 1)
            if (null != adData) {
                val adUrl = adData!!.openScreenImage
                adUrl?.let { adUrl ->
                    GlideUtil.loadImage(this, adUrl, binding.loadImg) {
                        binding.logo.visibility = View.GONE
                    }
                }
            }
            //监测缓存token
            val token = SpUtil.getString(this, "TOKEN")
            LogUtil.d(TAG, "token: $token")
            if (loginStarted) {
                LogUtil.d(TAG, "login already started by fallback")
                return@observe
            }
            // With no cached token a full login starts; otherwise login is marked started and the
            // token is only validated.
            if (TextUtils.isEmpty(token)) {
                //启动登录接口
                startLogin()
            } else {
                loginStarted = true
                //验证token有效性
                viewModel.loginValid()
            }

        }

        // token验证有效期监听
        viewModel.loginValidResult.observe(this) {
            LogUtil.d(TAG, "loginValidResult: $it")
            if (!it.valid) {
                viewModel.clearToken()
                startLogin(true)
            } else {
                loginFinished = true
                //APP自动启动接口
                viewModel.openApp()
                //启动免费份数获取获取
                viewModel.unlockConfigGetAll()
                //获取Ai亲密度配置
                viewModel.getAiIntimacy()
                //查询用户信息
                viewModel.findUserInfo()
                viewModel.fetchVestGate()
                //行为记录
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_APP_START.value,
                    "other",
                    "userInto",
                    "启动页",
                    "启动APP",
                    "",
                    "",
                    "启动页",
                    ""
                )
                // A failing initUMConfigure is only logged, so startup goes on.
                if (it.isInitUmid) {
                    try {
                        DeviceIDManager.initUMConfigure()
                    } catch (e: Exception) {
                        LogUtil.e(TAG, "initUMConfigure error: ${e.message}")
                    }
                }
            }
        }

        //登录 - 成功监听
        viewModel.loginResult.observe(this) {
            LogUtil.d(TAG, "loginResult: $it")
            loginFinished = true

            SpUtil.putBoolean(this, "KEY_FIRST_OPEN", false)
            //APP自动启动接口
            viewModel.openApp()
            //启动免费份数获取获取
            viewModel.unlockConfigGetAll()
            //获取Ai亲密度配置
            viewModel.getAiIntimacy()
            //查询用户信息
            viewModel.findUserInfo()
            viewModel.fetchVestGate()
            //行为记录
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_APP_START.value,
                "other",
                "userInto",
                "启动页",
                "启动APP",
                "",
                "",
                "启动页",
                ""
            )

            if (it.umInit) {
                try {
                    DeviceIDManager.initUMConfigure()
                } catch (e: Exception) {
                }
            }
            //存储渠道
            if (!it.channelId.isNullOrEmpty()) {
                SpUtil.putString(this, "KEY_CHANNEL", it.channelId)
                LogUtil.d(TAG, "channel saved: ${it.channelId}")
            }
            //存储子渠道
            if (!it.subChannelId.isNullOrEmpty()) {
                SpUtil.putString(this, "KEY_SUB_CHANNEL_ID", it.subChannelId)
                LogUtil.d(TAG, "subChannelId saved: ${it.subChannelId}")
            }
        }

        //Ai亲密度配置
        viewModel.getAiIntimacyResult.observe(this) {
            LogUtil.d(TAG, "getAiIntimacyResult: $it")
        }

        //用户信息
        viewModel.userInfoResult.observe(this) {
            LogUtil.d(TAG, "userInfoResult: $it")
            LogUtil.d(TAG, "isNoRisk : ${App.isNoRisk()}")
            bindClipboardInviteCode()
            viewModel.greetingTrigger()

            //如果无风险弹出开屏广告
            if (App.isNoRisk()) {
                showSplashAd()
            } else {
                goMain()
            }
        }

        //解锁次数配置
        viewModel.unlockConfigGetAllResult.observe(this) {
            LogUtil.d(TAG, "unlockConfigGetAllResult: $it")
        }

        //邀请码绑定
        viewModel.inviteBindResult.observe(this) {
            LogUtil.d(TAG, "inviteBindResult: $it")
            if (it.success) {
                SpUtil.putString(this, "clipboard_invite_code", clipboardInviteCode)
            }
        }

        //APP启动成功
        viewModel.openAppResult.observe(this) {
            LogUtil.d(TAG, "openAppResult: $it")
        }

        //监听错误
        viewModel.errorState.observe(this) {
            LogUtil.d(TAG, "errorState: $it")
        }

    }

    /**
     * Runs once per activity. For example, "  AB12CD34 " trims to 8 characters and is bound unless
     * it equals the stored code; text of 7 or 9 characters, or an empty clipboard (length 0), is
     * skipped.
     */
    private fun bindClipboardInviteCode() {
        if (clipboardInviteChecked) {
            return
        }
        clipboardInviteChecked = true

        val clipText = ClipboardUtils.getClipText(this)?.trim().orEmpty()
        if (clipText.length != INVITE_CODE_LENGTH) {
            LogUtil.d(TAG, "clipboard invite code skipped, length=${clipText.length}")
            return
        }
        if (clipText == SpUtil.getString(this, "clipboard_invite_code")) {
            LogUtil.d(TAG, "clipboard invite code already bound: $clipText")
            return
        }

        clipboardInviteCode = clipText
        LogUtil.d(TAG, "bind clipboard invite code: $clipText")
        viewModel.inviteBind(clipText)
    }

    /**
     * 设备风控登录处理入口
     **/
    private fun handleLogin() {
        // If oaid succeeds, login runs with type 0. If it fails, initUMConfigure runs and then
        // umid is fetched: a valid umid gives type 1, and an invalid umid or an error gives type
        // 2.
        DeviceIDManager.getOaidAsync(object : DeviceIDManager.OaidListener {

            override fun onSuccess(oaid: String) {
                LogUtil.d(TAG, "getOaidAsync: $oaid")
                triggerLogin(0)
            }

            override fun onError(errorMsg: String?) {
                LogUtil.d(TAG, "getOaidAsync: $errorMsg")
                DeviceIDManager.initUMConfigure()
                DeviceIDManager.getUmidAsync(object : DeviceIDManager.UmidListener {
                    override fun onSuccess(umid: String) {
                        LogUtil.d(TAG, "getUmidAsync: $umid")
                        if (DeviceUtil.isValidIdentity(umid)) {
                            triggerLogin(1)
                            return
                        }
                        triggerLogin(2)
                    }

                    override fun onError(errorMsg: String?) {
                        LogUtil.d(TAG, "getUmidAsync: $errorMsg")
                        triggerLogin(2)
                    }
                })
            }
        })
    }

    /**
     * The log records only whether each identifier is present, not the values themselves.
     */
    fun triggerLogin(loginType: Int) {

        LogUtil.d(
            TAG,
            "triggerLogin source=$loginType oaid=${!DeviceIDManager.oaid.isNullOrEmpty()} umid=${!DeviceIDManager.umid.isNullOrEmpty()} boxId=${!DeviceIDManager.boxId.isNullOrEmpty()}",
        )

        viewModel.loginByIdentity(
            adId = adId ?: "0",
            isNoRisk = true
        )
    }

    private fun goMain() {
        if (jumped) {
            return
        }
        LogUtil.d(TAG, "goMain -> ")

        //跳转页面
        binding.progressBar.progress = 100
        mainHandler.removeCallbacks(updatePBRunnable)

        // Without a network it shows a toast and retries every 2 s, up to 5 times. After that it
        // goes on anyway.
        if (!NetworkUtil.isNetworkAvailable(applicationContext)) {
            ToastUtil.showMessage("网络未连接")
            if (goMainRetry < 5) {
                goMainRetry += 1
                mainHandler.postDelayed({
                    goMain()
                }, 2000)
                return
            }
        }

        // It waits up to 3 more seconds, 1 s apart, for login, then goes on even if login has not
        // finished.
        if (!loginFinished && waitLoginRetry < 3) {
            waitLoginRetry += 1
            LogUtil.d(TAG, "waiting login result before goMain, retry=$waitLoginRetry")
            mainHandler.postDelayed({
                goMain()
            }, 1000)
            return
        }

        // A forced guide takes priority over the ad and gender routing.
        if (VestGateManager.isForceGuideUser) {
            jumped = true
            LogUtil.d(TAG, "goMain -> force guide activity")
            startActivity(Intent(this, VestForceGuideActivity::class.java))
            finish()
            return
        }

        // A null needForceGuide means the gate result is still pending, so it polls up to 10
        // times, 300 ms apart.
        if (VestGateManager.needForceGuide == null && gateWaitRetry < GATE_WAIT_MAX) {
            gateWaitRetry += 1
            LogUtil.d(TAG, "waiting home-gate result before goMain, retry=$gateWaitRetry")
            mainHandler.postDelayed({
                goMain()
            }, GATE_WAIT_MS)
            return
        }

        if (!jumped) {
            jumped = true
            // With no ad data from config, default data with statusType "3" sends selectGender
            // down its risk and ad check.
            if (null == adData) {  //如果获取不到开屏广告,使用默认广告配置
                adData = AdData()
                adData?.numberOfAds = 3
                adData?.statusType = "3"
            }
            //根据配置显示广告
            selectGender()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Load failure, show failure and ad close all continue to goMain. A close goes on only when it
     * carries ad info. A shown ad stops the ticker, so the progress timeout cannot leave the
     * screen mid-ad.
     */
    private fun showSplashAd() {
        if (jumped) {
            LogUtil.d(TAG, "showSplashAd skipped, already goMain")
            return
        }
        LogUtil.d(TAG, "showSplashAd")
        AdShowManager.showSplashAd(this, binding.openAds, object : SplashAdStateDelegate(
            adsViewModel,
            AdTrigger.AI_LOAD_SPLASH.value
        ) {
            override fun onLoadSuccess(adEcpmInfo: AdEcpmInfo?) {
                super.onLoadSuccess(adEcpmInfo)
                adEcpmInfo ?: return
                LogUtil.d(TAG, "loadSuccess: $adEcpmInfo")
            }

            override fun onLoadFail(errMsg: String) {
                super.onLoadFail(errMsg)
                LogUtil.d(TAG, "loadFail")

                //预加载激励广告
                AdShowManager.preRewardAd(this@SplashActivity)
                goMain()
            }

            override fun onShowSuccess(adEcpmInfo: AdEcpmInfo?) {
                super.onShowSuccess(adEcpmInfo)

                //解除进度条监听
                mainHandler.removeCallbacks(updatePBRunnable)

                //预加载激励广告
                AdShowManager.preRewardAd(this@SplashActivity)
                adEcpmInfo ?: return
                LogUtil.d(TAG, "showSuccess: $adEcpmInfo")
                binding.progressBar.visibility = View.GONE
                binding.logo.visibility = View.GONE
            }

            override fun onShowFail(errMsg: String) {
                super.onShowFail(errMsg)
                LogUtil.d(TAG, "showFail: $errMsg")
                goMain()
            }

            override fun onAdClick(adEcpmInfo: AdEcpmInfo?) {
                super.onAdClick(adEcpmInfo)
                adEcpmInfo ?: return
                LogUtil.d(TAG, "clickAd")
            }

            override fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo?) {
                super.onAdClose(closeType, adEcpmInfo)
                adEcpmInfo ?: return
                goMain()
            }


        })
    }

    /**
     * Only statusType "3" checks risk, the front-ad switch and VIP status. When all pass, the user
     * goes to GenderSelectActivity with the config-success flag; otherwise to GuidanceActivity1
     * while GUIDANCE is 0, else to MainActivity. Any other status goes straight to MainActivity.
     */
    private fun selectGender() {
        if (null != adData) {
            if (adData!!.statusType == "3") {
                //是否满足显示广告
                val isNoRisk = App.isNoRisk()
                //是否首次弹窗
                val isFirst = SpUtil.getBoolean(this, "FIRST_LOOK_ADS", false)
                //判断是否显示广告
                val isShowAd = AppDataManager.isShowFrontAd(false)
                LogUtil.d(TAG, "isNoRisk: $isNoRisk ,isFirst: $isFirst,isShowAd: $isShowAd")
                if (isNoRisk && isShowAd && !App.isVIP()) {
                    val mIntent = Intent(this, GenderSelectActivity::class.java)
                    mIntent.putExtra("initAllConfigSuccess", initAllConfigSuccess)
                    startActivity(mIntent)
                } else {
                    val guidance = SpUtil.getInt(this, "GUIDANCE", 0)
                    if (guidance == 0) { //未进入过引导页
                        startActivity(Intent(this, GuidanceActivity1::class.java))
                    } else {
                        startActivity(Intent(this, MainActivity::class.java))
                    }
                }
                finish()
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Removes the ticker and the config fallback so neither runs after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacks(updatePBRunnable)
        mainHandler.removeCallbacks(configFallbackRunnable)
    }

    override fun onClick(v: View) {
    }

}
