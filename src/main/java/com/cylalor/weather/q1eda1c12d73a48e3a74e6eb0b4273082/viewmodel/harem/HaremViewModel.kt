package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.harem

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.V5UnlockRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.UnlockGrant
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockQueryEvent
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository

/**
 * 后宫与 V5 解锁
 */
class HaremViewModel : BaseViewModel() {
    private val contentRepository by lazy { ContentRepository() }

    val unlockQueryResult = MutableLiveData<V5UnlockQueryEvent>()
    val unlockCompleteResult = MutableLiveData<UnlockGrant>()

    fun unlockQuery(operationId: String, businessCode: String, aiId: Int?, resourceId: String) = request(unlockQueryResult) {
        V5UnlockQueryEvent(
            operationId, businessCode,
            contentRepository.v5UnlockQuery(V5UnlockRequest(operationId, businessCode, aiId, resourceId))
        )
    }

    fun unlockComplete(request: V5UnlockRequest) = request(unlockCompleteResult) { contentRepository.v5UnlockComplete(request) }
}
