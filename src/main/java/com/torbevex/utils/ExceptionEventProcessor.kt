package com.torbevex.utils

import io.sentry.ScopeCallback
import io.sentry.SentryLevel
import io.sentry.X_2
import io.sentry.protocol.User

class ExceptionEventProcessor(
    private val message: String?,
    private val appException: AppException
) : ScopeCallback {
    /**
     * The user id is attached only when present, so anonymous events carry no user.
     */
    override fun c(scope: X_2) {
        message?.let {
            val user = User().apply {
                id = it
            }
            scope.p(user)
        }

        scope.h("exception_type", "caught_exception")
        appException.category?.let { scope.h("context", it) }

        appException.details?.forEach { (key, value) ->
            scope.M(key, value.toString())
        }

        // Business logic failures report as warnings; every other category reports as errors.
        scope.m(
            when (appException) {
                is ApiException -> SentryLevel.ERROR
                is BusinessLogicException -> SentryLevel.WARNING
                is SpecificAppException -> SentryLevel.ERROR
                else -> SentryLevel.ERROR
            }
        )
    }
}
