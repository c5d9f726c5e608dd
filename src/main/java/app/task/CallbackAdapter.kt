/*
 * Implements many unrelated callback interfaces on one class, so a single object can be registered
 * wherever any of them is expected. The wrapped consumer is the real receiver, and for interfaces
 * with several uses methodIndex picks which cast and call runs. apply, map, g, e and
 * applyWindowInsets ignore methodIndex entirely; the remaining methods switch on it. Each method
 * casts consumer to the type its case expects, so a mismatched index and consumer pair surfaces
 * only as a ClassCastException when the callback fires. The adapter keeps no mutable state of its
 * own, and everything it writes goes into the consumer.
 */
package app.task

import android.view.View
import callbacks.ChangeNotifier
import camera.ImageAvailableListener
import camera.ImageSource
import com.torbevex.utils.LocationRequestAction
import com.google.android.gms.internal.measurement.M1_2
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import functional.MapperFunction
import futures.ProcessingListener
import imaging.QueuedImageReader
import insets.InsetsListener
import insets.InsetsSnapshot
import io.sentry.A2_2
import io.sentry.Q1_2
import io.sentry.android.replay.capture.c_2
import io.sentry.g2_2
import io.sentry.n2_2
import io.sentry.o1_2
import io.sentry.o2_2
import io.sentry.r2_2
import io.sentry.t2_2
import io.sentry.util.d_2
import lambdas.SingleArgCallback
import mapping.ValueMapper
import preview.TexturePreview
import processing.SettableResult
import processing.SurfaceOutput
import runnables.CameraReleaseTask
import strings.StringOps
import tasks.SuccessListener
import tasks.TaskCallable
import tasks.TaskContinuation
import tasks.TaskResult
import threading.ThreadChecks
import uploads.StreamUploader
import workmodel.AppPreferences
import workmodel.ImageRingBuffer
import java.lang.reflect.Constructor
import java.util.concurrent.CountDownLatch

// Adapts one object to many callback interfaces; methodIndex selects the behaviour.
class CallbackAdapter(
    @JvmField val methodIndex: Int,
    @JvmField val consumer: Any?
) : androidx.concurrent.futures.l_2,
    ImageAvailableListener,
    ProcessingListener,
    ValueMapper,
    SuccessListener,
    Deferred.DeferredHandler<Any?>,
    TaskContinuation,
    ObjectConstructor<Any?>,
    InsetsListener,
    t2_2,
    o1_2,
    d_2 {

    /**
     * Delegates to the consumer's invoke and casts the result; a result of any other type throws
     * ClassCastException rather than returning null.
     */
    override fun apply(input: Any?): StreamUploader<*> {
        val function = consumer as MapperFunction
        return function.invoke(input) as StreamUploader<*>
    }

    override fun map(input: Any?): Any? {
        val repo = consumer as androidx.camera.lifecycle.c_2
        return repo.invoke(input) as androidx.camera.lifecycle.d_2
    }

    /**
     * Each branch stores or forwards the argument for later completion and returns a label string
     * naming the operation. Index 0 does not do the work here: it queues DispatchTask case 1 on
     * the handler's executor, so this method returns before the session config update runs.
     */
    override fun B(result: androidx.concurrent.futures.k_2): Any {
        when (methodIndex) {
            0 -> {
                val committer = consumer as CameraControlHandler
                committer.executor.execute(
                    DispatchTask(1, committer, result)
                )
                return "updateSessionConfigAsync"
            }
            4 -> {
                val listener = consumer as CaptureCallbackHolder
                // The argument is kept in the holder's completer field; the returned label embeds
                // the holder's toString.
                listener.completer = result
                return "RequestCompleteListener[$listener]"
            }
            9 -> {
                val completer = consumer as SettableResult
                completer.completer = result
                return "SettableFuture hashCode: ${completer.hashCode()}"
            }
            10 -> {
                val producerCloseFuture = consumer as SurfaceOutput
                producerCloseFuture.closeCompleter = result
                return "SurfaceOutputImpl close future complete"
            }
            else -> {
                val surfaceProcessorWithExecutor = consumer as TexturePreview
                // Unlike indices 4 and 9, the preview's completer field is set through set()
                // rather than by assignment.
                surfaceProcessorWithExecutor.nextFrameCompleter.set(result)
                return "textureViewImpl_waitForNextFrame"
            }
        }
    }

    /**
     * Index 26 schedules SwitchTask case 19 through client.x, and index 27 passes the adapter's
     * i() to client.n. The default does the same as 27 and then updates shared state only when the
     * derived value changes.
     */
    override fun c(client: io.sentry.X_2) {
        when (methodIndex) {
            26 -> {
                val m5iUtils = consumer as io.sentry.android.core.internal.gestures.f_2
                client.x(SwitchTask(19, m5iUtils, client))
            }
            27 -> {
                val adapter = consumer as io.sentry.android.replay.capture.g_2
                client.n(adapter.i())
            }
            else -> {
                val adapter2 = consumer as io.sentry.android.replay.capture.o
                client.n(adapter2.i())
                val req = client.w()
                // event is null when w() returns null; otherwise it is StringOps.extractSuffix
                // called with the value as both arguments.
                val event = req?.let { StringOps.extractSuffix(it, it) }

                val blacklist = adapter2.m
                // getAndSet swaps in the new value and returns the old one in a single atomic
                // step, so a ChangeNotifier is built only when the value actually changed. Equal
                // values, including null replacing null, skip all further work.
                val updated = blacklist.b.getAndSet(event)
                if (updated != event) {
                    val runMaskingTask = ChangeNotifier(updated, event, blacklist.d, 6)
                    val keyboardModem = blacklist.c
                    val backReturnProcessing = keyboardModem.a.getThreadChecker().c()
                    val kpiReporting: g2_2 = keyboardModem.a
                    // When c() is true, the notifier is wrapped in CameraReleaseTask case 28 and
                    // submitted through d0 under the label CaptureStrategy.runInBackground.
                    // Otherwise it runs inline on the current thread, and any Throwable it raises
                    // is logged at ERROR instead of propagating.
                    if (backReturnProcessing) {
                        io.sentry.config.a_2.d0(c_2.g(keyboardModem), kpiReporting, "CaptureStrategy.runInBackground", CameraReleaseTask(28, runMaskingTask))
                    } else {
                        try {
                            runMaskingTask.invoke()
                        } catch (e: Throwable) {
                            kpiReporting.getLogger().p(Q1_2.ERROR, "Failed to execute task CaptureStrategy.runInBackground", e)
                        }
                    }
                }
            }
        }
    }

    /**
     * Index 22 builds instances from the given reflective Constructor through
     * ConstructorConstructor.s; any other index treats consumer as a Class and goes through
     * ConstructorConstructor.e.
     */
    override fun construct(): Any? {
        when (methodIndex) {
            22 -> {
                val listener = consumer as Constructor<*>
                return ConstructorConstructor.s(listener)
            }
            else -> {
                val size = consumer as Class<*>
                return ConstructorConstructor.e(size)
            }
        }
    }

    override fun e(captor: r2_2) {
        consumer as o2_2
        // The argument is first forwarded to q, but only when q is non-null.
        consumer.q?.d(captor)
        val errorMessage: n2_2 = consumer.f
        val properties: A2_2 = consumer.r
        // When r.g is set, m() runs unless the list check below returns early. When r.g is null, t
        // is called with f.b only if f.a is true, and otherwise nothing happens.
        if (properties.g != null) {
            if (properties.f) {
                // Entries whose g is true or whose b is non-null are skipped. The first entry
                // passing both checks ends the whole method, so m() runs only when r.f is false or
                // no such entry exists.
                for (i in consumer.c.listIterator()) {
                    if (i.g) continue
                    if (i.b != null) continue
                    return
                }
            }
            consumer.m()
        } else {
            if (errorMessage.a) {
                consumer.t(errorMessage.b, null)
            }
        }
    }

    override fun onImageAvailable(u: ImageSource) {
        // Index 2 moves the latest image into the ring buffer, index 6 counts the event and
        // forwards it to the reader, and any other index discards a stray image.
        when (methodIndex) {
            2 -> {
                val adapter = consumer as ZslControl
                try {
                    // acquireLatestImage can return null, and only a non-null image is enqueued.
                    // An IllegalStateException is logged under the ZslControlImpl tag instead of
                    // being thrown.
                    val image = u.acquireLatestImage()
                    if (image != null) {
                        (adapter.imageBuffer as ImageRingBuffer).enqueue(image)
                    }
                } catch (e: IllegalStateException) {
                    M1_2.n("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.message)
                }
            }
            6 -> {
                val progress = consumer as QueuedImageReader
                synchronized(progress.lock) {
                    // The counter is incremented under the reader's lock, but dispatchImage runs
                    // after the lock is released, so the dispatch itself is not done while holding
                    // it.
                    progress.pendingCount++
                }
                progress.dispatchImage(u)
            }
            else -> {
                consumer as AppPreferences
                try {
                    val closeable: AutoCloseable? = u.acquireLatestImage()
                    if (closeable != null) {
                        // The main-thread check runs only when an image was actually acquired;
                        // that image is then logged and closed right away.
                        ThreadChecks.checkMainThread()
                        M1_2.R("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: " + closeable)
                        closeable.close()
                    }
                } catch (e: IllegalStateException) {
                    // No image could be acquired; nothing to discard.
                }
            }
        }
    }

    override fun g(): Any? {
        val options = consumer as io.sentry.cache.b_2
        return options.X.getSerializer()
    }

    override fun handle(provider: Provider<Any?>) {
        // Index 16 hands the provider to the native-component proxy, and any other index hands it
        // to the remote-config proxy, with consumer as the listener.
        when (methodIndex) {
            16 -> {
                CrashlyticsNativeComponentDeferredProxy.b(consumer as CrashlyticsNativeComponentDeferredProxy, provider)
            }
            else -> {
                RemoteConfigDeferredProxy.a(consumer as CrashlyticsRemoteConfigListener, provider)
            }
        }
    }

    override fun onSuccess(result: Any?) {
        when (methodIndex) {
            14 -> {
                val locationRequestAction = consumer as LocationRequestAction
                locationRequestAction.invoke(result)
            }
            else -> {
                val locationRequestAction2 = consumer as LocationRequestAction
                locationRequestAction2.invoke(result)
            }
        }
    }

    override fun applyWindowInsets(view: View, windowInsets: InsetsSnapshot): InsetsSnapshot {
        // getInsets is called with the constant 647. Padding is set only if some side is positive,
        // so an all-zero result leaves the view's existing padding untouched.
        val insets = windowInsets.impl.getInsets(647)
        if (insets.top > 0 || insets.bottom > 0 || insets.left > 0 || insets.right > 0) {
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        }

        // The callback is optional and receives the original snapshot after padding is applied; a
        // null consumer just skips it.
        val function = consumer as SingleArgCallback?
        function?.invoke(windowInsets)

        // Returns CONSUMED whether or not padding was applied or a callback ran.
        return InsetsSnapshot.CONSUMED
    }

    override fun runWithContext(identifier: TaskResult): Any? {
        // Each branch passes the task result to a static helper together with the consumer, and
        // returns the helper's value unchanged.
        return when (methodIndex) {
            18 -> {
                val registration = consumer as SessionReportingCoordinator
                SessionReportingCoordinator.b(registration, identifier)
            }
            19 -> {
                val count = consumer as CountDownLatch
                Utils.a(count, identifier)
            }
            20 -> {
                val task = consumer as Runnable
                CrashlyticsWorker.d(task, identifier)
            }
            else -> {
                val callable = consumer as TaskCallable
                CrashlyticsWorker.e(callable, identifier)
            }
        }
    }
}
