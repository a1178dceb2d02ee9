/*
 * Saves a role's persona description and preference: personaMaskSave hands all five arguments to
 * ChatRepository through the base request helper, and the repository's Boolean answer fills
 * personaMaskSaveResult.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository

/**
 * 人设设置页：保存人设描述与偏好
 */
class PersonaSettingViewModel : BaseViewModel() {
    /**
     * Built on first use, so creating the view model does not create a repository.
     */
    private val repository by lazy { ChatRepository() }

    val personaMaskSaveResult = MutableLiveData<Boolean>()

    fun personaMaskSave(roleId: Long, description: String, preference: String, operationId: String, resourceId: String) =
        request(personaMaskSaveResult) { repository.personaMaskSave(roleId, description, preference, operationId, resourceId) }
}
