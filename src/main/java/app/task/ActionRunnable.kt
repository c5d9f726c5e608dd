/*
 * Wraps one deferred callback call as a Runnable so that it can be handed to an executor. The
 * constructor captures an int, a target object and a payload, and run() later casts them according
 * to methodIndex and makes exactly one call. Cases 0 to 3 forward camera capture and device events
 * to a held callback. Cases 4 and 5 deliver a result into an ActivityResultRegistry under the
 * request code in arg1, and any other index hands a Serializable to a ResultDispatcher. A wrong
 * type for instance or arg2 fails with ClassCastException only when run() executes, not at
 * construction.
 */
package app.task

import android.app.Activity.RESULT_CANCELED
import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraCaptureFailure
import androidx.camera.core.impl.CameraCaptureResult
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

    /**
     * Reorders its parameters into the primary constructor, and value becomes arg2. It must
     * therefore have the type that the chosen methodIndex later casts arg2 to, not merely be
     * AutoCloseable.
     */
    constructor(
        instance: Any?,
        value: AutoCloseable?,
        arg1: Int,
        methodIndex: Int) : this(arg1, methodIndex, instance, value)

    override fun run() {
        when (methodIndex) {
            0 -> {
                val callback = instance as CameraCaptureCallback
                callback.onCaptureCompleted(arg1, arg2 as CameraCaptureResult)
            }
            1 -> {
                val callback = instance as CameraCaptureCallback
                callback.onCaptureFailed(arg1, arg2 as CameraCaptureFailure)
            }
            2 -> {
                // The holder's delegate is cast to the platform CaptureCallback, with arg2 passed
                // as the session and arg1 as the sequence id.
                val captureCallback = instance as CaptureCallbackHolder
                (captureCallback.delegate as CameraCaptureSession.CaptureCallback)
                    .onCaptureSequenceAborted(arg2 as CameraCaptureSession, arg1)
            }
            3 -> {
                val stateCallback = instance as DeviceStateDispatcher
                (stateCallback.callback as CameraDevice.StateCallback).onError(arg2 as CameraDevice, arg1)
            }
            4 -> {
                // The SynchronousResult is unwrapped and its value must be Serializable; a value
                // that is not throws ClassCastException before the registry is reached.
                val serializable = (arg2 as SynchronousResult<*>).value as Serializable
                // The registry's own dispatch: a request code with no registered key is ignored; with
                // no callback registered yet the result is kept until one registers; a callback gets
                // it once, while its key is still marked launched.
                (instance as ActivityResultRegistry).dispatchResult(arg1, serializable)
            }
            5 -> {
                val exception = arg2 as IntentSender.SendIntentException
                // The failure is reported as RESULT_CANCELED with an Intent whose action and extra
                // carry the SendIntentException, so the receiver gets the exception rather than an
                // empty cancel.
                val intent = Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                val registry = instance as ActivityResultRegistry
                registry.dispatchResult(arg1, RESULT_CANCELED, intent)
            }
            else -> {
                // Fallback for every other methodIndex: the source's dispatcher gets arg1 and the
                // Serializable payload.
                val subscriberInfo = (instance as ResultSource).dispatcher
                val callback = arg2 as Serializable
                (subscriberInfo as ResultDispatcher).dispatch(arg1, callback)
            }
        }
    }
}
