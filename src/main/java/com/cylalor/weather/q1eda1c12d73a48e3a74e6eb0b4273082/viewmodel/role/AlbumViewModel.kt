/*
 * Loads and unlocks a role's private album. The list uses the base request helper, while the
 * unlock runs its own coroutine and catches the failure itself, so that failure reaches observers
 * only through the error field.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.role

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.AlbumListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.RoleRepository
import kotlinx.coroutines.launch

/** 私密相册：列表与解锁（解锁失败投递 privateAlbumUnlockError） */
class AlbumViewModel : BaseViewModel() {
    private val roleRepository by lazy { RoleRepository() }
    val privateAlbumListResult = MutableLiveData<List<AlbumListData>>()
    val privateAlbumUnlockResult = MutableLiveData<Boolean>()
    val privateAlbumUnlockError = MutableLiveData<String>()

    /**
     * A new ChatRepository is made per call, while the unlock uses the lazy roleRepository.
     */
    fun privateAlbumList(aiId: String) = request(privateAlbumListResult) { ChatRepository().privateAlbumList(aiId) }

    fun privateAlbumUnlock(aiId: Int, albumId: Int, operationId: String) {
        // viewModelScope runs on the main dispatcher, so setting value directly is allowed, and
        // the job is cancelled when the view model is cleared.
        viewModelScope.launch {
            try {
                privateAlbumUnlockResult.value = roleRepository.privateAlbumUnlock(aiId, albumId, operationId)
            } catch (e: Exception) {
                // An exception without a message falls back to its class's simple name.
                privateAlbumUnlockError.value = e.message ?: e.javaClass.simpleName
            }
        }
    }
}
