package app.callbacks

import com.torbevex.utils.LocationUpdateCallback

/** Takes a location result that arrived on [LocationUpdateCallback]. */
interface ResultConsumer {
    /**
     * Receives the callback that the result came on, not the location itself.
     */
    fun onLocationResult(callback: LocationUpdateCallback)
}
