/*
 * Fetches one role's detail by aiId through a lazily built ChatRepository and publishes it to
 * characterDetailResult via the base request helper.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.role

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.CharacterDetailData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ChatRepository

/** 角色简介 */
class InfoViewModel : BaseViewModel() {
    private val chatRepository by lazy { ChatRepository() }
    val characterDetailResult = MutableLiveData<CharacterDetailData>()

    /**
     * aiId is passed through as given, and each call replaces the previous detail.
     */
    fun characterDetail(aiId: String) = request(characterDetailResult) { chatRepository.characterDetail(aiId) }
}
