/*
 * Adapts a one-argument Kotlin function into a LiveData Observer that forwards each changed value
 * to that function. Equality and hash code both come from the wrapped function, so two wrappers of
 * one lambda compare and hash the same.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

// 将Lambda包装为Observer，并通过FunctionAdapter暴露原函数，供equals/hashCode比较
internal class ObserverFunctionAdapter(
    private val function: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        // Any other Observer that also exposes a function delegate can be equal to this one, not
        // only instances of this class.
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function
}
