package app.task

import android.app.Activity.RESULT_CANCELED
import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import activityresult.CallbackEntry
import camera.CaptureCallback
import camera.CaptureFailure
import holders.ResultHolder
import results.ResultDispatcher
import results.ResultSource
import java.io.Serializable

// Runs one of several small tasks, selected by methodIndex, with an int and an object argument.
class ActionRunnable(
    @JvmField val arg1: Int,
    @JvmField val methodIndex: Int,
    @JvmField val instance: Any?,
    @JvmField val arg2: Any?
) : Runnable {

    constructor(
        instance: Any?,
        value: AutoCloseable?,
        arg1: Int,
        methodIndex: Int) : this(arg1, methodIndex, instance, value)

    /**
     * Dispatches on methodIndex; arg1 carries the integer each branch forwards, such as a sequence
     * id, an error code or a request code.
     */
    override fun run() {
        when (methodIndex) {
            0 -> {
                val bindingAdapter = instance as CaptureCallback
                bindingAdapter.onCaptureCompleted(arg1, arg2 as io.sentry.hints.i_2)
            }
            1 -> {
                val bindingAdapter = instance as CaptureCallback
                bindingAdapter.onCaptureFailed(arg1, arg2 as CaptureFailure)
            }
            2 -> {
                val captureCallback = instance as AudioPermissions
                (captureCallback.delegate as CameraCaptureSession.CaptureCallback)
                    .onCaptureSequenceAborted(arg2 as CameraCaptureSession, arg1)
            }
            3 -> {
                val stateCallback = instance as DeviceStateDispatcher
                (stateCallback.callback as CameraDevice.StateCallback).onError(arg2 as CameraDevice, arg1)
            }
            4 -> {
                val serializable = (arg2 as ResultHolder).value as Serializable
                val activityMuigraph = instance as androidx.activity.k_2
                val registry = activityMuigraph.requestKeys
                // A request code with no registered key is ignored.
                val key = registry.get(arg1) as String?
                if (key == null) {
                    return
                }
                val entry = activityMuigraph.keyToCallback.get(key) as CallbackEntry?
                val callback = entry?.callback
                // If no callback is registered yet, the result is parked in parsedResults and any
                // pending entry is dropped, so it can be delivered once a callback registers.
                if (callback == null) {
                    // No callback registered yet, so store the result
                    activityMuigraph.pendingResults.remove(key)
                    activityMuigraph.parsedResults.put(key, serializable)
                    return
                } else {
                    // The callback fires only if the key was still marked launched. Removing the
                    // key makes delivery happen once, even if the same result arrives twice.
                    if (activityMuigraph.launchedKeys.remove(key)) {
                        callback.onActivityResult(serializable)
                    }
                }
            }
            5 -> {
                val exception = arg2 as IntentSender.SendIntentException
                // A failed IntentSender launch is reported to the requester as RESULT_CANCELED,
                // with the exception attached as an extra.
                val intent = Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                val runnable = instance as androidx.activity.k_2
                runnable.a(arg1, RESULT_CANCELED, intent)
            }
            else -> {
                val subscriberInfo = (instance as ResultSource).dispatcher
                val callback = arg2 as Serializable
                (subscriberInfo as ResultDispatcher).dispatch(arg1, callback)
            }
        }
    }
}
