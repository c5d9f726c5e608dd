package app.measurement

import android.os.Bundle
import app.core.ServiceWrapper

/** Logs one event for [appId] through the analytics of the measurement that [wrapper] holds. */
class LoggedEventTask(
    private val wrapper: ServiceWrapper,
    private val appId: String?,
    private val name: String?,
    private val params: Bundle?
) : Runnable {

    /**
     * Logs nothing when analytics is null. The wrapper must hold a MeasurementService, or the cast
     * throws.
     */
    override fun run() {
        (wrapper.value as MeasurementService).analytics?.eventLogger?.logEvent(appId, name, params)
    }
}
