/*
 * Reports ad viewing events to the server through BehaviorRepository and returns nothing to the
 * caller. Each upload runs in its own coroutine on viewModelScope. A failure is only logged, so
 * one failed report does not stop later ones.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads

import androidx.lifecycle.viewModelScope
import com.cssky.adadapter.model.AdEcpmInfo
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.BehaviorRepository
import kotlinx.coroutines.launch

/**
 * 全局广告 ViewModel（App 持有），负责广告行为上报
 */
class AdsViewModel : BaseViewModel() {
    private val repository by lazy { BehaviorRepository() }

    fun uploadAdBehavior(
        groupId: String,
        triggerPoint: String,
        behaviorType: String,
        packageName: String,
        lookAdNum: Int,
        isPreAd: Boolean,
        adEcpmInfo: AdEcpmInfo
    ) {
        // All seven arguments are forwarded exactly as given; lookAdNum and isPreAd are not
        // checked here.
        viewModelScope.launch {
            try {
                repository.uploadAdBehavior(groupId, triggerPoint, behaviorType, packageName, lookAdNum, isPreAd, adEcpmInfo)
            } catch (e: Exception) {
                LogUtil.e("AdsViewModel", "uploadAdBehavior error: ${e.message}")
            }
        }
    }
}
