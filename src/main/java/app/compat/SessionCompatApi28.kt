package app.compat

import android.hardware.camera2.CameraCaptureSession
import app.support.SessionCompatBase
import java.util.concurrent.Executor

/** A camera capture session for API 28 and up, which takes executors itself. */
class SessionCompatApi28(session: CameraCaptureSession, executor: Executor?) : SessionCompatBase(session, executor)
