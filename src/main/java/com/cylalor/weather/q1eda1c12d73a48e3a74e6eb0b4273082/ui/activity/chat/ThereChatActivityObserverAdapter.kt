/*
 * Wraps a Kotlin function as an AndroidX Observer and forwards every changed value to it. Equality
 * and hashCode both go through the wrapped function, so two adapters around the same function
 * instance match in equality-based lookups.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ThereChatActivityObserverAdapter(private val function: (value:Any?) -> Unit) :Observer<Any?>, FunctionAdapter {
     override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
