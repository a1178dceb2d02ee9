/*
 * Reads a gender and tag ids from the launching intent and offers two buttons. Each button stores
 * the gender and a guidance flag in preferences, submits through the view model, then opens
 * MainActivity and finishes. Skipping sends empty text with mode 2; continuing sends both text
 * fields with mode 3.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityGuidance2Binding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.GuidanceViewModel

class GuidanceActivity2 : BaseActivity<ActivityGuidance2Binding, GuidanceViewModel>() {
    private var gender = 0
    private var tagIds: List<Long> = emptyList()

    override fun getViewBinding(): ActivityGuidance2Binding = ActivityGuidance2Binding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<GuidanceViewModel> = GuidanceViewModel::class.java

    /**
     * Any value other than 1, including the default 0 when no extra is passed, is submitted as 2.
     */
    private fun getSubmitGender(): Int {
        return if (gender == 1) 1 else 2
    }

    override fun initObserver() {
        super.initObserver()
        // The result also opens MainActivity, even though both buttons already open it and finish
        // without waiting.
        viewModel.guideSubmitV5Result.observe(this) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun initData() {
        super.initData()
        gender = intent.getIntExtra("gender", 0)
        val tagIdsList = intent.getSerializableExtra("tagIds") as? ArrayList<*>
        // Non-Long elements are dropped, and a missing or non-list extra gives an empty list.
        tagIds = tagIdsList?.filterIsInstance<Long>() ?: emptyList()
    }

    override fun initClick() {
        super.initClick()
        binding.jumpBtn.setOnClickListener {
            SpUtil.putInt(this, "GENDER", gender)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmitV5(getSubmitGender(), tagIds, "", "", 2)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        binding.nextBtn.setOnClickListener {
            SpUtil.putInt(this, "GENDER", gender)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmitV5(
                getSubmitGender(),
                tagIds,
                binding.characterText.text.toString(),
                binding.hobbyText.text.toString(),
                3
            )
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
