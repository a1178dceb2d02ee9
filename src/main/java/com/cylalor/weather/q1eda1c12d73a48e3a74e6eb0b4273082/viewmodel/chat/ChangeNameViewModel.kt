/*
 * Loads and saves an exclusive identity for one AI character through RoleRepository, plus two
 * unlock calls that each carry an ad group id. Every call is keyed by aiId and writes its own
 * nullable LiveData, so observers must handle null on all four.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.IdentitySaveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.RoleRepository

/** 专属身份：读取、保存，背景人设与角色关系看视频解锁 */
class ChangeNameViewModel : BaseViewModel() {
    private val roleRepository by lazy { RoleRepository() }
    val identityGetResult = MutableLiveData<IdentitySaveData?>()
    val identitySaveResult = MutableLiveData<IdentitySaveData?>()
    val identityUnlockBgPersonaResult = MutableLiveData<IdentitySaveData?>()
    val identityUnlockRoleRelationResult = MutableLiveData<IdentitySaveData?>()

    fun identityGet(aiId: String) = request(identityGetResult) { roleRepository.identityGet(aiId) }

    /**
     * The name, background persona and role relation are sent together, so the page must supply
     * all three even when only one changed.
     */
    fun identitySave(aiId: String, exclusiveName: String, bgPersona: String, roleRelation: String) =
        request(identitySaveResult) { roleRepository.identitySave(aiId, exclusiveName, bgPersona, roleRelation) }

    fun identityUnlockBgPersona(aiId: String, adGroupId: String) =
        request(identityUnlockBgPersonaResult) { roleRepository.identityUnlockBgPersona(aiId, adGroupId) }

    fun identityUnlockRoleRelation(aiId: String, adGroupId: String) =
        request(identityUnlockRoleRelationResult) { roleRepository.identityUnlockRoleRelation(aiId, adGroupId) }
}
