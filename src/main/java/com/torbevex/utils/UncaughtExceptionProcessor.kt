package com.torbevex.utils

import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import io.sentry.ScopeCallback
import io.sentry.SentryLevel
import io.sentry.X_2
import io.sentry.protocol.User
import io.sentry.util.d_2

class UncaughtExceptionProcessor(
    private val message: String?,
    private val id: Int
) : ScopeCallback, ObjectConstructor<Any>, d_2 {

    /**
     * Marks the event fatal and tags it as uncaught, separating it from caught exceptions.
     */
    override fun c(scope: X_2) {
        message?.let {
            val user = User().apply {
                id = it
            }
            scope.p(user)
        }
        scope.h("exception_type", "uncaught_exception")
        scope.m(SentryLevel.FATAL)
    }

    // Creates an object with the factory chosen by id
    override fun construct(): Any {
        return when (id) {
            0 -> ConstructorConstructor.u(message)
            1 -> ConstructorConstructor.o(message)
            2 -> ConstructorConstructor.n(message)
            3 -> ConstructorConstructor.k(message)
            4 -> ConstructorConstructor.q(message)
            5 -> ConstructorConstructor.d(message)
            else -> ConstructorConstructor.u(message)
        }
    }

    override fun g(): Any? {
        return message
    }
}
