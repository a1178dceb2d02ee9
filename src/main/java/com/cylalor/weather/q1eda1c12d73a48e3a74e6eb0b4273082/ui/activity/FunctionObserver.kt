/*
 * Wraps a Kotlin function as a LiveData Observer that passes each value on to it. Equality and
 * hash code follow the wrapped function, so two wrappers around the same function instance compare
 * as the same observer.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import androidx.lifecycle.Observer

/**
 * 用于liveData订阅，作为observe参数
 */
internal class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T> {

    override fun equals(other: Any?): Boolean {
        if (other is FunctionObserver<*>) {
            return function == other.function
        }
        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    /**
     * liveData 数据返回结果
     */
    override fun onChanged(value: T) {
        function.invoke(value)
    }
}
