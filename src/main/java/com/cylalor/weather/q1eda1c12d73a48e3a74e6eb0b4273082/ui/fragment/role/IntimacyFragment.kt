/*
 * Shows three actions for one AI role: watch a rewarded ad to raise intimacy, open the membership
 * screen, or go to chat. The role id and name are packed into arguments by newInstance, read back
 * in initData, and added to every analytics event sent through the view model's behaviorAdd. When
 * the ad's reward callback runs, the fragment asks the view model to boost intimacy using the same
 * request group id as the ad. The observer on intimacyBoostByAdResult then invokes
 * onIntimacyBoostSuccess so the host can react. The ads view model is the app-wide instance held
 * by App.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentIntimacyBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.home.HomeViewModel

class IntimacyFragment : BaseFragment<FragmentIntimacyBinding, HomeViewModel>() {

    private val TAG = "IntimacyFragment"

    companion object {
        private const val ARG_AI_ID = "aiId"
        private const val ARG_AI_NAME = "aiName"

        /**
         * Values go into the arguments Bundle so they survive fragment recreation. Leaving out
         * aiName stores an empty name, which then appears as a blank part in the event labels.
         */
        fun newInstance(aiId: String, aiName: String = ""): IntimacyFragment {
            val fragment = IntimacyFragment()
            val args = Bundle()
            args.putString(ARG_AI_ID, aiId)
            args.putString(ARG_AI_NAME, aiName)
            fragment.arguments = args
            return fragment
        }
    }

    /** 亲密度增长成功回调 */
    var onIntimacyBoostSuccess: (() -> Unit)? = null

    /**
     * Filled only in initData, so both stay empty until it runs. They also stay empty if the
     * arguments lack the key.
     */
    private var aiId: String = ""
    private var aiName: String = ""

    /**
     * Lazy, so the shared instance is looked up only when the ad button is first clicked.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentIntimacyBinding {
        return FragmentIntimacyBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass() = HomeViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // 观看广告增加亲密度结果
        viewModel.intimacyBoostByAdResult.observe(this, Observer { data ->
            Log.d(TAG, "intimacyBoostByAdResult: $data")
            // Runs on every value emitted, whatever it contains, with this fragment as lifecycle
            // owner. If the host never set the callback, the result is only logged.
            onIntimacyBoostSuccess?.invoke()
        })
    }

    override fun initData() {
        super.initData()
        // Falls back to empty when the fragment was created without newInstance and so has no
        // arguments.
        aiId = arguments?.getString(ARG_AI_ID) ?: ""
        aiName = arguments?.getString(ARG_AI_NAME) ?: ""

        // 统一字体
        FontManager.applyFont(binding.lookAdsText, 2)
        FontManager.applyFont(binding.openVipText, 2)
        FontManager.applyFont(binding.chatText, 2)
    }

    override fun initClick() {
        super.initClick()
        binding.lookAds.setOnClickListener {
            // The click is logged before any ad request is made, so it is counted even if the ad
            // later fails.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                "点击观看视频-$aiId-$aiName",
                "启动页",
                ""
            )
            // One id per click, passed both to the reward delegate and to intimacyBoostByAd in the
            // callback. This ties the server boost request to this specific ad request.
            val requestGroupId = AdIdGenerator.generateIdForAdGroupId()
            // The loadingDialog argument casts the host to BaseActivity, so this screen must be
            // hosted by a BaseActivity or the click throws ClassCastException. The callback logs
            // the unlock success and then requests the boost.
            AdShowManager.showRewardAd(
                activity = requireActivity(),
                delegate = object : RewardAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_ROLE_CENTER_UP_INTIMACY.value,
                    requestGroupId,
                    false,
                    0,
                    loadingDialog = (activity as BaseActivity<*, *>).loadingDialog,
                    callback = { rewardGranted ->
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                            "other",
                            "other",
                            "人物详情页",
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            "亲密度解锁成功-$aiId-$aiName",
                            "启动页",
                            ""
                        )
                        viewModel.intimacyBoostByAd(aiId, requestGroupId)
                    }
                ) {
                    // Logs the unlock-failed event when the ad closes without its reward. The super
                    // call comes first so the delegate's own close handling still runs.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        // A close after the reward logs nothing here, because success is already
                        // recorded from the callback. Only a close with no reward produces the
                        // failure event.
                        if (!isRewardArrived()) viewModel.behaviorAdd(
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                            "other",
                            "other",
                            "人物详情页",
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            "亲密度解锁失败-$aiId-$aiName",
                            "启动页",
                            ""
                        )
                    }
                },
                isVIP = false
            )
            // Logged unconditionally as soon as showRewardAd returns, not when the ad is confirmed
            // on screen.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                "other",
                "other",
                "人物详情页",
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                "提升亲密度广告展示-$aiId-$aiName",
                "启动页",
                ""
            )
        }

        binding.openVip.setOnClickListener {
            // Logs the click, then opens VipNewActivity with no extras. The result of that screen
            // is not observed here.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                "点击开通会员-$aiId-$aiName",
                "启动页",
                ""
            )
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    VipNewActivity::class.java
                )
            )
        }

        binding.chat.setOnClickListener {
            val context = requireActivity()
            val intent = Intent(context, MainChatActivity::class.java)
            // The role id goes under the "aiAdConfigId" key. Unlike the other two buttons, this
            // one sends no analytics event.
            intent.putExtra("aiAdConfigId", aiId)
            context.startActivity(intent)
        }

    }
}
