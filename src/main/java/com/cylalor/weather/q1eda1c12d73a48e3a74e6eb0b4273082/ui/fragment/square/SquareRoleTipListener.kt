/*
 * Handles the select-role dialog's callbacks for the square fragment. Confirming a scene first
 * goes through V5UnlockManager and then opens a two- or three-person chat screen. Watching a video
 * runs the dialog's lookAds directly for VIP users, or after a reward ad for everyone else.
 * Closing the dialog shows an interstitial, and a container the dialog supplies gets a native ad.
 * Each ad call builds a fresh delegate from the fragment's adsViewModel and an AdTrigger value.
 * Every path calls requireActivity, so the fragment must still be attached when the dialog calls
 * back.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.ThereChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.TwoChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.SelectRoleDialog
import java.io.Serializable

/**
 * 广场页面-点击-选择角色dialog
 */
class SquareRoleTipListener(
    private val fragment: SquareFragment,
    private val selectRoleDialog: SelectRoleDialog
) : SelectRoleDialog.TipListener {
    override fun sure(dataBean: MultiSceneData) {
        // The resource id is passed only when the id is positive; a null or zero id sends null.
        V5UnlockManager.unlock(
            activity = fragment.requireActivity(),
            point = V5UnlockPoint.AI_V5_MULTI_SCENE_ENTER,
            resourceId = dataBean.id?.takeIf { it > 0 }?.toString(),
            adTrigger = AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value
        ) {
            // The last character of sceneType picks the screen, so "x2" opens TwoChatActivity and
            // "x3" opens ThereChatActivity. A null sceneType or any other ending unlocks but opens
            // nothing.
            when {
                dataBean.sceneType?.takeLast(1) == "2" -> {
                    fragment.requireActivity().startChatActivity<TwoChatActivity>(
                        "SceneData" to dataBean
                    )
                }

                dataBean.sceneType?.takeLast(1) == "3" -> {
                    fragment.requireActivity().startChatActivity<ThereChatActivity>(
                        "SceneData" to dataBean
                    )
                }
            }
        }
    }

    /**
     * 查看视频
     */
    override fun lookAds(dataBean: AIDetailsData?, position: Int) {
        // VIP users skip the reward ad entirely.
        if (App.isVIP()) {
            selectRoleDialog.lookAds(dataBean, position)
        } else {
            val adGroupId = AdIdGenerator.generateIdForAdGroupId()
            // The callback ignores rewardArrived, so lookAds runs every time the delegate invokes
            // it, whether the reward arrived or not. Each call uses a newly generated ad group id.
            AdShowManager.showRewardAd(
                activity = fragment.requireActivity(),
                delegate = SelectRoleRewardAdDelegate(
                    viewModel = fragment.adsViewModel,
                    triggerPoint = AdTrigger.AI_SCENE_PEOPLE_UNLOCK.value,
                    adGroupId = adGroupId,
                    loadingDialog = (fragment.activity as BaseActivity<*, *>).loadingDialog,
                    callback = {
                        selectRoleDialog.lookAds(dataBean, position)
                    }
                ),
                isVIP = false
            )
        }
    }

    /**
     * 关闭
     */
    override fun close() {
        // Unlike lookAds, there is no VIP branch here; VIP status is just passed to AdShowManager.
        AdShowManager.showIntersAd(
            activity = fragment.requireActivity(),
            delegate = SelectRoleCloseIntersAdDelegate(
                viewModel = fragment.adsViewModel,
                triggerPoint = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
            ),
            isVIP = App.isVIP()
        )
    }

    /**
     * 显示广告
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // The dialog must pass a non-null container, because the !! throws otherwise.
        AdShowManager.showNativeAd(
            activity = fragment.requireActivity(),
            container = nativeAdView!!,
            delegate = SelectRoleNativeAdDelegate(
                viewModel = fragment.adsViewModel,
                triggerPoint = AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            isVIP = App.isVIP()
        )
    }

    override fun role(dataBean: AIDetailsData?, position: Int) {

    }
}

/**
 * 启动页面，按值的类型放入附加参数
 */
private inline fun <reified T : Activity> Context.startChatActivity(vararg pairs: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    // Each value goes through the putExtra overload for its runtime type, checked in this order.
    // Values matching none of these types, including null, are dropped without error.
    pairs.forEach { (key, value) ->
        when (value) {
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
        }
    }
    // The activity is started from the receiving Context; here that is always the fragment's
    // activity.
    startActivity(intent)
}
