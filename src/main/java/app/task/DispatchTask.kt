/*
 * Bundles a target object and one argument into a Runnable, so that camera, surface, WorkManager
 * and Room operations can be posted to an executor and performed later. run() casts both fields to
 * the types its methodIndex expects and carries out one operation. Several cases link up with the
 * rest of the package: case 1 is queued by CallbackAdapter.B index 0, cases 19 and 23 attach
 * OutputCloseListener, and case 20 attaches SwitchTask 9 as a close listener. Cases 20 and 22
 * check through GlChecks that the renderer is initialized and on its GL thread before creating
 * textures. A mismatched index and argument pair fails only at run time with ClassCastException.
 */
package app.task

import android.database.Cursor
import android.graphics.SurfaceTexture
import android.hardware.camera2.TotalCaptureResult
import android.util.ArrayMap
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.camera.view.PreviewView
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.`MultiInstanceInvalidationClient$callback$1`
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.TransactionExecutor
import androidx.room.util.DBUtil
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import app.background.tasks.ExecutionListener
import app.background.tasks.FutureAdapters
import app.background.tasks.StopToken
import app.background.tasks.WorkManagerHandle
import app.background.tasks.WorkProcessor
import camera.CaptureCallback
import camera.ImageAvailableListener
import camera.ManagedSurface
import camera.ObservedResult
import camera.ObserverWrapper
import camera.StateObserver
import camera.StateUpdate
import camera.UseCaseAttachInfo
import com.google.android.gms.internal.measurement.M1_2
import com.google.android.gms.internal.measurement.S1_2
import consumers.ValueConsumer
import dualsurface.DualSurfaceProcessor
import dualsurface.DualSurfaceReleaseCallback
import futures.CoroutineExtensionsKt
import glutil.GlChecks
import holders.PreviewHolder
import imaging.QueuedImageReader
import imaging.ResourceHandle
import imaging.SurfaceEvent
import imaging.SurfaceRequest
import imaging.SurfaceRequestHandler
import io.sentry.x1_2
import listeners.StateListener
import outputs.OutputCloseListener
import preview.TexturePreview
import processing.SurfaceOutput
import processing.SurfaceProcessor
import processing.SurfaceReleaseCallback
import scheduling.WorkStopper
import trackers.StateTracker
import workmodel.AppPreferences
import workmodel.VkycStatusBinding
import workmodel.WorkGenerationId
import workutil.WorkCancellation
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

// Runs one of several small tasks, selected by methodIndex.
class DispatchTask(
    @JvmField val methodIndex: Int,
    @JvmField val instance: Any?,
    @JvmField val arg: Any?
) : Runnable {

    override fun run() {
        when (methodIndex) {
            0 -> {
                // Removes the callback from both the callback set and its executor map, keeping
                // the two collections in step so that neither one still refers to it.
                val registry = (instance as CameraControlHandler).captureCallbacks
                val callbacks = registry.callbacks as HashSet<Any?>
                val callback = arg as CaptureCallback
                callbacks.remove(callback)
                (registry.callbackExecutors as ArrayMap<Any?, Any?>).remove(callback)
            }
            1 -> {
                val holder = instance as CameraControlHandler
                // updateSessionConfig returns an id, which SessionUpdateResolver turns into a
                // future. CoroutineExtensionsKt.propagate then links that future to arg, the value
                // stored by CallbackAdapter.B.
                val sessionUpdateId = holder.updateSessionConfig()
                CoroutineExtensionsKt.propagate(
                    true,
                    FutureAdapters.getFuture(SessionUpdateResolver(sessionUpdateId, holder)),
                    (arg as androidx.concurrent.futures.k_2),
                    M1_2.m()
                )
            }
            2 -> {
                val listener = instance as CaptureCallbackHolder
                // Observers returning true from onCaptureResult are collected and removed only
                // after the loop, because removing from a HashSet while iterating it throws
                // ConcurrentModificationException. Observers returning false stay registered for
                // the next result.
                val waitingObservers = HashSet<CaptureResultListener>()
                val set = listener.delegate as HashSet<CaptureResultListener>
                for (obs in set) {
                    if (obs.onCaptureResult(arg as TotalCaptureResult)) {
                        waitingObservers.add(obs)
                    }
                }
                if (waitingObservers.isNotEmpty()) {
                    set.removeAll(waitingObservers)
                }
            }
            3 -> {
                val inputSurface = instance as Surface
                val previewSurfaceTexture = arg as SurfaceTexture
                inputSurface.release()
                // Both the input Surface and the preview SurfaceTexture are released in the same
                // task, so neither may be used after it runs.
                previewSurfaceTexture.release()
            }
            4 -> {
                val cam = instance as CameraDeviceController
                val repeatingSession = cam.repeatingSession
                val callback = arg as androidx.concurrent.futures.k_2
                // Completes arg with FALSE when no repeating session exists; otherwise it
                // completes arg with whether the attach state reports that session's id as
                // attached.
                if (repeatingSession == null) {
                    callback.b(java.lang.Boolean.FALSE)
                } else {
                    val working = CameraDeviceController.sessionId(repeatingSession)
                    callback.b(cam.attachState.isAttached(working))
                }
            }
            5 -> {
                val cam = instance as CameraDeviceController
                val hlUseCaseId = arg as String
                cam.log("Use case " + hlUseCaseId + " INACTIVE", null)
                val useCases = cam.attachState.useCases as LinkedHashMap<Any?, Any?>
                // An inactive use case is dropped from the map only if it is also no longer
                // attached; an attached one stays in the map with active set to false.
                // updateCaptureSession runs in every case, even for an unknown id.
                if (useCases.containsKey(hlUseCaseId)) {
                    val item = useCases.get(hlUseCaseId) as UseCaseAttachInfo
                    item.active = false
                    if (!item.attached) {
                        useCases.remove(hlUseCaseId)
                    }
                }
                cam.updateCaptureSession()
            }
            6 -> {
                val listener = instance as StateObserver
                listener.onStateUpdate(arg as StateUpdate)
            }
            7 -> {
                val processor = instance as WorkProcessor
                val state = arg as WorkGenerationId
                // The listener list is iterated while holding processor.lock, and each listener
                // gets the generation id with false as the second argument.
                synchronized(processor.lock) {
                    val listeners = processor.executionListeners as ArrayList<ExecutionListener>
                    for (listener in listeners) {
                        listener.onExecuted(state, false)
                    }
                }
            }
            8 -> {
                val options = instance as WorkStopper
                (options.launcher as AppPreferences).stopWork(arg as StopToken, 3)
            }
            9 -> {
                val observer = instance as S1_2
                (arg as ImageAvailableListener).onImageAvailable(observer)
            }
            10 -> {
                val activity = instance as ResourceHandle
                // instance is always released, while arg may be null, in which case only instance
                // is released.
                activity.release()
                (arg as ResourceHandle?)?.release()
            }
            11 -> {
                val deviceState = instance as QueuedImageReader
                (arg as ImageAvailableListener).onImageAvailable(deviceState)
            }
            12 -> {
                val exec = instance as SurfaceRequestHandler
                exec.onSurfaceRequested(arg as SurfaceRequest)
            }
            13 -> {
                val queue = instance as List<*>
                for (it in queue) {
                    (it as StateListener).onStateChanged((arg as StateTracker).currentState)
                }
            }
            14 -> {
                val surface = instance as ManagedSurface
                val stackTrace = arg as String?
                try {
                    // get() blocks until the termination future completes. On success the active
                    // count is decremented and printed together with the total.
                    surface.terminationFuture.get()
                    surface.printState(
                        ManagedSurface.activeCount.decrementAndGet(),
                        ManagedSurface.totalCount.get(),
                        "Surface terminated"
                    )
                } catch (exception: Exception) {
                    // Any failure is logged with the captured stack trace and rethrown as
                    // IllegalArgumentException. The message is built while holding the surface
                    // lock, so closed and useCount are read together.
                    M1_2.n("DeferrableSurface", "Unexpected surface termination for $surface\nStack Trace:\n$stackTrace")
                    synchronized(surface.lock) {
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                surface, surface.closed, surface.useCount
                            ),
                            exception
                        )
                    }
                }
            }
            15 -> {
                val vkycStatusBinding = instance as VkycStatusBinding
                (vkycStatusBinding.liveData as androidx.lifecycle.D_2).removeObserver(arg as ObserverWrapper)
            }
            16 -> {
                val invalidationTracker = instance as ObserverWrapper
                // Data is delivered only while the wrapper is active; a result arriving after the
                // flag is cleared is dropped silently.
                if (invalidationTracker.active.get()) {
                    val newState = arg as ObservedResult
                    val f = newState.value
                    invalidationTracker.observer.onNewData(f)
                }
            }
            17 -> {
                val workDb = instance as WorkDatabase
                val dao = workDb.f()
                val parentSpan = x1_2.d()
                // A child span is opened only when x1_2.d() is non-null; otherwise span stays null
                // and span?.y() in the finally block does nothing.
                val span = if (parentSpan != null) {
                    parentSpan.v("db.sql.room", "androidx.work.impl.model.WorkSpecDao")
                } else {
                    null
                }
                val query = RoomSQLiteQuery.acquire("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)", 1)
                query.bindString(1, null)
                val runtime: RoomDatabase = dao.database as WorkDatabase_Impl
                // Room throws here if the current thread is inside a suspending transaction,
                // because this query runs blocking.
                runtime.assertNotSuspendingTransaction()
                val cursor: Cursor = DBUtil.query(runtime, query, false, null)
                // All ids are read before any cancellation starts, and the cursor, span and query
                // are released in finally even if reading throws. This means cancel is never
                // called while the cursor is open.
                val ids = try {
                    val list = ArrayList<String>(cursor.getCount())
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(0))
                    }
                    list
                } finally {
                    cursor.close()
                    span?.y()
                    query.release()
                }
                // Each matching id is cancelled separately, and an empty result cancels nothing.
                for (id in ids) {
                    WorkCancellation.cancel(arg as WorkManagerHandle, id)
                }
            }
            18 -> {
                // Uses the same cancellation path as case 17 but for a single UUID; instance and
                // arg swap roles compared with case 17.
                val uuid = (arg as UUID).toString()
                WorkCancellation.cancel(instance as WorkManagerHandle, uuid)
            }
            19 -> {
                val servicePipeline = instance as SurfaceProcessor
                val endpoint = servicePipeline.glExecutor
                val connection = arg as SurfaceOutput
                // The output surface is obtained on glExecutor with OutputCloseListener case 1
                // bound to this processor and output. It is then registered with the renderer and
                // stored in outputSurfaces, keyed by the output.
                val out = connection.getSurface(
                    endpoint,
                    OutputCloseListener(1, servicePipeline, connection)
                )
                servicePipeline.renderer.registerOutputSurface(out)
                servicePipeline.outputSurfaces.put(connection, out)
            }
            20 -> {
                val servicePipeline = instance as SurfaceProcessor
                // The count is incremented before the renderer checks, so it is raised even if
                // checkInitialized or checkGlThread throws.
                servicePipeline.inputSurfaceCount = servicePipeline.inputSurfaceCount + 1
                val clientUseCaseId = servicePipeline.renderer
                GlChecks.checkInitialized(clientUseCaseId.initialized, true)
                GlChecks.checkGlThread(clientUseCaseId.glThread)
                val textureId = clientUseCaseId.textureId
                val surfaceTexture = SurfaceTexture(textureId)
                val connection = arg as SurfaceRequest
                // The default buffer size follows the request; for example, a 1920x1080 request
                // gives a 1920x1080 buffer for the Surface handed to the requester.
                surfaceTexture.setDefaultBufferSize(
                    connection.resolution.getWidth(),
                    connection.resolution.getHeight()
                )
                val out = Surface(surfaceTexture)
                val task = SwitchTask(9, servicePipeline, connection)
                // The close listener SwitchTask 9 and the SurfaceReleaseCallback both run on
                // glExecutor. The processor itself becomes the frame listener on glHandler, and it
                // is attached only after the surface has been provided.
                connection.setCloseListener(servicePipeline.glExecutor, task)
                connection.provideSurface(out, servicePipeline.glExecutor, SurfaceReleaseCallback(servicePipeline, connection, surfaceTexture, out))
                surfaceTexture.setOnFrameAvailableListener(servicePipeline, servicePipeline.glHandler)
            }
            21 -> {
                val surface = instance as SurfaceOutput
                val ref = arg as AtomicReference<ValueConsumer<Any?>>
                // The consumer is read from the reference when the task runs, so whichever
                // consumer is stored at that moment receives the event.
                ref.get().accept(SurfaceEvent(surface))
            }
            22 -> {
                val servicePipeline = instance as DualSurfaceProcessor
                servicePipeline.inputSurfaceCount++
                val connection = arg as SurfaceRequest
                val clientUseCaseId = servicePipeline.renderer
                GlChecks.checkInitialized(clientUseCaseId.initialized, true)
                GlChecks.checkGlThread(clientUseCaseId.glThread)
                // The primary flag picks which of the two renderer textures backs this input; the
                // counter and the checks work as in case 20.
                val textureId = if (connection.primary) clientUseCaseId.primaryTextureId else clientUseCaseId.secondaryTextureId
                val surfaceTexture = SurfaceTexture(textureId)
                surfaceTexture.setDefaultBufferSize(
                    connection.resolution.getWidth(),
                    connection.resolution.getHeight()
                )
                val surface = Surface(surfaceTexture)
                val task = DualSurfaceReleaseCallback(servicePipeline, surfaceTexture, surface)
                connection.provideSurface(surface, servicePipeline.glExecutor, task)
                // Only the secondary texture gets a frame-available listener, while the primary
                // texture is just stored on the processor.
                if (connection.primary) {
                    servicePipeline.primaryTexture = surfaceTexture
                } else {
                    servicePipeline.secondaryTexture = surfaceTexture
                    surfaceTexture.setOnFrameAvailableListener(servicePipeline, servicePipeline.glHandler)
                }
            }
            23 -> {
                val servicePipeline = instance as DualSurfaceProcessor
                val connection = arg as SurfaceOutput
                // Same registration as case 19 but for the dual processor, using
                // OutputCloseListener case 2.
                val out = connection.getSurface(
                    servicePipeline.glExecutor,
                    OutputCloseListener(2, servicePipeline, connection)
                )
                servicePipeline.renderer.registerOutputSurface(out)
                servicePipeline.outputSurfaces.put(connection, out)
            }
            24 -> {
                val xClientAdapter2 = instance as PreviewHolder
                (xClientAdapter2.view as PreviewView).l0.a(arg as SurfaceRequest)
            }
            25 -> {
                val stream = instance as TexturePreview
                val request = stream.surfaceRequest
                // The pending request is cleared only when it is the very same instance as arg,
                // compared by reference, so a stale request cannot erase a newer one. Any frame
                // update is cancelled and cleared either way.
                if (request != null && request === arg as SurfaceRequest?) {
                    stream.surfaceRequest = null
                    stream.pendingSurface = null
                }
                stream.frameUpdate?.let {
                    it.cancel()
                    stream.frameUpdate = null
                }
            }
            26 -> {
                ComponentActivity.`_access$addObserverForBackInvoker`(instance as ComponentActivity, arg as androidx.activity.D_2)
            }
            27 -> {
                `MultiInstanceInvalidationClient$callback$1`.b(instance as MultiInstanceInvalidationClient, arg as Array<String>)
            }
            else -> {
                // Every methodIndex not listed above lands here, so an unexpected index fails with
                // ClassCastException unless instance is a Runnable and arg a TransactionExecutor.
                TransactionExecutor.a(instance as Runnable, arg as TransactionExecutor)
            }
        }
    }
}
