package app.measurement

import android.os.Bundle

/** Logs an event for an app id. */
interface AppEventListener {
    /**
     * Every argument may be null, so implementations must accept that.
     */
    fun logEventWithAppId(appId: String?, name: String?, params: Bundle?)
}
