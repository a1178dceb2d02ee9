/*
 * Shares the latest gift payment result through LiveData, and reset clears it to null.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage

import androidx.lifecycle.MutableLiveData

/**
 * 礼物支付结果
 */
object GiftPayResultHolder {
    val result = MutableLiveData<Boolean?>()
    fun reset() { result.value = null }
}
