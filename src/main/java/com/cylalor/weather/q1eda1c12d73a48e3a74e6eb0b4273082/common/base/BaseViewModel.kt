/*
 * Base ViewModel that runs suspend requests in viewModelScope and publishes each outcome through
 * LiveData as a loading state, a plain error message or an ApiException. Behavior records are sent
 * through a lazily created BehaviorRepository, and their failures are logged and dropped.
 * isGloballyHandledError singles out code 609 for screens that leave it to a shared handler.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.exception.ApiException
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.BehaviorRepository
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    companion object {
        /** 心动币不足：由引导充值统一处理，页面不再单独提示 */
        const val CODE_COIN_SHORT = 609

        fun isGloballyHandledError(code: Int) = code == CODE_COIN_SHORT
    }

    val loadingState = MutableLiveData<LoadingState>()
    val errorState = MutableLiveData<String>()
    val apiException = MutableLiveData<ApiException>()

    private val behaviorRepository by lazy { BehaviorRepository() }

    /**
     * 发起请求并把结果投递到 [result]；业务错误（[ApiException]）投递 [apiException]，其他失败更新 [errorState]
     */
    protected fun <T> request(result: MutableLiveData<T>, block: suspend () -> T) {
        // viewModelScope runs on the main dispatcher, so the value assignments here are legal; the
        // block itself must switch threads, as BaseRepository.execute does.
        viewModelScope.launch {
            loadingState.value = LoadingState.Loading
            try {
                // loadingState becomes Success only after result is set, so observers of both see
                // the data first.
                result.value = block()
                loadingState.value = LoadingState.Success
            } catch (e: ApiException) {
                LogUtil.e(javaClass.simpleName, "api error ${e.code}: ${e.msg}")
                apiException.value = e
                loadingState.value = LoadingState.Error
            } catch (e: Exception) {
                LogUtil.e(javaClass.simpleName, "request error: ${e.message}", e)
                // Falls back to the exception's class name when there is no message.
                errorState.value = e.message ?: e.javaClass.simpleName
                loadingState.value = LoadingState.Error
            }
        }
    }

    /**
     * 行为记录上报，失败只记日志
     */
    fun behaviorAdd(
        triggerType: String,
        behaviorModule: String,
        behaviorType: String,
        pageName: String,
        pageDesc: String,
        moduleDesc: String,
        name: String,
        referer: String,
        refererId: String
    ) {
        viewModelScope.launch {
            try {
                behaviorRepository.behaviorAdd(
                    triggerType, behaviorModule, behaviorType, pageName, pageDesc,
                    moduleDesc, name, referer, refererId
                )
            } catch (e: Exception) {
                LogUtil.e(javaClass.simpleName, "behaviorAdd error: ${e.message}")
            }
        }
    }
}
