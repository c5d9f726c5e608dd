package com.torbevex.utils

import com.torbevex.TorbeVexApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.sentry.Sentry
import prefs.AppPreferences

/**
 * Must be constructed before it is installed, so the previous default handler is captured rather
 * than itself.
 */
class CrashReportingHandler(private val context: TorbeVexApp) : Thread.UncaughtExceptionHandler {

    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        // The crash is reported, then goes on to the previous handler (on a phone it ends the
        // app), also when reporting throws.
        try {
            // Firebase Crashlytics
            FirebaseCrashlytics.getInstance().recordException(exception)
            // The stored user id is attached to the fatal event.
            val u = AppPreferences(context).getString("userId")
            Sentry.captureException(exception, UncaughtExceptionProcessor(u, 0))

        } catch (e: Exception) {
        }
        defaultHandler?.uncaughtException(thread, exception)

    }
}
