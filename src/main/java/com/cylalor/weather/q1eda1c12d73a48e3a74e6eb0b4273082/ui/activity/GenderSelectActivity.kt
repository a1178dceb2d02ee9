/*
 * Lets the user pick a gender, saves it, then opens either SplashAdsActivity or MainActivity and
 * finishes itself. initData reads the initAllConfigSuccess flag from the launching intent and
 * wires the girl and boy cards to set gender and swap backgrounds and labels. It also wires the
 * button to toMain. toMain stores gender through SpUtil and picks the next screen from
 * AppDataManager.adData, App.isNoRisk and AppDataManager.isShowFrontAd, forwarding the flag only
 * to the ads screen. The title text gets a horizontal two-color gradient once the view is posted.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.LoadingState
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityGenderSelectBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.GenderSelectViewModel

/**
 * 性别选择
 */
class GenderSelectActivity : BaseActivity<ActivityGenderSelectBinding, GenderSelectViewModel>() {
    private val TAG = "GenderSelectActivity"

    override fun getViewBinding(): ActivityGenderSelectBinding {
        return ActivityGenderSelectBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<GenderSelectViewModel> {
        return GenderSelectViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Only Error closes the loading dialog here; Loading and Success leave it as it is.
        viewModel.loadingState.observe(this){
            when(it){
                LoadingState.Loading,LoadingState.Success -> {
                }

                LoadingState.Error ->{
                    dismissLoadingDialog()
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        setupGradientTitle()
        // Kept in a field so the value from the previous screen can be passed on to
        // SplashAdsActivity.
        initAllConfigSuccess = intent.getBooleanExtra("initAllConfigSuccess", false)
        binding.girl.setOnClickListener {
            // 0 stands for girl and is also the field's default, so pressing the button without
            // tapping a card saves 0.
            gender = 0
            // The selected card gets radius_100_262_k7a6 and the other card gets radius_100_262,
            // and only the selected card's label is shown.
            binding.girl.background = getDrawable(R.drawable.radius_100_262_k7a6)
            binding.boy.background = getDrawable(R.drawable.radius_100_262)
            binding.girlLabel.visibility = View.VISIBLE
            binding.boyLabel.visibility = View.GONE
        }
        binding.boy.setOnClickListener {
            gender = 1
            binding.girl.background = getDrawable(R.drawable.radius_100_262)
            binding.boy.background = getDrawable(R.drawable.radius_100_262_k7a6)
            binding.girlLabel.visibility = View.GONE
            binding.boyLabel.visibility = View.VISIBLE
        }
        binding.button.setOnClickListener { toMain() }
    }
    /**
     * Declared after initData but set before any click, because it is initialized when the object
     * is constructed.
     */
    private var gender = 0
    private var initAllConfigSuccess = false
    private fun toMain() {
        // Saved before any navigation check. Without adData (the config is gone, e.g. after a
        // restart) the app goes straight to MainActivity.
        SpUtil.putInt(this, "GENDER", gender)
        val adData = AppDataManager.adData
        if (adData != null) {
            // Ads are considered only when statusType is the string "3" and numberOfAds is
            // positive; e.g. statusType "3" with numberOfAds 0 goes straight to MainActivity.
            if (adData.statusType == "3" && adData.numberOfAds > 0) {
                val isNoRisk=App.isNoRisk()
                val isFirst=SpUtil.getBoolean(this, "FIRST_LOOK_ADS",false)
                val isShowAds =AppDataManager.isShowFrontAd(false)
                LogUtil.d(TAG,"isNoRisk: $isNoRisk ,isFirst: $isFirst,isShowAd: $isShowAds")
                // Both App.isNoRisk and isShowFrontAd(false) must be true to open the ads screen.
                // Otherwise MainActivity opens, and in either case this screen finishes.
                if (isNoRisk && isShowAds) {
                    val adsIntent = Intent(this, SplashAdsActivity::class.java)
                    adsIntent.putExtra("initAllConfigSuccess",initAllConfigSuccess)
                    startActivity(adsIntent)
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                }
                finish()
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                // Of the three routes, only this one dismisses the loading dialog before
                // finishing.
                dismissLoadingDialog()
                finish()
            }
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun setupGradientTitle() {
        // post runs the block later on the UI thread, after the view has been attached and its
        // text set.
        binding.tvTitle.post {
            val paint = binding.tvTitle.paint
            // The gradient spans the measured text width rather than the view width, so the two
            // colors stretch across the glyphs, and CLAMP holds the end color past that width.
            val width = paint.measureText(binding.tvTitle.text.toString())

            val textShader = LinearGradient(
                0f, 0f, width, 0f,
                resources.getColor(R.color.color_c1b, null), // 起始颜色
                resources.getColor(R.color.color_ffd, null), // 终止颜色
                Shader.TileMode.CLAMP
            )
            paint.shader = textShader
            // Setting a shader on the paint does not repaint by itself, so the view is invalidated
            // to redraw with the gradient.
            binding.tvTitle.invalidate()
        }
    }

}
