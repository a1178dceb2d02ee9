/*
 * Covers content features outside chat: unlock setup, guide onboarding, recommendations, harem,
 * membership and payments, orders, and search. Everything goes through one lazily created
 * ContentApiService wrapped in execute. v5UnlockQuery returns the unlock options, and
 * v5UnlockComplete returns an UnlockGrant whose operationId and resourceId are what haremJoin and
 * haremExpand here, and several ChatRepository methods, take. Most methods declare their return
 * types, which fixes what execute must yield.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ContentApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.AiAdClickStatAddRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.AiAdConfigPageRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.CharacterDetailRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.HaremExpandUnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.HaremJoinRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.RecommendAllRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5UnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremCheckJoinData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.HaremExpandData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.GiftNewUserPurchaseData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.MemberPackageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.PayEntranceMethodData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.PaymentV3Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.InitiationOfPaymentsV3Request
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.QueryPatmentRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockQueryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.RolePageListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.GuideHobbyTagsByGenderRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.GuideSubmitV5Request
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AiIntimacyConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.GuideHobbyTagV5Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.GuidePreferenceV5Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.PageRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SearchQueryRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SearchSuggestRequest

class ContentRepository : BaseRepository() {

    /**
     * Created on first use and kept for this repository instance.
     */
    private val apiService by lazy {
        RetrofitConfig.createService(ContentApiService::class.java)
    }

    /**
     * Returns the server's unlock configs unfiltered, one per code with its ad count.
     */
    suspend fun unlockConfigGetAll(): List<UnlockConfigData> = execute { apiService.unlockConfigGetAll() }

    suspend fun getAiIntimacy(): List<AiIntimacyConfigData> = execute { apiService.getAiIntimacy() }

    /**
     * Takes no arguments; returns the Boolean from the greeting call.
     */
    suspend fun greetingTrigger(): Boolean = execute { apiService.greetingTrigger() }

    /**
     * gender is sent unchanged inside GuideHobbyTagsByGenderRequest.
     */
    suspend fun guideHobbyTagsByGender(gender: Int): List<GuideHobbyTagV5Data> =
        execute { apiService.guideHobbyTagsByGender(GuideHobbyTagsByGenderRequest(gender)) }

    /**
     * tagIds may be null and is forwarded as is with the other four values.
     */
    suspend fun guideSubmitV5(
        gender: Int,
        tagIds: List<Long>?,
        character: String,
        hobby: String,
        type: Int
    ): GuidePreferenceV5Data = execute {
        apiService.guideSubmitV5(GuideSubmitV5Request(gender, tagIds, character, hobby, type))
    }

    /**
     * Paging starts from the given pageNo; RolePageListData.current defaults to 1 when the
     * response leaves it out.
     */
    suspend fun recommendAll(pageNo: Int, pageSize: Int, gender: Int): RolePageListData =
        execute { apiService.recommendAll(RecommendAllRequest(pageNo, pageSize, gender)) }

    suspend fun contentAiAdClickStatAdd(aiAdConfigId: String, source: String): Boolean =
        execute { apiService.contentAiAdClickStatAdd(AiAdClickStatAddRequest(aiAdConfigId, source)) }

    /**
     * The only method here apart from the two search calls and memberOrderPage with no declared
     * return type.
     */
    suspend fun contentAiAdConfigPage(pageNum: Int, pageSize: Int, gender: Int, type: String) =
        execute { apiService.contentAiAdConfigPage(AiAdConfigPageRequest(pageNum, pageSize, gender, type)) }

    /**
     * aiId is wrapped in CharacterDetailRequest, the same as in ChatRepository.
     */
    suspend fun haremCheckJoin(aiId: String): HaremCheckJoinData = execute { apiService.haremCheckJoin(CharacterDetailRequest(aiId)) }

    suspend fun haremJoin(aiId: String, operationId: String, resourceId: String): Boolean =
        execute { apiService.haremJoin(HaremJoinRequest(aiId, operationId, resourceId)) }

    suspend fun haremExpand(operationId: String, resourceId: String): HaremExpandData =
        execute { apiService.haremExpand(HaremExpandUnlockRequest(operationId, resourceId)) }

    /**
     * Query and complete take the same V5UnlockRequest type, which the caller builds.
     */
    suspend fun v5UnlockQuery(request: V5UnlockRequest): V5UnlockQueryData = execute { apiService.v5UnlockQuery(request) }

    suspend fun v5UnlockComplete(request: V5UnlockRequest): UnlockGrant = execute { apiService.v5UnlockComplete(request) }

    /**
     * packageCode is nullable and goes straight to the service without a wrapper.
     */
    suspend fun memberPackageList(packageCode: String?): List<MemberPackageData> = execute { apiService.memberPackageList(packageCode) }

    /**
     * GiftPackage.memberPackageId is nullable, so callers need a non-null value before calling
     * this.
     */
    suspend fun giftNewUserPurchaseStatus(memberPackageId: Long): GiftNewUserPurchaseData =
        execute { apiService.giftNewUserPurchaseStatus(memberPackageId) }

    suspend fun getPaymentMethodV3(): List<PayEntranceMethodData> = execute { apiService.getPaymentMethodV3() }

    /**
     * All three arguments are nullable and forwarded into InitiationOfPaymentsV3Request.
     */
    suspend fun initiationOfPaymentsV3(priceId: String?, payChannel: String?, purchaseSource: String?): PaymentV3Data =
        execute { apiService.initiationOfPaymentsV3(InitiationOfPaymentsV3Request(priceId, payChannel, purchaseSource)) }

    /**
     * The payment result comes back as a plain String for the caller to interpret.
     */
    suspend fun queryPaymentResult(orderNo: String): String = execute { apiService.queryPaymentResult(QueryPatmentRequest(orderNo)) }

    /**
     * pageNum and pageSize are wrapped in a generic PageRequest.
     */
    suspend fun memberOrderPage(pageNum: Int, pageSize: Int) = execute { apiService.memberOrderPage(PageRequest(pageNum, pageSize)) }

    /**
     * Suggest and query take the same keyword and category pair, so one category value can drive
     * both.
     */
    suspend fun searchSuggest(keyword: String, category: String) = execute { apiService.searchSuggest(SearchSuggestRequest(keyword, category)) }

    suspend fun searchQuery(keyword: String, category: String) = execute { apiService.searchQuery(SearchQueryRequest(keyword, category)) }
}
