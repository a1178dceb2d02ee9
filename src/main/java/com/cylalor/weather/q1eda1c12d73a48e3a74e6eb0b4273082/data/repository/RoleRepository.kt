/*
 * Character-centre calls: private albums, moments, custom role deletion, exclusive identity, own
 * roles, sleep list, image upload and moment publishing. Content endpoints use a lazily created
 * ContentApiService; only customRoleDelete uses the lazily created SquareApiService. Several
 * methods reuse one request class across endpoints, so the endpoint, not the request type, decides
 * the action. Each call runs inside the inherited execute.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.CharacterDetailRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ContentApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.DressChangeUnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.IdentitySaveRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.MomentPublishRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.PrivateAlbumUnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.SquareApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.UnlockRoleRelationRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.UploadImageRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5UnlockOperationRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig

/**
 * 角色中心：私密相册解锁、朋友圈、删除自建角色、专属身份、我的角色、哄睡列表、图片上传与动态发布
 */
class RoleRepository : BaseRepository() {
    private val contentService by lazy { RetrofitConfig.createService(ContentApiService::class.java) }
    private val squareService by lazy { RetrofitConfig.createService(SquareApiService::class.java) }

    /**
     * aiId and albumId are Ints here, while the other methods take aiId as a String.
     */
    suspend fun privateAlbumUnlock(aiId: Int, albumId: Int, operationId: String) =
        execute { contentService.privateAlbumUnlock(PrivateAlbumUnlockRequest(aiId, albumId, operationId)) }

    /**
     * Moments and identity lookups both send a CharacterDetailRequest holding only the aiId.
     */
    suspend fun momentsGet(aiId: String) = execute { contentService.momentsGet(CharacterDetailRequest(aiId)) }

    /**
     * Moments unlock reuses DressChangeUnlockRequest with the aiId and adGroupId.
     */
    suspend fun momentsUnlock(aiId: String, adGroupId: String) =
        execute { contentService.momentsUnlock(DressChangeUnlockRequest(aiId, adGroupId)) }

    /**
     * roleId is sent twice: as the first argument and as the second field of
     * V5UnlockOperationRequest.
     */
    suspend fun customRoleDelete(roleId: String) = execute { squareService.customRoleDelete(roleId, V5UnlockOperationRequest("", roleId)) }

    suspend fun myRoleList() = execute { contentService.myRoleList() }

    suspend fun identityGet(aiId: String) = execute { contentService.identityGet(CharacterDetailRequest(aiId)) }

    suspend fun identitySave(aiId: String, exclusiveName: String, bgPersona: String, roleRelation: String) =
        execute { contentService.identitySave(IdentitySaveRequest(aiId, exclusiveName, bgPersona, roleRelation)) }

    /**
     * Background-persona and role-relation unlocks send the same UnlockRoleRelationRequest and
     * differ only by endpoint.
     */
    suspend fun identityUnlockBgPersona(aiId: String, adGroupId: String) =
        execute { contentService.identityUnlockBgPersona(UnlockRoleRelationRequest(aiId, adGroupId)) }

    suspend fun identityUnlockRoleRelation(aiId: String, adGroupId: String) =
        execute { contentService.identityUnlockRoleRelation(UnlockRoleRelationRequest(aiId, adGroupId)) }

    suspend fun haremSleepList() = execute { contentService.haremSleepList() }

    /**
     * The image travels as a String in the request body next to fileName.
     */
    suspend fun uploadImage(fileName: String, data: String) = execute { contentService.uploadImage(UploadImageRequest(fileName, data)) }

    /**
     * imageUrl may be null; the four values are placed positionally into MomentPublishRequest,
     * three of them Strings.
     */
    suspend fun publishMoment(content: String, imageUrl: String?, operationId: String, resourceId: String) =
        execute { contentService.publishMoment(MomentPublishRequest(content, imageUrl, operationId, resourceId)) }
}
