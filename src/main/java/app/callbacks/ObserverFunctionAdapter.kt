/*
 * Adapts a one-argument function into an Observer whose identity follows the wrapped function, so
 * two adapters around the same function are equal. The four constructors set kind 0 to 3: kinds 0
 * to 2 hold a CallbackDispatcher and kind 3 holds a StatementResultHandler. Every method switches
 * on kind, and its branches differ only in the cast.
 */
package app.callbacks

import androidx.lifecycle.Observer
import app.dispatch.CallbackDispatcher
import kotlin.jvm.internal.FunctionAdapter

// Wraps a function as an Observer; kind records which constructor built it and so the delegate's type.
class ObserverFunctionAdapter private constructor(val kind: Int, val delegate: Function1<*, *>) : Observer<Any?>, FunctionAdapter {
    constructor(function: CallbackDispatcher) : this(0, function)

    /**
     * The Byte is never read; it only picks this overload, giving kind 1.
     */
    constructor(function: CallbackDispatcher, b: Byte) : this(1, function)

    constructor(function: CallbackDispatcher, c: Char) : this(2, function)

    internal constructor(function: StatementResultHandler) : this(3, function)

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> (delegate as CallbackDispatcher).invoke(value)
            1 -> (delegate as CallbackDispatcher).invoke(value)
            2 -> (delegate as CallbackDispatcher).invoke(value)
            else -> (delegate as StatementResultHandler).invoke(value)
        }
    }

    /**
     * Any Observer that is also a FunctionAdapter with an equal function delegate counts as equal,
     * even one of another class.
     */
    override fun equals(other: Any?): Boolean {
        return when (kind) {
            0 -> other is Observer<*> && other is FunctionAdapter && (delegate as CallbackDispatcher) == other.getFunctionDelegate()
            1 -> other is Observer<*> && other is FunctionAdapter && (delegate as CallbackDispatcher) == other.getFunctionDelegate()
            2 -> other is Observer<*> && other is FunctionAdapter && (delegate as CallbackDispatcher) == other.getFunctionDelegate()
            else -> other is Observer<*> && other is FunctionAdapter && (delegate as StatementResultHandler) == other.getFunctionDelegate()
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        return when (kind) {
            0 -> delegate as Function1<*, *>
            1 -> delegate as Function1<*, *>
            2 -> delegate as Function1<*, *>
            else -> delegate as Function1<*, *>
        }
    }

    /**
     * Hashes the delegate alone, so equal adapters hash alike.
     */
    override fun hashCode(): Int {
        return when (kind) {
            0 -> delegate.hashCode()
            1 -> delegate.hashCode()
            2 -> delegate.hashCode()
            else -> delegate.hashCode()
        }
    }
}
