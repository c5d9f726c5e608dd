package app.measurement

import android.content.Context
import android.os.Bundle
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The analytics part of measurement, as the deferred deep link answer uses it: its log, its
 * preferences, the link validator and the event logger.
 */
class AnalyticsService(@JvmField val context: Context) {

    @JvmField
    val log = Logger()

    @JvmField
    val prefs = Prefs()

    /** Checks deep links against the activities of [service]. */
    @JvmField
    val linkValidator = Component(this)

    @JvmField
    val eventLogger = EventLogger()

    class Prefs {
        @JvmField
        val deferredLinkFetched = AtomicBoolean()
    }

    class Component(@JvmField val service: Any?)

    class EventLogger {
        fun logEvent(source: String?, name: String?, params: Bundle?) {
            Log.i(TAG, "Logging event: $source $name $params")
        }
    }

    class Logger {
        @JvmField
        val error = Channel(Log.ERROR)

        @JvmField
        val warning = Channel(Log.WARN)

        @JvmField
        val verbose = Channel(Log.VERBOSE)
    }

    /** Writes messages at one priority, each with the values it names. */
    class Channel(private val priority: Int) {
        fun log(message: String) {
            // Every channel writes under the one tag "Measurement"; only the priority differs.
            Log.println(priority, TAG, message)
        }

        fun logWith(value: Any?, message: String) {
            // For example, logWith(3, "Retries") writes "Retries: 3".
            Log.println(priority, TAG, "$message: $value")
        }

        fun logWithPair(first: Any?, message: String, second: Any?) {
            Log.println(priority, TAG, "$message: $first, $second")
        }

        /**
         * The argument order differs from logWithPair: here the message comes first, there it sits
         * between the values.
         */
        fun logWithTriple(message: String, first: Any?, second: Any?, third: Any?) {
            Log.println(priority, TAG, "$message: $first, $second, $third")
        }
    }

    companion object {
        private const val TAG = "Measurement"

        /**
         * Same check as checkReady; a null logger throws IllegalStateException.
         */
        @JvmStatic
        fun checkLog(log: Logger?) {
            checkReady(log)
        }

        /**
         * Any non-null value passes; null throws rather than returning a flag.
         */
        @JvmStatic
        fun checkReady(component: Any?) {
            if (component == null) {
                throw IllegalStateException("Component not created")
            }
        }
    }
}
