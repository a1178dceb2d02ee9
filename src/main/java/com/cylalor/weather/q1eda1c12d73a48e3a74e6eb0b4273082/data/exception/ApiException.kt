package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.exception

/**
 * 接口业务错误（HTTP 错误或 BaseResponse.code 非成功）
 */
class ApiException(val code: Int, val msg: String) : Exception(msg)
