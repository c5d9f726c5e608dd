/*
 * Packs many unrelated deferred actions into one Runnable: run switches on kind, casts target and
 * argument to the types that branch expects, and performs the action. The branches cover
 * face-camera messages, PDF viewer error dialogs and path hand-off, error-reporting library work
 * such as envelope upload, NativeScope updates, json files written by name and replay drawing,
 * plus network and font callbacks. Nothing is checked before the casts, so a caller that pairs a
 * kind with the wrong types gets a ClassCastException or NullPointerException when run is called,
 * not when the runner is built.
 */
package facecamera

import ai.digitap.faceclient.exception.DTException
import ai.digitap.faceclient.ui.DTFaceActivity
import android.app.AlertDialog
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Typeface
import android.net.NetworkCapabilities
import android.util.LongSparseArray
import android.view.Choreographer
import androidx.compose.ui.contentcapture.AndroidContentCaptureManager
import callbacks.NodeVisitor
import com.torbevex.ui.SecureBaseActivity
import com.rajat.pdfviewer.PdfViewerActivity
import concurrency.CompletionLatch
import dates.TimestampFormatter
import dialog.DialogClickListener
import fonts.FontCallback
import io.sentry.Breadcrumb
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.SpotlightIntegration
import io.sentry.android.core.AnrIntegration
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.SystemEventsBreadcrumbsIntegration
import io.sentry.android.core.internal.util.l_2
import io.sentry.android.ndk.b_2
import io.sentry.android.replay.t_2
import io.sentry.android.replay.viewhierarchy.d_2
import io.sentry.c0_2
import io.sentry.cache.f_2
import io.sentry.ndk.NativeScope
import io.sentry.o2_2
import io.sentry.protocol.Contexts
import io.sentry.protocol.User
import io.sentry.protocol.s_2
import io.sentry.q_2
import io.sentry.r1_2
import io.sentry.s2_2
import localization.StringResources
import tasks.ReplayTask
import transport.EnvelopeData
import java.io.FileNotFoundException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPOutputStream

/**
 * Runs one of several deferred actions; [kind] selects the action and
 * [target] / [argument] carry the values it works on.
 */
class TaskRunner(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : Runnable {
    override fun run() {
        // Kinds 0 to 28 each have their own branch; every other value, negatives included, falls
        // to else.
        when (kind) {
            0 -> (target as FaceCameraController).host.onMessage(argument as String)
            // The safe call skips sending when the fragment has no activity, but an activity of
            // any other type fails the cast.
            1 -> ((target as FaceCameraController).host.fragment.activity as DTFaceActivity?)?.sendBackResult(
                argument as DTException, null
            )
            2 -> (target as ViewerHost).session.onMessage(argument as String)

            3 -> {
                val activity = target as PdfViewerActivity
                val cause    = argument  as Throwable
                PdfViewerActivity.f(activity, false)

                val str = StringResources.forContext(activity)

                // Branches are tried in order and the first match wins, so the exception type
                // beats message text: an UnknownHostException whose message contains Incomplete
                // download still shows the no-internet text. Message checks are case-sensitive
                // substring tests, and a null message makes every == true test false.
                val message = when {
                    cause is UnknownHostException ->
                        str.noInternetMessage

                    cause is SocketTimeoutException ->
                        "Network timeout! Please check your connection."

                    cause is FileNotFoundException ->
                        "File not found on the server."

                    cause.message?.contains("Invalid content type received") == true ->
                        "The server returned a non-PDF file. Please check the URL."

                    cause.message?.contains("Downloaded file is not a valid PDF") == true ->
                        "The file appears to be corrupted or is not a valid PDF."

                    cause.message?.contains("Incomplete download") == true ->
                        "The download was incomplete. Please check your internet connection and try again."

                    cause.message?.contains("Failed to download after") == true ->
                        "Failed to download the PDF after multiple attempts. Please check your internet connection."

                    else ->
                        "An unexpected error occurred: ${cause.localizedMessage}"
                }

                // The Failed to download test also matches Failed to download after, so the
                // multiple-attempts case offers Retry, while an error matched only as
                // file-not-found, wrong content type or invalid PDF gets just Cancel.
                val showRetry =
                    cause is UnknownHostException                                     ||
                            cause is SocketTimeoutException                              ||
                            cause.message?.contains("Failed to download")       == true   ||
                            cause.message?.contains("Incomplete download")      == true

                val tr = StringResources.forContext(activity)

                val dialogBuilder = AlertDialog.Builder(activity)
                    .setTitle(tr.errorTitle)
                    .setMessage(message)

                if (showRetry)
                    dialogBuilder.setPositiveButton(
                        activity.pdf_viewer_retry,
                        DialogClickListener(activity, 2),
                    )

                // A null listener still closes the dialog, because AlertDialog buttons dismiss it
                // after any listener runs.
                dialogBuilder.setNegativeButton(
                    activity.pdf_viewer_cancel,
                    null,
                ).show()
            }

            4 -> {
                val activity = target as PdfViewerActivity
                val absolutePath = argument as String

                PdfViewerActivity.f(activity, false)
                activity.n0 = absolutePath

                if (activity.j0 == null)
                    activity.o0 = true
                else
                    activity.k(true)
            }
            // Kinds 5 and 6 only cast and forward; kind 6 reads the timeout from target when the
            // task runs, not when it was queued.
            5 -> (target as q_2).e(argument as o2_2)
            6 -> {
                val shutdownTimeoutMillis = (target as r1_2).o().shutdownTimeoutMillis
                (argument as c0_2).e(shutdownTimeoutMillis)
            }
            7 -> {
                val envelope = argument as EnvelopeData
                val spotlightIntegration = target as SpotlightIntegration

                try {
                    // A missing options object throws here and lands in the outer catch, so it is
                    // logged as a connection error.
                    val options =
                        spotlightIntegration.X
                            ?: throw IllegalArgumentException("SentryOptions are required to send envelopes.")
                    // A configured connection URL wins; only when it is null does the g_2.a flag
                    // choose between two fixed stream URLs.
                    val url =
                        options.spotlightConnectionUrl
                            ?: (if (io.sentry.util.g_2.a) {
                                "http://10.0.2.2:8969/stream"
                            } else {
                                "http://localhost:8969/stream"
                            })

                    val connection = SpotlightIntegration.h(url)
                    try {
                        // Nested use closes the gzip stream first, which writes its trailer and
                        // closes the connection's output stream before the response is read.
                        connection.outputStream.use { outputStream ->
                            GZIPOutputStream(outputStream).use { inner ->
                                options.serializer.d(envelope, inner)
                            }
                        }
                    } catch (e: Throwable) {
                        spotlightIntegration.Y.log(
                            SentryLevel.ERROR,
                            "An exception occurred while submitting the envelope to the Sentry server.",
                            e,
                        )
                    } finally {
                        // Reading the status in finally logs it even after a failed write; if this
                        // read throws, the error goes to the outer catch and the call two lines
                        // below is skipped.
                        val status = connection.responseCode
                        spotlightIntegration.Y.log(SentryLevel.DEBUG, "Envelope sent to spotlight: %d", status)
                        SpotlightIntegration.f(connection)
                    }
                } catch (e: Exception) {
                    spotlightIntegration.Y.log(SentryLevel.ERROR, "An exception occurred while creating the connection to spotlight.", e)
                }
            }
            8 -> {
                val options = argument as SentryAndroidOptions
                val anrIntegration = target as AnrIntegration
                // The flag check and the call sit inside use, so whatever a() returns is closed
                // even when f throws.
                anrIntegration.Z.a().use {
                    if (!anrIntegration.Y) {
                        anrIntegration.f(options)
                    }
                }
            }
            9 -> {
                (target as SystemEventsBreadcrumbsIntegration).f(argument as SentryAndroidOptions)
            }
            10 -> {
                val frameCallback = target as l_2
                try {
                    // Choreographer.getInstance is per thread and throws on a thread without a
                    // Looper, so this kind must run on a Looper thread; on failure the error is
                    // logged through argument and g0 keeps its old value.
                    frameCallback.g0 = Choreographer.getInstance()
                } catch (t: Throwable) {
                    (argument as io.sentry.android.core.q_2).p(
                        SentryLevel.ERROR,
                        "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.",
                        t,
                    )
                }
            }
            11 -> {
                val instance = target as b_2
                val options = instance.a
                val breadcrumb = argument as Breadcrumb
                // Lowercasing with Locale.ROOT turns ERROR into error whatever the device locale;
                // a null level stays null.
                val level = breadcrumb.f0?.name?.lowercase(Locale.ROOT)
                val timestamp = TimestampFormatter.format(breadcrumb.a())
                var data: String? = null
                try {
                    // Data is serialized only when the map is non-empty; an empty map or a
                    // serialization failure passes null, and the breadcrumb is still added.
                    if (!breadcrumb.c0.isEmpty()) {
                        data = options.serializer.b(breadcrumb.c0)
                    }
                } catch (error: Throwable) {
                    options.logger.log(SentryLevel.ERROR, error, "Breadcrumb data is not serializable.")
                }
                NativeScope.nativeAddBreadcrumb(
                    level,
                    breadcrumb.a0,
                    breadcrumb.d0,
                    breadcrumb.b0,
                    timestamp,
                    data,
                )
            }
            12 -> {
                val key = argument as String
                NativeScope.nativeRemoveTag(key)
            }
            13 -> {
                // This acts as a nullable cast: null removes the user, a User sets it, and
                // anything else throws.
                val user: User? = if (argument == null) null else argument as User
                if (user == null) {
                    NativeScope.nativeRemoveUser()
                } else {
                    NativeScope.nativeSetUser(user.Y, user.X, user.a0, user.Z)
                }
            }
            14 -> {
                val context = argument as s2_2
                val traceId = context.X.toString()
                val spanId = context.Y.toString()
                NativeScope.nativeSetTrace(traceId, spanId)
            }
            15 -> {
                val recorder   = target as t_2
                val hierarchy  = argument  as d_2

                // Canvas(Bitmap) needs a mutable bitmap in f0; a null matrix from h0 resets the
                // canvas to identity.
                val canvas     = Canvas(recorder.f0)
                canvas.setMatrix((recorder.h0 as Lazy<*>).value as Matrix?)

                hierarchy.a(NodeVisitor(5, recorder, canvas))

                // The two flags change only after drawing and the call on b0 finish; a throw while
                // drawing leaves both as they were.
                recorder.b0.P(recorder.f0)
                recorder.k0.set(true)
                recorder.i0.set(false)
            }
            // Kinds 16 and 17 differ only in the log text; task failures are logged at ERROR
            // instead of reaching the executing thread.
            16 -> {
                val task = target as ReplayTask
                val options = argument as SentryOptions
                try {
                    task.run()
                } catch (t: Throwable) {
                    options.logger.log(
                        SentryLevel.ERROR,
                        "Failed to execute task WindowRecorder.capture",
                        t,
                    )
                }
            }
            17 -> {
                val task = target as ReplayTask
                val options = argument as SentryOptions
                try {
                    task.run()
                } catch (t: Throwable) {
                    options.logger.log(
                        SentryLevel.ERROR,
                        "Failed to execute task ReplayIntegration.finalize_previous_replay",
                        t,
                    )
                }
            }
            // A null argument goes to a with the file name alone and any User goes to d with it;
            // kinds 19 and 24 repeat this shape for their own files.
            18 -> {
                val cache = target as f_2
                val user: User? = if (argument == null) null else argument as User
                if (user == null) {
                    cache.a("user.json")
                } else {
                    cache.d(user, "user.json")
                }
            }
            19 -> {
                val cache = target as f_2
                val level: SentryLevel? = if (argument == null) null else argument as SentryLevel
                if (level == null) {
                    cache.a("level.json")
                } else {
                    cache.d(level, "level.json")
                }
            }
            // Kinds 20, 22 and 23 have no null branch, so a null argument fails the non-null cast
            // before d is called.
            20 -> (target as f_2)
                .d(argument as ConcurrentHashMap<*, *>, "tags.json")
            21 -> {
                val breadcrumb = argument as Breadcrumb
                val cache = target as f_2
                // Only IOException is caught; a failed cast of b.a() or any other exception leaves
                // run.
                try {
                    (cache.b
                        .a() as io.sentry.cache.tape.f_2)
                        .f(breadcrumb)
                } catch (e: IOException) {
                    cache.a.logger.log(
                        SentryLevel.ERROR,
                        "Failed to add breadcrumb to file queue",
                        e,
                    )
                }
            }
            22 -> (target as f_2)
                .d(argument as Contexts, "contexts.json")
            23 -> (target as f_2)
                .d(argument as s_2, "replay.json")
            24 -> {
                val cache = target as f_2
                val json: String? = if (argument == null) null else argument as String
                if (json == null) {
                    cache.a("transaction.json")
                } else {
                    cache.d(json, "transaction.json")
                }
            }
            25 -> {
                val task = argument as Runnable
                val cache = target as f_2
                // Unlike kind 21, every Throwable from the task is caught and logged here.
                try {
                    task.run()
                } catch (t: Throwable) {
                    cache.a.logger.log(
                        SentryLevel.ERROR,
                        "Serialization task failed",
                        t,
                    )
                }
            }
            26 -> {
                val task = argument as Runnable
                val lock = target as CompletionLatch
                try {
                    task.run()
                } finally {
                    // Releasing in finally lets waiters go even when the task throws; the
                    // exception still leaves run after the release.
                    lock.release()
                }
            }
            27 -> {
                val capabilities = target as NetworkCapabilities
                // NET_CAPABILITY_INTERNET means the network claims internet access, not that
                // access was validated; argument is cast only when the capability is present.
                if (capabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET
                    )
                ) {
                    val activity = argument as SecureBaseActivity
                    activity.onInternetAvailable()
                }
            }
            28 -> (target as FontCallback).onFontRetrieved(argument as Typeface)

            else -> io.sentry.config.a_2.M(target as AndroidContentCaptureManager, argument as LongSparseArray<*>)
        }
    }
}
