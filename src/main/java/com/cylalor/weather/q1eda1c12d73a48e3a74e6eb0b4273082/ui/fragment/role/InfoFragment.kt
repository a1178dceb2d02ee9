/*
 * Shows one character's profile. newInstance packs an id and a name into the arguments, and
 * initData reads them back and asks the view model for that character's details. The observer in
 * initObserver then renders each result it gets: persona tags, a summary of the non-blank profile
 * fields with one per line, and the introduction text.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentInfoBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.role.InfoViewModel

class InfoFragment :
    BaseFragment<FragmentInfoBinding, InfoViewModel>() {

    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    private var aiId: String = ""
    private var aiName: String = ""

    companion object {
        private const val ARG_AI_ID = "aiId"
        private const val ARG_AI_NAME = "aiName"

        /**
         * aiName defaults to an empty string, so both keys are always put into the Bundle.
         */
        fun newInstance(aiId: String, aiName: String = ""): InfoFragment {
            return InfoFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_AI_ID, aiId)
                    putString(ARG_AI_NAME, aiName)
                }
            }
        }
    }

    /**
     * Used as the log tag for the result dump.
     */
    private val TAG: String = "InfoFragment"

    override fun getViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentInfoBinding {
        return FragmentInfoBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<InfoViewModel> {
        return InfoViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.characterDetailResult.observe(this) { data ->
            LogUtil.d(TAG, "characterDetailResult: $data")
            binding.labelsView.setLabels(data.personaTags)
            // Runs after setLabels so the font also covers the labels just set.
            FontManager.applyFont(binding.labelsView, 0)
            // 装载角色信息
            val parts = mutableListOf<String>()
            // Null or blank fields add no line, so an entry appears only when it has a value.
            data.height?.takeUnless { it.isBlank() }?.let { parts.add("身高：$it cm") }
            data.age?.takeUnless { it.isBlank() }?.let { parts.add("年龄：$it 岁") }
            // Only the non-blank measurements are joined, so bust "86", blank waist and hip "88"
            // give "三围：86-88"; if all three are missing, no line is added.
            listOfNotNull(
                data.bust?.takeUnless { it.isBlank() },
                data.waist?.takeUnless { it.isBlank() },
                data.hip?.takeUnless { it.isBlank() }
            ).takeIf { it.isNotEmpty() }?.let { parts.add("三围：${it.joinToString("-")}") }
            data.birthday?.takeUnless { it.isBlank() }?.let { parts.add("生日：$it") }
            data.constellation?.takeUnless { it.isBlank() }?.let { parts.add("星座：$it") }
            data.mbti?.takeUnless { it.isBlank() }?.let { parts.add("MBTI：$it") }

            // If every field is missing, the profile text becomes an empty string.
            binding.roleProfile.text = parts.joinToString("\n")
            // 装载角色介绍
            binding.tvInfo.text = data.introduction
        }


    }


    override fun initData() {
        super.initData()
        // 从arguments获取AI ID和名字
        aiId = arguments?.getString(ARG_AI_ID) ?: ""
        aiName = arguments?.getString(ARG_AI_NAME) ?: ""

        viewModel.characterDetail(aiId) // 请求角色简介
    }

    override fun initClick() {
        super.initClick()
    }

}
