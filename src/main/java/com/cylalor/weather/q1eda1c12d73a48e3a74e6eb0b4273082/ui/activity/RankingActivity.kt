/*
 * Shows an intimacy leaderboard for one AI character and lets the user rename themselves, switch
 * character and watch reward ads to gain intimacy. The character id arrives as an intent extra.
 * Loading that character's config stores its details and then requests the ranking, whose result
 * fills the rank badge, the intimacy labels and the list. A granted reward ad calls aiIntimacyAdd,
 * and its result updates the labels and opens a dialog offering one more ad, so the grant can
 * repeat. Almost every tap or dialog also sends a behaviorAdd event with the same fixed page
 * labels, and the shared state is aiAdConfigId plus the last loaded aiDetailsData.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.NicknameGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking.RankingData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityRankingBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.IntimacyRankingAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.AginUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeAppellationDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.rank.RankSelectAIDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.home.IntimacyRankingViewModel

/**
 * Screen whose view binding and view model come from the BaseActivity hooks. Data flows from
 * IntimacyRankingViewModel LiveData into the observers in initObserver, and user actions send
 * requests back to the view model.
 */
class RankingActivity : BaseActivity<ActivityRankingBinding, IntimacyRankingViewModel>() {
    private val TAG: String = "RankingActivity"
    /**
     * Stays null until initData builds it, so the safe calls on it do nothing before then.
     */
    private var rankingAdapter: IntimacyRankingAdapter? = null
    /**
     * Holds the last loaded character details. It stays null until getAiAdConfigResult fires, and
     * code that reads it falls back to a default.
     */
    private var aiDetailsData: AIDetailsData? = null
    /**
     * Character id sent in every request; it starts as the intent extra and changes when a
     * character is picked in the select dialog.
     */
    var aiAdConfigId: String = ""
    /**
     * Resolved on first use from the shared App instance and handed to each ad delegate built
     * here.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    override fun getViewBinding(): ActivityRankingBinding {
        return ActivityRankingBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<IntimacyRankingViewModel> {
        return IntimacyRankingViewModel::class.java
    }

    /**
     * The observers chain requests: the config result triggers the ranking request, the
     * name-update result re-requests the ranking, and the intimacy-add result opens the follow-up
     * ad dialog.
     */
    override fun initObserver() {
        super.initObserver()
        viewModel.rankingResult.observe(this) { data ->
            LogUtil.d(TAG, "contentAiAdConfigPageResult: $data")
            // Resets the size on every result because the not-ranked branch shrinks it to 10;
            // without this, a later numeric rank would stay small.
            binding.tvRankingNumber.setTextSize(15f)
            // Rank is a string: "0" or empty shows the not-ranked text, "1", "2" and "3" show the
            // three medal drawables in place of the number, and any other value such as "7" shows
            // "7" as text.
            if (data.myRankNo == "0" || TextUtils.isEmpty(data.myRankNo)) {
                //未上榜
                binding.tvRankingNumber.setTextSize(10f)
                binding.ivRankingIcon.setVisibility(View.GONE)
                binding.tvRankingNumber.setVisibility(View.VISIBLE)
                binding.tvRankingNumber.text = "未上榜"
            } else if (data.myRankNo == "1") {
                binding.ivRankingIcon.setVisibility(View.VISIBLE)
                binding.tvRankingNumber.setVisibility(View.GONE)
                binding.ivRankingIcon.setImageResource(R.drawable.ic_jin)
            } else if (data.myRankNo == "2") {
                binding.ivRankingIcon.setVisibility(View.VISIBLE)
                binding.tvRankingNumber.setVisibility(View.GONE)
                binding.ivRankingIcon.setImageResource(R.drawable.ic_yin)
            } else if (data.myRankNo == "3") {
                binding.ivRankingIcon.setVisibility(View.VISIBLE)
                binding.tvRankingNumber.setVisibility(View.GONE)
                binding.ivRankingIcon.setImageResource(R.drawable.ic_tong)
            } else {
                binding.ivRankingIcon.setVisibility(View.GONE)
                binding.tvRankingNumber.setVisibility(View.VISIBLE)
                binding.tvRankingNumber.text = data.myRankNo.toString()
            }
            // Both intimacy labels show the same value from the ranking result.
            binding.intimacy.text = data.myIntimacyValue
            binding.intimacyValue.text = data.myIntimacyValue
            // Passes the loaded character's gender, or 0 when the details have not arrived or
            // their gender is null.
            rankingAdapter?.setData(data.topList, if (aiDetailsData?.gender != null) aiDetailsData!!.gender!! else 0)
            // Redraws the whole list, since the adapter gets a fresh list each time.
            rankingAdapter?.notifyDataSetChanged()

        }
        viewModel.intimacyListResult.observe(this) { list ->
            LogUtil.d(TAG, "intimacyListResult: $list")
            showSelectAIDialog(list)
        }
        // Keeps the details for later gender and id lookups, then asks for the ranking with
        // aiAdConfigId, so every config load also refreshes the board.
        viewModel.getAiAdConfigResult.observe(this) { aiDetailsData ->
            LogUtil.d(TAG, "getAiAdConfigResult: $aiDetailsData")
            this.aiDetailsData = aiDetailsData
            GlideUtil.loadImage(this, aiDetailsData.avatar, binding.aiImg)
            binding.aiName.text = aiDetailsData.aiName
            // The second argument is the stored "GENDER" preference, defaulting to 0 when it is
            // not set.
            viewModel.ranking(aiAdConfigId, SpUtil.getInt(this, "GENDER", 0))
        }
        viewModel.userInfoUpdateResult.observe(this) { b ->
            LogUtil.d(TAG, "userInfoUpdateResult: $b")
            // A false result shows nothing and leaves the board as it is; a true one reloads the
            // ranking so the board reflects the new name.
            if (b) {
                ToastUtil.showMessage("更改成功，请等待审核")
                viewModel.ranking(aiAdConfigId, SpUtil.getInt(this, "GENDER", 0))
            }
        }
        // Uses the post-grant total for both labels instead of waiting for a new ranking, then
        // offers another ad, passing the amount just added as text.
        viewModel.aiIntimacyAddResult.observe(this) { data ->
            binding.intimacy.text = data.intimacyAfter.toString()
            binding.intimacyValue.text = data.intimacyAfter.toString()
            showAginUnlockDialog(data.intimacyAdd.toString())
        }

        viewModel.userInfoDetailResult.observe(this) { data ->
            if (TextUtils.isEmpty(data?.userNickname)) {
                binding.name.text = NicknameGenerator.generate(App.userInfo.id)
                binding.nickName.text = NicknameGenerator.generate(App.userInfo.id)
            } else {
                binding.name.text = data.userNickname
                binding.nickName.text = data.userNickname
            }
            binding.userId.text = "用户ID：" + data.userId.toString()
        }
    }

    /**
     * The adapter is built and attached before the first requests go out, so the ranking observer
     * has somewhere to put its rows.
     */
    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        // Reads the character id before getAiAdConfig below uses it.
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").toString()
        rankingAdapter = IntimacyRankingAdapter(this)
        val linearLayoutManager = LinearLayoutManager(this)
        binding.recyclerView.setLayoutManager(linearLayoutManager)
        binding.recyclerView.setAdapter(rankingAdapter)
        GlideUtil.loadGif(
            this, R.drawable.ic_rank_climbing, binding.intimacyUp
        )
        setHeadImgByGender()
        // Starts the chain: the config result triggers the ranking, while userInfoDetail fills the
        // name and id views on its own.
        viewModel.getAiAdConfig(aiAdConfigId)
        viewModel.userInfoDetail()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        // Opens the rename dialog and logs the click; the name is only sent when the dialog's sure
        // callback fires.
        binding.changeNickname.setOnClickListener {
            showChangeAppellationDialog()
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.value,
                "other",
                "userClick",
                "排行榜",
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc,
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc,
                "",
                "启动页",
                ""
            )
        }
        binding.intimacyUp.setOnClickListener {
            LogUtil.d("IntimacyRankingFragment", "intimacyUp---Click")
            // Creates a new ad group id on every tap, so separate taps are tracked as separate
            // groups.
            val adGroupId: String = AdIdGenerator.generateIdForAdGroupId()
            // In this flow the grant comes from the delegate's result callback, not from
            // onAdClose. It sends aiDetailsData's id, or aiAdConfigId while the AI details have not
            // loaded.
            AdShowManager.showRewardAd(this, object : RewardAdStateDelegate(
                adsViewModel,
                AdTrigger.AI_RANK_INTIMACY_UP.value,
                adGroupId, false, 0, loadingDialog,
                { rewarded: Boolean? ->
                    viewModel.aiIntimacyAdd(aiDetailsData?.id?.toString() ?: aiAdConfigId, "reward_video")
                }
            ) {
                private var isComplete = false
                // Only records that the reward was valid; in this flow nothing reads the flag.
                override fun onReward(
                    adEcpmInfo: AdEcpmInfo?,
                    transId: String?,
                    isRewardValid: Boolean,
                    rewardType: Int,
                    extraInfo: Bundle?
                ) {
                    super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                    if (isRewardValid) {
                        isComplete = true
                    }
                }

                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)

                }
            }, false)
            // Logged right after the ad is requested, whether or not the ad shows or rewards.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.value,
                "other",
                "userClick",
                "排行榜",
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,
                "",
                "启动页",
                ""
            )
        }
        binding.selectAi.setOnClickListener {
            // Fetches the selectable characters with an empty first argument and the stored
            // gender; the list reaches showSelectAIDialog through the intimacyListResult observer.
            viewModel.intimacyList("",SpUtil.getInt(this, "GENDER", 0))
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.value,
                "other",
                "userClick",
                "排行榜",
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,
                "",
                "启动页",
                ""
            )
        }
        // Attaches only if the adapter already exists, which requires initData to have run before
        // this.
        rankingAdapter?.setOnItemClickListener(object : IntimacyRankingAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RankingData?) {

            }
        })
        // Reloads config (and through it the ranking) and user info. The spinner is closed at
        // once, without waiting for the responses.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.getAiAdConfig(aiAdConfigId)
            viewModel.userInfoDetail()
            it.finishRefresh()
        }
    }

    /**
     * Reloads the config, and so the ranking, every time the screen comes back to the front, for
     * example after a full-screen ad closes.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getAiAdConfig(aiAdConfigId)
    }

    /**
     * Sets both avatar views to the same default drawable; no gender value is read here.
     */
    private fun setHeadImgByGender() {
        binding.mineHeadImg.setImageResource(R.drawable.ic_head_img)
        binding.img.setImageResource(R.drawable.ic_head_img)
    }

    /**
     * A new dialog is built on each call. Its sure callback submits the name, close shows an
     * interstitial, and showNativeAdView fills the dialog's container with a native ad.
     */
    private fun showChangeAppellationDialog() {
        val changeAppellationDialog = ChangeAppellationDialog(this)
        changeAppellationDialog.setTipListener(object : ChangeAppellationDialog.TipListener {
            override fun sure(nicknameStr: String?) {
                // Dismisses before sending, so the toast and board refresh from
                // userInfoUpdateResult appear on the screen itself.
                changeAppellationDialog.dismiss()
                viewModel.userInfoUpdate(nicknameStr)
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.value,
                    "other",
                    "userClick",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,
                    "",
                    "启动页",
                    ""
                )
            }

            override fun close() {
                // Shows an interstitial when the dialog is closed without submitting, then logs
                // the close.
                AdShowManager.showIntersAd(this@RankingActivity,
                    ChangeAppellationCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value),
                    App.isVIP()
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.value,
                    "other",
                    "userClose",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,
                    "",
                    "启动页",
                    ""
                )
            }

            // The container must not be null; the !! throws if the dialog passes null.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    this@RankingActivity,
                    nativeAdView!!,
                    ChangeAppellationNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value),
                    App.isVIP()
                )
            }
        })
        changeAppellationDialog.show()
        // Logs the dialog being shown, after show() is called.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.value,
            "other",
            "userInto",
            "排行榜",
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,
            "",
            "启动页",
            ""
        )
    }

    /**
     * Lists the given characters. Picking one switches the whole screen to that character.
     */
    private fun showSelectAIDialog(aIListData: List<AIDetailsData>) {
        val rankSelectAIDialog = RankSelectAIDialog(this, aIListData)
        rankSelectAIDialog.setTipListener(object : RankSelectAIDialog.TipListener {
            override fun sure(aiId: String?) {
                // If aiId is null, this stores "" and the two calls below also fall back to "".
                // For example, picking a character with id "12" sets aiAdConfigId to "12" and
                // requests both config and ranking for "12".
                aiAdConfigId = aiId ?: ""
                // The config result also triggers a ranking request through its observer, so the
                // ranking is asked for both by that and by the next line.
                viewModel.getAiAdConfig(aiId ?: aiAdConfigId)
                viewModel.ranking(aiId ?: aiAdConfigId, SpUtil.getInt(this@RankingActivity, "GENDER", 0))
                rankSelectAIDialog.dismiss()
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.value,
                    "other",
                    "userClick",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc,
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc,
                    "",
                    "启动页",
                    ""
                )
            }
        })
        rankSelectAIDialog.show()
    }

    /**
     * Receives the amount just added, as text, for the dialog to show. The group id is made once
     * per dialog, so repeated ad views from one dialog share it.
     */
    fun showAginUnlockDialog(num: String) {
        val adGroupId: String = AdIdGenerator.generateIdForAdGroupId()
        val aginUnlockDialog = AginUnlockDialog(this, num)
        aginUnlockDialog.setTipListener(object : AginUnlockDialog.TipListener {
            // Closing the dialog shows an interstitial and logs the close.
            override fun close() {
                AdShowManager.showIntersAd(this@RankingActivity,
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                        false, 0, null, true
                    ) {},
                    App.isVIP()
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.value,
                    "other",
                    "userClose",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc,
                    "",
                    "启动页",
                    ""
                )
            }

            override fun lookAds() {
                AdShowManager.showRewardAd(this@RankingActivity,
                    object : RewardAdStateDelegate(
                        adsViewModel, AdTrigger.AI_AGAIN_LOOK.value,
                        adGroupId, false, 0, loadingDialog,
                        { rewarded: Boolean? -> }
                    ) {
                        // Set only when the ad reports a valid reward; onAdClose reads it to
                        // decide whether to grant.
                        private var isComplete = false
                        override fun onReward(
                            adEcpmInfo: AdEcpmInfo?, transId: String?,
                            isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?
                        ) {
                            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                            if (isRewardValid) {
                                isComplete = true
                            }
                        }

                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            // Grants intimacy for aiAdConfigId only after a valid reward and only
                            // once the ad closes. The result comes back through
                            // aiIntimacyAddResult, which opens this dialog again.
                            if (isComplete) {
                                viewModel.aiIntimacyAdd(aiAdConfigId, "reward_video")
                            }
                        }
                    }, false
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.value,
                    "other",
                    "userClick",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,
                    "",
                    "启动页",
                    ""
                )
            }

            // The container must not be null because of the !!; it is filled with a native ad for
            // the dialog's bottom area.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    this@RankingActivity,
                    nativeAdView!!,
                    object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIMER_DIALOG_NATIVE.value
                    ) {},
                    App.isVIP()
                )
            }
        })
        aginUnlockDialog.show()
        // Records that the claim dialog was shown, with the same fixed page labels as the other
        // events.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.value,
            "other",
            "userInto",
            "排行榜",
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,
            "",
            "启动页",
            ""
        )
    }
}
