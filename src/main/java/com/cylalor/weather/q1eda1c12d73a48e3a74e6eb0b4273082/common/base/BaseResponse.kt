package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base

/**
 * 接口统一返回体：code 为 [SUCCESS_CODE] 时 data 有效，否则 msg 为错误信息
 */
data class BaseResponse<T>(
    val code: Int,
    val msg: String?,
    val data: T?
) {
    companion object {
        const val SUCCESS_CODE = 200
    }
}
