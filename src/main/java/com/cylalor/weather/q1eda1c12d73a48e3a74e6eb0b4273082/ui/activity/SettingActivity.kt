/*
 * Shows the settings screen: it sets the title's font, lets back close the page, and sends
 * feedback to online customer service through CustomerUtils. Two rows each open WebActivity,
 * passing a heading under the "title" extra and one of the two fixed page addresses under "url".
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.CustomerUtils
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivitySettingBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.mine.SettingViewModel

class SettingActivity : BaseActivity<ActivitySettingBinding, SettingViewModel>() {

    /**
     * Fixed pages handed to WebActivity as the "url" extra: one for the personal-information list
     * and one for the third-party sharing list.
     */
    private val userInfo : String = "https://privacy.example/"
    private val thirdParty : String = "https://partners.example/"

    override fun getViewBinding(): ActivitySettingBinding {
        return ActivitySettingBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SettingViewModel> {
        return SettingViewModel::class.java
    }

    override fun initData() {
        super.initData()

        FontManager.applyFont(binding.title, 2)
    }

    override fun initClick() {
        super.initClick()

        binding.back.setOnClickListener {
            finish()
        }

        binding.feedbackLayout.setOnClickListener {
            CustomerUtils.onLineCustomer(this)
        }

        binding.privacyLayout.setOnClickListener {
            // Each list row starts a new WebActivity with its own heading and address; the
            // settings screen stays in the back stack.
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("title", "APP个人信息收集清单")
            intent.putExtra("url", userInfo)
            startActivity(intent)
        }

        binding.thirdPartyLayout.setOnClickListener {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("title", "第三方共享清单")
            intent.putExtra("url", thirdParty)
            startActivity(intent)
        }
    }

}
