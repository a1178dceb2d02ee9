package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class SquareFragmentSamLifecycleObserver(private val function: Function1<Any?, Unit>) :
    Observer<Any?>, FunctionAdapter {
    override fun onChanged(p0: Any?) {
        function.invoke(p0)
    }

    /**
     * Equality and hash follow the wrapped function, so two wrappers of the same lambda count as
     * the same observer.
     */
    override fun equals(other: Any?): Boolean {
        val shouldEqual = other is Observer<*> && other is FunctionAdapter
        if (!shouldEqual) return false
        return this.functionDelegate == (other as FunctionAdapter).functionDelegate
    }

    override fun hashCode(): Int {
        return this.functionDelegate.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }
}
