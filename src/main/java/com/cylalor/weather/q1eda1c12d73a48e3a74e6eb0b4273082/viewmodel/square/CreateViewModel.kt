/*
 * Backs the my-roles, multi-scene creation and story casting screens. Each method calls
 * RoleRepository or SquareRepository through the base request helper and posts into its own
 * LiveData. Role lists are copied into MutableLists before posting, so observers get a list they
 * may edit. storySelectRoles and multiSceneCreate use the private overload at the bottom, which
 * also posts a failure message to a dedicated error field; storyEnter, unlike HaremViewModel's
 * version, has no error field.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5StoryRoleBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5StorySelectRolesRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneCreateData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryDetailData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryEnterData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.MyRoleListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.RoleRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SquareRepository

/**
 * 我的角色、创建多人场景与剧情选角：可选角色、剧情详情、选角提交、进入剧情、创建场景
 */
class CreateViewModel : BaseViewModel() {
    private val roleRepository by lazy { RoleRepository() }
    val myRoleListResult = MutableLiveData<MutableList<MyRoleListData>?>()

    /**
     * toMutableList always builds a new list, so edits to the posted list leave the repository's
     * list as it was.
     */
    fun myRoleList() = request(myRoleListResult) { roleRepository.myRoleList().toMutableList() }

    /**
     * Declared after myRoleList but still lazy, so it is built on the first squareRepository call
     * no matter where it sits.
     */
    private val squareRepository by lazy { SquareRepository() }

    val intimacyListResult = MutableLiveData<MutableList<AIDetailsData>>()
    val storyDetailResult = MutableLiveData<StoryDetailData>()
    val storySelectRolesResult = MutableLiveData<Boolean>()
    val storySelectRolesError = MutableLiveData<String>()
    val storyEnterResult = MutableLiveData<StoryEnterData>()
    val multiSceneCreateResult = MutableLiveData<MultiSceneCreateData>()
    val multiSceneCreateError = MutableLiveData<String>()

    fun intimacyList(keyword: String, gender: Int?) =
        request(intimacyListResult) { squareRepository.intimacyList(keyword, gender).toMutableList() }

    fun storyDetail(storyId: String) = request(storyDetailResult) { squareRepository.storyDetail(storyId) }

    fun storyEnter(storyId: String) = request(storyEnterResult) { squareRepository.storyEnter(storyId) }

    /**
     * The five arguments are packed in order into one V5StorySelectRolesRequest, the same shape
     * HaremViewModel sends to HaremRepository.
     */
    fun storySelectRoles(operationId: String, resourceId: String, storyId: Long, roleBindings: List<V5StoryRoleBinding>, scene: String) =
        request(storySelectRolesResult, storySelectRolesError) {
            squareRepository.storySelectRoles(V5StorySelectRolesRequest(operationId, resourceId, storyId, roleBindings, scene))
        }

    /**
     * characterIds is a list of Int ids passed through as is; failures are also posted to
     * multiSceneCreateError.
     */
    fun multiSceneCreate(desc: String, characterIds: List<Int>, operationId: String, resourceId: String) =
        request(multiSceneCreateResult, multiSceneCreateError) {
            squareRepository.multiSceneCreate(desc, characterIds, operationId, resourceId)
        }

    /** 失败时另把错误投递到 [error] */
    private fun <T> request(result: MutableLiveData<T>, error: MutableLiveData<String>, block: suspend () -> T) =
        request(result) {
            // Rethrowing after posting the message keeps the failure visible to the base request;
            // without the rethrow, this branch would need to return a T.
            try {
                block()
            } catch (e: Exception) {
                error.value = e.message ?: e.javaClass.simpleName
                throw e
            }
        }
}
