/*
 * Shows the moments invite tab of a character detail page. It reads aiId and aiName from the
 * arguments set by newInstance, logs a display event through HomeViewModel.behaviorAdd, and
 * renders one of two invite states. The host sets the state through updateInviteState and receives
 * button taps through onInviteClickListener. viewReady gates rendering, so a state pushed before
 * the view exists or after it is destroyed is kept in invited and drawn on the next initData.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentFriendBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.home.HomeViewModel

/**
 * AI 人物详情页的“朋友圈”子页，按邀请状态展示提示文案与邀请按钮。
 */
class FriendFragment : BaseFragment<FragmentFriendBinding, HomeViewModel>() {
    private val TAG = "FriendFragment"

    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    private var aiId: String = ""
    private var aiName: String = ""
    /**
     * Starts in the not-invited state until updateInviteState is called.
     */
    private var invited: Boolean = false

    /** 点击邀请按钮时的回调 */
    var onInviteClickListener: (() -> Unit)? = null

    /** 视图是否已就绪：未就绪时 updateInviteState 仅记录状态，待 initData 时渲染。 */
    private var viewReady: Boolean = false

    companion object {
        private const val ARG_AI_ID = "aiId"
        private const val ARG_AI_NAME = "aiName"

        /**
         * The values go into the arguments Bundle, which the framework restores when it recreates
         * the fragment. aiName defaults to an empty string.
         */
        fun newInstance(aiId: String, aiName: String = ""): FriendFragment {
            return FriendFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_AI_ID, aiId)
                    putString(ARG_AI_NAME, aiName)
                }
            }
        }
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentFriendBinding {
        return FragmentFriendBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
    }

    override fun initData() {
        super.initData()
        // Missing arguments fall back to empty strings.
        aiId = arguments?.getString(ARG_AI_ID) ?: ""
        aiName = arguments?.getString(ARG_AI_NAME) ?: ""

        // The event label joins the id and the name, e.g. aiId "7" and aiName "X" give "朋友圈展示7-X".
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_FRIEND_EVENT.value,
            "other",
            "other",
            "人物详情页",
            BehaviorTrigger.AI_FRIEND_EVENT.desc,
            BehaviorTrigger.AI_FRIEND_EVENT.desc,
            "朋友圈展示"+aiId+"-"+aiName,
            "启动页",
            ""
        )

        // 标记视图已就绪并应用当前的邀请状态
        viewReady = true
        renderInviteState()
    }

    override fun initClick() {
        super.initClick()
        // 点击邀请按钮：交由外部注册的回调处理
        binding.btnInvite.setOnClickListener {
            // If no listener is registered, the tap does nothing.
            onInviteClickListener?.invoke()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops updateInviteState from touching the binding while no view exists.
        viewReady = false
    }

    /**
     * 同步邀请按钮的两态切换。
     * 若视图尚未就绪，仅记录状态，待 initData 时应用。
     */
    fun updateInviteState(invited: Boolean) {
        this.invited = invited
        if (viewReady) {
            renderInviteState()
        }
    }

    /**
     * 按未邀请 / 已邀请两态渲染提示文案、按钮文案与按钮背景。
     */
    private fun renderInviteState() {
        // Reads only the stored invited flag, so calling it again with an unchanged state redraws
        // the same texts and background.
        if (invited) {
            binding.tvInviteState.text = "TA的动态会自动出现在你的朋友圈"
            binding.btnInvite.text = "前往我的朋友圈"
            binding.btnInvite.setBackgroundResource(R.drawable.bg_moments_invited_btn)
        } else {
            binding.tvInviteState.text = "邀请TA入驻后，可在朋友圈看见TA发布的动态"
            binding.btnInvite.text = "邀请TA入驻我的朋友圈"
            binding.btnInvite.setBackgroundResource(R.drawable.bg_moments_invite_btn)
        }
    }

}
