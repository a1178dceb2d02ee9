/*
 * Serves the home screen: each method passes its arguments to ContentRepository through the base
 * request helper and fills the matching Result field. The one exception is intimacyBoostByAd,
 * which uses a fresh ChatRepository per call. haremCheckJoin, haremJoin and haremExpand are
 * independent calls, and any order between them is up to the caller.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.AIConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremCheckJoinData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremExpandData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.RolePageListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IntimacyBoostByAdData

/**
 * 首页：角色列表、点击统计、加入后宫
 */
class HomeViewModel : BaseViewModel() {
    /**
     * Lazy, so it is built on the first request and shared by all later ones.
     */
    private val contentRepository by lazy { ContentRepository() }

    val recommendAllResult = MutableLiveData<RolePageListData>()
    val contentAiAdClickStatAddResult = MutableLiveData<Boolean>()
    val haremCheckJoinResult = MutableLiveData<HaremCheckJoinData>()
    val haremJoinResult = MutableLiveData<Boolean>()
    val haremExpandResult = MutableLiveData<HaremExpandData>()
    val contentAiAdConfigPageResult = MutableLiveData<AIConfigData>()
    val intimacyBoostByAdResult = MutableLiveData<IntimacyBoostByAdData>()

    /**
     * pageNo, pageSize and gender go through unchecked; page numbering and size limits are
     * whatever the repository expects.
     */
    fun recommendAll(pageNo: Int, pageSize: Int, gender: Int) =
        request(recommendAllResult) { contentRepository.recommendAll(pageNo, pageSize, gender) }

    fun contentAiAdClickStatAdd(aiAdConfigId: String, source: String) =
        request(contentAiAdClickStatAddResult) { contentRepository.contentAiAdClickStatAdd(aiAdConfigId, source) }

    fun haremCheckJoin(aiId: String) = request(haremCheckJoinResult) { contentRepository.haremCheckJoin(aiId) }

    /**
     * operationId and resourceId pass untouched to ContentRepository.haremJoin, the same call that
     * SquareViewModel and HaremViewModel make.
     */
    fun haremJoin(aiId: String, operationId: String, resourceId: String) =
        request(haremJoinResult) { contentRepository.haremJoin(aiId, operationId, resourceId) }

    fun haremExpand(operationId: String, resourceId: String) =
        request(haremExpandResult) { contentRepository.haremExpand(operationId, resourceId) }

    fun contentAiAdConfigPage(pageNo: Int, pageSize: Int, gender: Int, type: String) =
        request(contentAiAdConfigPageResult) { contentRepository.contentAiAdConfigPage(pageNo, pageSize, gender, type) }

    /**
     * Creates a new ChatRepository on each call instead of keeping one the way contentRepository
     * is kept.
     */
    fun intimacyBoostByAd(aiId: String, adGroupId: String) =
        request(intimacyBoostByAdResult) { ChatRepository().intimacyBoostByAd(aiId, adGroupId) }
}
