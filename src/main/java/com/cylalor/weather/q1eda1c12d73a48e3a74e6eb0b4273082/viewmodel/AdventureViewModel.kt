/*
 * Routes every adventure call through request. adventureStatus, adventureStart and adventureClaim
 * share adventureStatusResult as their target, and singleUnlockedRoles targets its own list.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.adventure.AdventureStatusData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.AdventureRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.MessageRepository

/**
 * 冒险：状态、出发与领奖都以最新状态作答；小队角色的名字取自可组队的角色
 */
class AdventureViewModel : BaseViewModel() {
    private val repository by lazy { AdventureRepository() }

    val adventureStatusResult = MutableLiveData<AdventureStatusData>()
    val singleUnlockedRolesResult = MutableLiveData<List<AIDetailsData>>()

    fun adventureStatus() = request(adventureStatusResult) { repository.adventureStatus() }

    /**
     * aiIds and friendIds are passed unchanged; nothing here checks them for emptiness or
     * duplicates.
     */
    fun adventureStart(aiIds: List<Int>, friendIds: List<String>) = request(adventureStatusResult) { repository.adventureStart(aiIds, friendIds) }

    fun adventureClaim(stageId: Int) = request(adventureStatusResult) { repository.adventureClaim(stageId) }

    /**
     * A new MessageRepository is built on each call, unlike the lazily kept AdventureRepository.
     */
    fun singleUnlockedRoles() = request(singleUnlockedRolesResult) { MessageRepository().singleUnlockedRoles() }
}
