/*
 * Adapts a Kotlin lambda into a lifecycle Observer whose equals and hashCode follow the wrapped
 * function, so two wrappers of the same lambda count as one observer.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class LambdaObserver<T>(private val onChange: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = onChange

    override fun onChanged(value: T) = onChange(value)

    // 与任意同样包装了函数的 Observer 按所包装的函数比较
    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter && this.functionDelegate == other.functionDelegate

    override fun hashCode() = functionDelegate.hashCode()
}
