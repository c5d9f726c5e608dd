package app.measurement

import android.os.Handler
import android.os.Looper

/** Measurement: its analytics part, when there is one, and the handler its work is posted to. */
class MeasurementService(@JvmField val analytics: AnalyticsService?) {

    /**
     * Bound to the main looper, so anything posted through scheduler() runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun scheduler(): Handler = handler
}
