/*
 * Feeds the intimacy ranking page from three lazily built repositories. RankingRepository handles
 * rankings, the intimacy list, the nickname update and user detail; ChatRepository handles ad
 * config and intimacy adds; ContentRepository handles the config page. Each method is a one-line
 * pass through the base request helper into its own LiveData, and none of them reads another's
 * result.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.ranking.IntimacyRankingData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.AIConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.UserDetailData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.RankingRepository

/**
 * 亲密度排行：角色与其榜单、我的榜单昵称、选角、看广告加亲密度
 */
class IntimacyRankingViewModel : BaseViewModel() {
    private val rankingRepository by lazy { RankingRepository() }
    private val chatRepository by lazy { ChatRepository() }
    private val contentRepository by lazy { ContentRepository() }

    val rankingResult = MutableLiveData<IntimacyRankingData>()
    val getAiAdConfigResult = MutableLiveData<AIDetailsData>()
    val intimacyListResult = MutableLiveData<List<AIDetailsData>>()
    val userInfoUpdateResult = MutableLiveData<Boolean>()
    val aiIntimacyAddResult = MutableLiveData<IntimacyConfigData>()
    val userInfoDetailResult = MutableLiveData<UserDetailData>()
    val contentAiAdConfigPageResult = MutableLiveData<AIConfigData>()

    /**
     * aiId and gender go through unchanged, and rankingResult holds only the value posted last,
     * whichever ranking was asked for.
     */
    fun ranking(aiId: String, gender: Int) = request(rankingResult) { rankingRepository.ranking(aiId, gender) }

    fun getAiAdConfig(aiId: String) = request(getAiAdConfigResult) { chatRepository.getAiAdConfig(aiId) }

    fun intimacyList(keyword: String, gender: Int?) = request(intimacyListResult) { rankingRepository.intimacyList(keyword, gender) }

    /**
     * nickname is nullable and is passed on as is; what a null does is up to RankingRepository.
     */
    fun userInfoUpdate(nickname: String?) = request(userInfoUpdateResult) { rankingRepository.userInfoUpdate(nickname) }

    /**
     * source is a free string passed to the repository, and the returned IntimacyConfigData lands
     * in aiIntimacyAddResult.
     */
    fun aiIntimacyAdd(aiId: String, source: String) = request(aiIntimacyAddResult) { chatRepository.aiIntimacyAdd(aiId, source) }

    fun userInfoDetail() = request(userInfoDetailResult) { rankingRepository.userInfoDetail() }

    fun contentAiAdConfigPage(pageNo: Int, pageSize: Int, gender: Int, type: String) =
        request(contentAiAdConfigPageResult) { contentRepository.contentAiAdConfigPage(pageNo, pageSize, gender, type) }
}
