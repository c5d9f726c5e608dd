package app.task

/**
 * A camera capture helper (ActionRunnable kind 2): [delegate] the camera's capture callback that
 * it hands the session's events to.
 */
class CaptureCallbackHolder(@JvmField val delegate: Any?)

/** A camera device's state helper (ActionRunnable kind 3): [callback] the device's state callback. */
class DeviceStateDispatcher(@JvmField val callback: Any?)
