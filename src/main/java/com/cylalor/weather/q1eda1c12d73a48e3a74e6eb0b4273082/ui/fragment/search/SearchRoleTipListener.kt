/*
 * Handles the callbacks of a role-selection dialog opened from the search fragment, turning each
 * user action into an ad or unlock flow. Closing the dialog shows an interstitial. Confirming a
 * scene runs an unlock and then opens one of two chat activities, chosen by the scene type. Asking
 * to watch an ad plays a rewarded ad for non-VIP users and hands the result back to the dialog. A
 * native ad can also be placed into a container that the dialog supplies.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.search

import android.content.Intent
import android.widget.FrameLayout

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.RewardAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.ThereChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.TwoChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.SelectRoleDialog

class SearchRoleTipListener(
    private val fragment: SearchFragment,
    private val selectRoleDialog: SelectRoleDialog
) :
    SelectRoleDialog.TipListener {
    override fun close() {
        // The VIP status is passed through to AdShowManager here rather than checked first, unlike
        // lookAds below.
        AdShowManager.showIntersAd(
            fragment.requireActivity(),
            object : IntersAdStateDelegate(
                fragment.adsViewModel,
                AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                startTimer = true
            ) {},
            App.isVIP()
        )
    }

    override fun sure(dataBean: MultiSceneData) {
        // A null id throws here; an id of zero or below unlocks with no resourceId.
        V5UnlockManager.unlock(fragment.requireActivity(),
            V5UnlockPoint.AI_V5_MULTI_SCENE_ENTER,
            resourceId = dataBean.id!!.takeIf { it > 0 }?.toString(),
            adTrigger = AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value
        ) {
            // Only the last character of sceneType picks the screen: "group_2" opens
            // TwoChatActivity, "x3" opens ThereChatActivity, and a null sceneType or any other
            // ending opens nothing.
            if(dataBean.sceneType?.takeLast(1)=="2"){
                fragment.requireActivity().startActivity(Intent(fragment.requireActivity(),TwoChatActivity::class.java).apply {
                    // Both branches pass the full scene object under the same "SceneData" key.
                    putExtra("SceneData",dataBean)
                })
            }else if(dataBean.sceneType?.takeLast(1)=="3"){
                fragment.requireActivity().startActivity(Intent(fragment.requireActivity(),ThereChatActivity::class.java).apply {
                    putExtra("SceneData",dataBean)
                })
            }
        }
    }

    /**
     * Role taps are ignored by this listener.
     */
    override fun role(dataBean: AIDetailsData?, position: Int) {

    }

    override fun lookAds(dataBean: AIDetailsData?, position: Int) {

        // VIP users skip the rewarded ad and get the same lookAds call that the ad callback makes
        // for everyone else.
        if (App.isVIP()) {
            selectRoleDialog.lookAds(dataBean, position)
            return
        }
        // On this path the dialog hears of the result only through the callback, so if the
        // callback never runs, selectRoleDialog.lookAds is not called. The host activity must be a
        // BaseActivity because its loadingDialog is taken from that cast.
        AdShowManager.showRewardAd(
            fragment.requireActivity(),
            object : RewardAdStateDelegate(
                fragment.adsViewModel,
                AdTrigger.AI_SCENE_PEOPLE_UNLOCK.value,
                AdIdGenerator.generateIdForAdGroupId(),
                false,
                0,
                loadingDialog = (fragment.activity as BaseActivity<*, *>).loadingDialog,
                callback = {
                    selectRoleDialog.lookAds(dataBean, position)
                }
            ) {},
            false
        )
    }

    /**
     * The container must be non-null, because the !! throws if the dialog passes null.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        AdShowManager.showNativeAd(
            fragment.requireActivity(),
            nativeAdView!!,
            object : NativeAdStateDelegate(
                fragment.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ) {},
            App.isVIP()
        )
    }
}
