package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.exception.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Helpers for repositories that turn a Retrofit call into its data. execute runs the call on the
 * IO dispatcher, rejects a non-2xx HTTP status, then unwraps the response body. Both failure paths
 * throw ApiException, which BaseViewModel.request catches separately from other exceptions.
 */
open class BaseRepository {

    /**
     * 在 IO 线程执行请求
     */
    protected suspend fun <T> requestIO(block: suspend () -> Response<BaseResponse<T>>): Response<BaseResponse<T>> =
        withContext(Dispatchers.IO) { block() }

    /**
     * HTTP 状态非 2xx 时抛出 [ApiException]
     */
    protected fun <T> handleResult(response: Response<BaseResponse<T>>): Response<BaseResponse<T>> {
        if (!response.isSuccessful) {
            throw ApiException(response.code(), response.message())
        }
        return response
    }

    /**
     * 取出 data；没有返回体或业务码非成功时抛出 [ApiException]
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> checkResponse(code: Int, message: String, body: BaseResponse<T>?): T {
        // A 2xx response without a body is reported with the HTTP code and message.
        if (body == null) {
            throw ApiException(code, message)
        }
        if (body.code != BaseResponse.SUCCESS_CODE) {
            // Example: a body with code 609 and a null msg throws ApiException(609, the HTTP
            // message).
            throw ApiException(body.code, body.msg ?: message)
        }
        // The cast is unchecked, so a successful body with null data returns null typed as T.
        return body.data as T
    }

    /**
     * requestIO + handleResult + checkResponse 的组合
     */
    protected suspend fun <T> execute(block: suspend () -> Response<BaseResponse<T>>): T {
        val response = handleResult(requestIO(block))
        return checkResponse(response.code(), response.message(), response.body())
    }
}
