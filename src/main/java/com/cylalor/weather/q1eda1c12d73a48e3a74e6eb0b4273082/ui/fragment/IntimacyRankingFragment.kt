/*
 * Shows an intimacy leaderboard for one selected AI character: the user's own rank and intimacy
 * value, plus the top list in a RecyclerView. Loading runs as a chain: getAiAdConfig fetches the
 * AI's details, its observer stores them and requests the ranking, and the ranking observer fills
 * the header and the adapter. The current AI id lives in the companion field aiId, which is shared
 * by every instance. Each lookup falls back to MainActivity.aiId. Rewarded ads raise intimacy;
 * each result opens a dialog offering another ad, so boosts can chain. Most taps and dialog events
 * are also reported through behaviorAdd.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.NicknameGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking.RankingData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentIntimacyRankingBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.IntimacyRankingAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.AginUnlockDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.ChangeAppellationDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.rank.RankSelectAIDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.home.IntimacyRankingViewModel

/**
 * The screen state is driven by LiveData observers registered in initObserver; the view model's
 * request methods return nothing here, and each response lands in one of those observers.
 */
class IntimacyRankingFragment :
    BaseFragment<FragmentIntimacyRankingBinding, IntimacyRankingViewModel>() {

    /**
     * Holds the latest AI details from getAiAdConfigResult. Its gender goes to the adapter,
     * falling back to 0 while unset. Its id is the first choice when claiming intimacy after the
     * climb ad.
     */
    private var aiDetailsData: AIDetailsData? = null

    companion object {
        /**
         * Static, so a selection survives fragment recreation and is seen by every instance. It is
         * written by the featured-page observer (first record) and by the select dialog. Every
         * read is `aiId ?: MainActivity.aiId!!`, which throws if both are null.
         */
        var aiId: String? = null
    }

    private val TAG = "IntimacyRankingFragment"

    private var rankingAdapter: IntimacyRankingAdapter? = null

    /**
     * The app-wide AdsViewModel from App, handed to every ad delegate this fragment creates.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentIntimacyRankingBinding {
        // Inflates without attaching; the container is used only for layout parameters.
        return FragmentIntimacyRankingBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<IntimacyRankingViewModel> {
        return IntimacyRankingViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Fills the user's rank header and the top list whenever a ranking response arrives.
        viewModel.rankingResult.observe(this, { data ->
            LogUtil.d(TAG,"contentAiAdConfigPageResult: "+data)
            // The size is reset on every emission because the unranked branch shrinks it to 10.
            // Without the reset, a later numeric rank would keep the small text.
            binding.tvRankingNumber.textSize=15F
            // A rank of "0" or an empty rank means unranked and shows the text label instead of an
            // icon. Example: "0" gives the label at 10sp with the icon hidden.
            if (data?.myRankNo =="0"|| TextUtils.isEmpty(data.myRankNo)){
                binding.tvRankingNumber.textSize=10F
                binding.ivRankingIcon.visibility=View.GONE
                binding.tvRankingNumber.visibility=View.VISIBLE
                binding.tvRankingNumber.text="未上榜"
            }else if (data!!.myRankNo =="1"){
                binding.ivRankingIcon.visibility=View.VISIBLE
                binding.tvRankingNumber.visibility=View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_jin)
            }else if (data!!.myRankNo =="2"){
                binding.ivRankingIcon.visibility=View.VISIBLE
                binding.tvRankingNumber.visibility=View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_yin)
            }else if (data!!.myRankNo =="3"){
                binding.ivRankingIcon.visibility=View.VISIBLE
                binding.tvRankingNumber.visibility=View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_tong)
            }else{
                binding.ivRankingIcon.visibility=View.GONE
                binding.tvRankingNumber.visibility=View.VISIBLE
                binding.tvRankingNumber.text=data.myRankNo.toString()
            }
            binding.intimacy.text=data.myIntimacyValue
            binding.intimacyValue.text=data.myIntimacyValue
            // notifyDataSetChanged follows because setData alone is not relied on to redraw; every
            // row is rebound.
            rankingAdapter?.setData(data.topList, aiDetailsData?.gender ?: 0)
            rankingAdapter?.notifyDataSetChanged()
        })

        // The AI list requested by the selectAi tap arrives here and goes straight into the picker
        // dialog; a null result throws at the `!!`.
        viewModel.intimacyListResult.observe(this, { result ->
            LogUtil.d(TAG, "intimacyListResult: $result")
            showSelectAIDialog(result!!)
        })
        // This observer is the link that makes a ranking request follow every details load. Any
        // call to getAiAdConfig therefore also refreshes the leaderboard, using the gender stored
        // under "GENDER" (default 0).
        viewModel.getAiAdConfigResult.observe(this, { result ->
            LogUtil.d(TAG, "getAiAdConfigResult: $result")
            aiDetailsData = result
            GlideUtil.loadImage(mContext, result.avatar, binding.aiImg)
            binding.aiName.text = result.aiName

            viewModel.ranking(aiId?:MainActivity.aiId!!,SpUtil.getInt(mContext,"GENDER",0))
        })
        // After a nickname update succeeds, the code shows a toast and reloads the ranking; a
        // false result changes nothing on screen.
        viewModel.userInfoUpdateResult.observe(this, { result ->
            LogUtil.d(TAG, "userInfoUpdateResult: $result")
            if (result) {
                ToastUtil.showMessage("更改成功，请等待审核")
                viewModel.ranking(aiId?:MainActivity.aiId!!,SpUtil.getInt(mContext,"GENDER",0))
            }
        })

        // Both intimacy views get the new total, then the follow-up dialog opens with the amount
        // just added. Example: intimacyAdd 5 passes "5" to the dialog.
        viewModel.aiIntimacyAddResult.observe(this, { data ->
            binding.intimacy.text=data.intimacyAfter.toString()
            binding.intimacyValue.text=data.intimacyAfter.toString()
            showAginUnlockDialog(data.intimacyAdd.toString())
        })

        // An empty or null nickname falls back to a name generated from App.userInfo.id, shown in
        // both name views.
        viewModel.userInfoDetailResult.observe(this, { data ->
            if (TextUtils.isEmpty(data?.userNickname)){
                binding.name.text= NicknameGenerator.generate(App.userInfo.id)
                binding.nickName.text= NicknameGenerator.generate(App.userInfo.id)
            }else{
                binding.name.text= data?.userNickname
                binding.nickName.text= data?.userNickname
            }
            binding.userId.text="用户ID："+data?.userId
        })

        // Takes the first featured record as the current AI, overwriting aiId, then loads its
        // details, and through that observer its ranking. An empty page leaves aiId and the screen
        // unchanged.
        viewModel.contentAiAdConfigPageResult.observe(this, { data ->
            if (data!!.records.size!=0) {
                aiId = data?.records?.get(0)?.id.toString()
                viewModel.getAiAdConfig(data?.records?.get(0)?.id.toString())
            }
        })

    }

    override fun initData() {
        super.initData()
        // The adapter is created here; until then `rankingAdapter?.` calls do nothing.
        rankingAdapter = IntimacyRankingAdapter(mContext)
        // Vertical, non-reversed list for the top entries.
        val manager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = manager
        binding.recyclerView.adapter = rankingAdapter

        // The climb button is an animated GIF loaded into binding.intimacyUp.
        GlideUtil.loadGif(mContext, R.drawable.ic_rank_climbing, binding.intimacyUp)
        setHeadImgByGender()

        // Starts the load chain (details, then ranking) plus the user's own profile for the name
        // and ID views.
        viewModel.getAiAdConfig(aiId?:MainActivity.aiId!!)
        viewModel.userInfoDetail()

    }

    override fun initClick() {
        super.initClick()
        // Opens the nickname dialog and logs the click; the dialog itself logs a separate show
        // event.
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
                "")

        }
        binding.intimacyUp.setOnClickListener {
            LogUtil.d(TAG,"intimacyUp---Click")

            // A fresh group id is generated on each tap, so each climb ad is tracked on its own.
            var adGroupId = AdIdGenerator.generateIdForAdGroupId()
            // The delegate's callback claims intimacy, choosing the id in order: loaded details
            // id, then the companion aiId, then MainActivity.aiId. The new total comes back
            // through aiIntimacyAddResult.
            AdShowManager.showRewardAd(
                requireActivity(),
                object : RewardAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_RANK_INTIMACY_UP.value,
                    adGroupId,
                    loadingDialog = (activity as BaseActivity<*, *>).loadingDialog,
                    callback = {
                        viewModel.aiIntimacyAdd(
                            aiDetailsData?.id?.toString() ?: aiId ?: MainActivity.aiId!!,
                            "reward_video")
                    }
                ) {
                    var isComplete: Boolean = false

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
                },
                false)
            // Logged right after the ad is requested, whatever the ad's outcome.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.value,
                "other",
                "userClick",
                "排行榜",
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,
                "",
                "启动页",
                "")

        }
        binding.selectAi.setOnClickListener {
            // Requests the AI list with an empty first argument and the stored gender;
            // intimacyListResult then opens the picker.
            viewModel.intimacyList("",SpUtil.getInt(mContext,"GENDER",0))
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.value,
                "other",
                "userClick",
                "排行榜",
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,
                "",
                "启动页",
                "")
        }

        // Registers only if the adapter already exists at this point; the handler body is empty,
        // so item taps have no effect.
        rankingAdapter?.setOnItemClickListener(object : IntimacyRankingAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RankingData?) {

            }

        })
        // Re-runs the details-then-ranking chain and the profile load. finishRefresh is called at
        // once, so the spinner stops before the responses arrive.
        binding.refreshLayout.setOnRefreshListener { refreshLayout ->
            viewModel.getAiAdConfig(aiId?:MainActivity.aiId!!)
            viewModel.userInfoDetail()
            refreshLayout.finishRefresh()
        }
    }

    /**
     * On becoming visible, refresh() requests the featured page and the current AI is reloaded
     * too. If the page response then replaces aiId with its first record, a second details load
     * follows.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
            viewModel.getAiAdConfig(aiId?:MainActivity.aiId!!)
        }
    }

    /**
     * 设置默认头像
     */
    private fun setHeadImgByGender() {
        // Both avatar views get the same default drawable; no gender value is read here.
        binding.mineHeadImg.setImageResource(R.drawable.ic_head_img)
        binding.img.setImageResource(R.drawable.ic_head_img)
    }


    /**
     * Requests page 1 of 10 "featured" entries for the stored gender; the first record becomes the
     * current AI in the page observer.
     */
    fun refresh() {
        setHeadImgByGender()
        rankingAdapter?.notifyDataSetChanged()
        viewModel.contentAiAdConfigPage(1,10,SpUtil.getInt(mContext,"GENDER",0),"featured")
    }

    /**
     * Nickname flow: confirming dismisses the dialog and submits the name, with the outcome
     * handled by userInfoUpdateResult. The dialog's ad slot gets a native ad, and closing it shows
     * an interstitial. App.isVIP() is passed to both ad calls.
     */
    private fun showChangeAppellationDialog(){
        val changeAppellationDialog = ChangeAppellationDialog(mContext)
        changeAppellationDialog.setTipListener(object : ChangeAppellationDialog.TipListener {
            override fun sure(nicknameStr: String?) {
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
                    "")

            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!,
                    object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                    ) {
                    },
                    App.isVIP()
                )
            }

            override fun close() {
                AdShowManager.showIntersAd(
                    requireActivity(),
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                        false,
                        0,
                        null,
                        true
                    ) {

                    },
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
                    "")}
        })
        // The show event is logged after show() so it records only dialogs actually displayed.
        changeAppellationDialog.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.value,
            "other",
            "userInto",
            "排行榜",
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,
            "",
            "启动页",
            "")
    }



    /**
     * Picker for the AI whose leaderboard is shown; the list comes from intimacyListResult.
     */
    private fun showSelectAIDialog(aIListData: List<AIDetailsData>){
        val rankSelectAIDialog = RankSelectAIDialog(mContext,aIListData)
        rankSelectAIDialog.setTipListener(object : RankSelectAIDialog.TipListener {
            override fun sure(aiId:String?) {
               // Qualified because the parameter shadows the companion field; this makes the
               // choice shared and used by later reloads.
               IntimacyRankingFragment.aiId=aiId
                // Both calls run, and the details observer requests the ranking again, so one
                // selection issues two ranking requests.
                viewModel.getAiAdConfig(aiId?:MainActivity.aiId!!)
                viewModel.ranking(aiId?:MainActivity.aiId!!,SpUtil.getInt(mContext,"GENDER",0))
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
                    "")


            }


        })
        rankSelectAIDialog.show()
    }


    /**
     * Offers another rewarded ad after a boost; num is the amount just added, shown by the dialog.
     * One group id is generated per dialog, so repeated ad taps within the same dialog share it.
     */
    fun showAginUnlockDialog(num:String){
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val aginUnlockDialog = AginUnlockDialog(requireActivity(),num)
        aginUnlockDialog.setTipListener(object : AginUnlockDialog.TipListener {
            override fun lookAds() {
                AdShowManager.showRewardAd(
                    requireActivity(),
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_AGAIN_LOOK.value,
                        adGroupId,
                        loadingDialog = (activity as BaseActivity<*, *>).loadingDialog,
                        callback = {
                        }
                    ) {
                        // Per-delegate flag, so a valid reward from an earlier ad never carries
                        // over to this one.
                        var isComplete: Boolean = false

                        override fun onReward(
                            adEcpmInfo: AdEcpmInfo?,
                            transId: String?,
                            isRewardValid: Boolean,
                            rewardType: Int,
                            extraInfo: Bundle?
                        ) {
                            super.onReward(
                                adEcpmInfo,
                                transId,
                                isRewardValid,
                                rewardType,
                                extraInfo
                            )
                            if (isRewardValid) {
                                isComplete = true
                            }
                        }

                        // 奖励有效时，关闭广告后增加亲密度
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            if (isComplete) {
                                // Uses the companion aiId (or MainActivity.aiId), not
                                // aiDetailsData's id as the climb button does. A success triggers
                                // aiIntimacyAddResult, which opens this dialog again.
                                viewModel.aiIntimacyAdd(aiId?:MainActivity.aiId!!,
                                    "reward_video")
                            }
                        }
                    },
                    false)
                // Logged when the ad is requested, before any reward is known.
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.value,
                    "other",
                    "userClick",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,
                    "",
                    "启动页",
                    "")

            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!,
                    object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIMER_DIALOG_NATIVE.value
                    ) {
                    },
                    App.isVIP()
                )
            }

            override fun close() {
                // Closing shows the same interstitial trigger as the nickname dialog and then logs
                // a close event specific to this dialog.
                AdShowManager.showIntersAd(
                    requireActivity(),
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                        false,
                        0,
                        null,
                        true
                    ) {

                    },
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
                    "")
            }

        })
        // Show and then log, matching the nickname dialog's order.
        aginUnlockDialog.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.value,
            "other",
            "userInto",
            "排行榜",
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,
            "",
            "启动页",
            "")
    }
}
