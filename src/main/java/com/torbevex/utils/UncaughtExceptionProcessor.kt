/*
 * Sets up a Sentry scope for crashes as fatal uncaught exceptions, using the message as the user
 * id. It also serves as a gson constructor and a Sentry lazy evaluator built on the same message.
 */
package com.torbevex.utils

import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.SentryLevel
import io.sentry.protocol.User
import io.sentry.util.LazyEvaluator

class UncaughtExceptionProcessor(
    private val message: String?,
    private val id: Int
) : ScopeCallback, ObjectConstructor<Any>, LazyEvaluator.Evaluator<String> {

    override fun run(scope: IScope) {
        message?.let {
            val user = User().apply {
                id = it
            }
            scope.setUser(user)
        }
        scope.setTag("exception_type", "uncaught_exception")
        scope.setLevel(SentryLevel.FATAL)
    }

    // As a gson object constructor, each id fails with the message (a type it cannot create)
    override fun construct(): Any {
        throw JsonIOException(message)
    }

    override fun evaluate(): String {
        // Throws NullPointerException when the message is null.
        return message!!
    }
}
