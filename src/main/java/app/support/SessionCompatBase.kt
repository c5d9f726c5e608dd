package app.support

import android.hardware.camera2.CameraCaptureSession
import java.util.concurrent.Executor

/**
 * A camera capture session for API 27 and below, whose callbacks run on [executor] (see
 * [app.core.ServiceWrapper], kind 3).
 */
open class SessionCompatBase(
    @JvmField val session: CameraCaptureSession,
    @JvmField val executor: Executor?
)
