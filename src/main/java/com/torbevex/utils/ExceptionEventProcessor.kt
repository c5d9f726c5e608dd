/*
 * Fills a Sentry scope for a caught AppException with the user, tags, extras and level.
 */
package com.torbevex.utils

import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.SentryLevel
import io.sentry.protocol.User

class ExceptionEventProcessor(
    private val message: String?,
    private val appException: AppException
) : ScopeCallback {
    override fun run(scope: IScope) {
        // The message is taken as the user id; when it is null, no user is set.
        message?.let {
            val user = User().apply {
                id = it
            }
            scope.setUser(user)
        }

        scope.setTag("exception_type", "caught_exception")
        appException.category?.let { scope.setTag("context", it) }

        // Each detail becomes a string extra; for example, operation "sync" gives the extra
        // operation=sync.
        appException.details?.forEach { (key, value) ->
            scope.setExtra(key, value.toString())
        }

        // Only BusinessLogicException lowers the level to WARNING; every other type reports ERROR.
        scope.setLevel(
            when (appException) {
                is ApiException -> SentryLevel.ERROR
                is BusinessLogicException -> SentryLevel.WARNING
                is SpecificAppException -> SentryLevel.ERROR
                else -> SentryLevel.ERROR
            }
        )
    }
}
