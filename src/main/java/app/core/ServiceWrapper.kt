package app.core

import app.task.MultiStepTask
import app.task.SessionHandle
import app.task.SwitchTask

import app.util.Checks

import app.image.FrameWithInfo
import app.image.ImageFrame

import app.camera.ConfigHolder
import app.camera.ImageAvailableListener
import app.camera.ImageReaderSource
import app.camera.OptionConfig
import app.camera.SharedSurface
import app.camera.TagSet

import app.datastore.ClosedState
import app.datastore.DataState
import app.datastore.ReadErrorState
import app.datastore.StoreState
import app.datastore.UninitializedState

import app.support.HandlerExecutor
import app.support.SessionCompatBase
import app.support.VkycStatusBinding

import app.animation.KeyframeAnimation
import app.animation.KycFragment
import app.animation.ValueAnimation

import R5.k_2

import D5.b_2

import app.callbacks.ResultConsumer
import app.capture.EmptyCaptureResult
import app.compat.BroadcastHelper
import app.compat.SessionCompatApi28
import app.flow.StateHolder
import app.futures.ChainedFuture
import app.futures.FutureListener
import app.info.CaptureResultInfo
import app.keyframes.FrameValue
import app.location.LocationClient
import app.quirks.DeviceQuirkSet
import app.symbols.NullMarker
import app.tasks.TaskCompleteListener
import app.tasks.TaskResult
import app.values.AnimatedValue

import android.app.BroadcastOptions
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCaptureSession
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Size
import android.view.Surface
import android.widget.Button
import android.widget.EditText

import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import androidx.compose.ui.platform.a0_2
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.widget.ConstraintLayout

import com.torbevex.utils.LocationUpdateCallback

import com.google.android.gms.internal.measurement.M1_2
import com.google.android.gms.internal.measurement.S1_2
import com.google.android.gms.internal.measurement.o2_2
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.crypto.tink.internal.r_2

import app.measurement.AnalyticsService
import app.measurement.AppEventListener
import app.measurement.ConsentSource
import app.measurement.ConsentType
import app.measurement.LoggedEventTask
import app.measurement.MeasurementService
import app.measurement.NetworkResponseListener

import io.sentry.J0_2
import io.sentry.Q1_2
import io.sentry.android.core.D_2
import io.sentry.android.core.H_2
import io.sentry.g2_2
import io.sentry.s1_2
import io.sentry.t1
import io.sentry.z_2

import java.io.File
import java.io.IOException
import java.util.EnumMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONException
import org.json.JSONObject

/**
 * Delegates to a wrapped object; [kind] selects which wrapped object and behaviour apply.
 */
open class ServiceWrapper(
    @JvmField val kind: Int,
    @JvmField val value: Any?
) : FutureListener, ConfigHolder, TaskCompleteListener, ImageReaderSource, CallbackToFutureAdapter.Resolver<Any?>,
    AnimatedValue, a0_2, ResultConsumer, NetworkResponseListener, AppEventListener, t1 {

    companion object {
        @JvmField
        var instance: ServiceWrapper? = null

        @JvmStatic
        fun getInstance(context: Context): ServiceWrapper {
            // Lazily creates one shared instance under the class lock; the application context is
            // used so no activity is held.
            synchronized(ServiceWrapper::class.java) {
                val appContext = context.applicationContext
                var current = instance
                if (current == null) {
                    current = ServiceWrapper(appContext)
                    instance = current
                }
                return current
            }
        }

        @JvmStatic
        fun toCameraInfo(s: ImageFrame?): FrameWithInfo? {
            s ?: return null
            // The frame gets an empty tag set; only its size and timestamp are carried over.
            val tags = TagSet.EMPTY
            return FrameWithInfo(
                s,
                Size(s.getFrameWidth(), s.getFrameHeight()),
                CaptureResultInfo(EmptyCaptureResult(null, tags, s.getImageInfo().getTimestamp()))
            )
        }
    }

    /**
     * Kind 0 wraps a preference store, which is prepared and refreshed once at construction.
     */
    constructor(context: Context) : this(0, PreferenceStore.create(context)) {
        (value as PreferenceStore).prepare()
        (value as PreferenceStore).refresh()
    }

    constructor(o: MeasurementService) : this(24, o)

    /**
     * The map is copied, so later changes to the caller's map do not affect this wrapper.
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) : this(22, EnumMap(map))

    constructor(z: Boolean) : this(15, AtomicBoolean(z))

    /**
     * Kinds not listed fall back to the small-display quirk lookup, which may return null when the
     * quirk is absent.
     */
    constructor(i: Int) : this(
        i,
        when (i) {
            7 -> DeviceQuirkSet.quirks.find(ExtraCroppingQuirk::class.java)
            12 -> StateHolder(UninitializedState.INSTANCE)
            18 -> M1_2.I(false)
            22 -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            29 -> D_2(J0_2.X)
            else -> DeviceQuirkSet.quirks.find(SmallDisplaySizeQuirk::class.java)
        }
    )

    constructor(layout: ConstraintLayout, button: Button) : this(27, button)

    /**
     * API 28 and above use the newer session wrapper; older versions dispatch callbacks through
     * the given handler.
     */
    constructor(s: CameraCaptureSession, h: Handler) : this(
        3,
        if (Build.VERSION.SDK_INT >= 28) SessionCompatApi28(s, null) else SessionCompatBase(s, HandlerExecutor(3, h))
    )

    constructor(b: EditText) : this(16, VkycStatusBinding(b))

    override fun getList(): List<Any?> {
        return value as ArrayList<Any?>
    }

    override fun isSingleItem(): Boolean {
        val list = value as ArrayList<Any?>
        // Single only when there is exactly one keyframe and it is static.
        return list.size == 1 && (list[0] as FrameValue).isStatic()
    }

    fun enforceGrantPermission(h: H_2) {
        // The check applies only up to API 28; newer versions skip it entirely.
        if (Build.VERSION.SDK_INT <= 28) {
            val callingPackage = h.callingPackage
            val packageName = h.context!!.packageName
            // Granting is refused unless the caller is this same package; a null caller is refused
            // too.
            if (callingPackage == null || callingPackage != packageName) {
                throw SecurityException("Provider does not allow for granting of Uri permissions")
            }
        }
    }

    override fun toFilterChain(): KeyframeAnimation {
        val list = value as ArrayList<Any?>
        val a = list[0] as FrameValue
        // A static first keyframe gives a value animation; otherwise the whole list drives a
        // keyframe animation.
        return if (a.isStatic()) ValueAnimation(list, 1) else KycFragment(list)
    }

    override fun getConfig(): ImageFrame? {
        return toCameraInfo((value as S1_2).G())
    }

    override fun getWidth(): Int {
        return (value as S1_2).i()
    }

    override fun getState(): Int {
        return (value as S1_2).D()
    }

    override fun getSurface(): Surface {
        return (value as S1_2).l()
    }

    override fun getMode(): Int {
        return (value as S1_2).e()
    }

    override fun getPriority(): Int {
        return (value as S1_2).v()
    }

    override fun getResolution(): ImageFrame? {
        return toCameraInfo((value as S1_2).r())
    }

    override fun close() {
        (value as S1_2).close()
    }

    override fun clearListener() {
        (value as S1_2).A()
    }

    /**
     * Handles the response of the deferred deep link request.
     */
    override fun handleDeepLinkResponse(statusCode: Int, exception: IOException?, response: ByteArray?) {
        val service = value as AnalyticsService
        val log = service.log
        // Only 200, 204 and 304 count as success; any other status is logged and the fetch is not
        // marked done, so it can run again.
        if (statusCode != 200 && statusCode != 204 && statusCode != 304) {
            AnalyticsService.checkLog(log)
            log.warning.logWithPair(statusCode, "Network Request for Deferred Deep Link failed. response, exception", exception)
            return
        }

        // A failure exception aborts even with a success status, again without marking the link as
        // fetched.
        if (exception != null) {
            AnalyticsService.checkLog(log)
            log.warning.logWithPair(statusCode, "Network Request for Deferred Deep Link failed. response, exception", exception)
            return
        }

        val prefs = service.prefs
        AnalyticsService.checkReady(prefs)
        // Marked as fetched before the body is checked, so an empty or malformed response is not
        // requested again.
        prefs.deferredLinkFetched.set(true)

        if (response == null || response.isEmpty()) {
            AnalyticsService.checkLog(log)
            log.verbose.log("Deferred Deep Link response empty.")
            return
        }

        try {
            val json = JSONObject(String(response))
            val deepLink = json.optString("deeplink", "")
            if (TextUtils.isEmpty(deepLink)) {
                AnalyticsService.checkLog(log)
                log.verbose.log("Deferred Deep Link is empty.")
                return
            }

            val gclid = json.optString("gclid", "")
            val gbraid = json.optString("gbraid", "")
            val adSource = json.optString("gad_source", "")
            val timestamp = json.optDouble("timestamp", 0.0)
            val bundle = Bundle()

            val validator = service.linkValidator
            AnalyticsService.checkReady(validator)
            val validatorService = validator.service as AnalyticsService

            if (!TextUtils.isEmpty(deepLink)) {
                val context = validatorService.context
                // The link is accepted only if some activity can open it as a VIEW intent;
                // otherwise validation fails and is logged below.
                val activities = context.packageManager
                    .queryIntentActivities(Intent("android.intent.action.VIEW", Uri.parse(deepLink)), 0)
                if (!activities.isNullOrEmpty()) {
                    if (!TextUtils.isEmpty(gbraid)) {
                        bundle.putString("gbraid", gbraid)
                    }
                    if (!TextUtils.isEmpty(adSource)) {
                        bundle.putString("gad_source", adSource)
                    }
                    // gclid is always written, even when empty, while gbraid and gad_source are
                    // added only when present.
                    bundle.putString("gclid", gclid)
                    bundle.putString("_cis", "ddp")
                    service.eventLogger.logEvent("auto", "_cmp", bundle)

                    if (TextUtils.isEmpty(deepLink)) {
                        return
                    }

                    try {
                        val editor = context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0).edit()
                        editor.putString("deeplink", deepLink)
                        // The double timestamp is stored as its raw bits in a long; read it back
                        // with Double.fromBits to get the value.
                        editor.putLong("timestamp", timestamp.toRawBits())
                        // commit is synchronous; if it fails the broadcast is skipped so receivers
                        // never see a link that was not saved.
                        if (!editor.commit()) {
                            return
                        }
                    } catch (e3: RuntimeException) {
                        val persistLog = validatorService.log
                        AnalyticsService.checkLog(persistLog)
                        persistLog.error.logWith(e3, "Failed to persist Deferred Deep Link. exception")
                        return
                    }

                    val intent = Intent("android.google.analytics.action.DEEPLINK_ACTION")
                    val broadcastContext = validatorService.context
                    // From API 34 the broadcast is sent with explicit BroadcastOptions; older
                    // versions use a plain sendBroadcast.
                    if (Build.VERSION.SDK_INT < 34) {
                        broadcastContext.sendBroadcast(intent)
                        return
                    }
                    BroadcastHelper.send(
                        broadcastContext,
                        intent,
                        BroadcastHelper.prepareOptions(BroadcastOptions.makeBasic()).toBundle()
                    )
                    return
                }
            }

            AnalyticsService.checkLog(log)
            log.warning.logWithTriple("Deferred Deep Link validation failed. gclid, gbraid, deep link", gclid, gbraid, deepLink)
        } catch (e3: JSONException) {
            AnalyticsService.checkLog(log)
            log.error.logWith(e3, "Failed to parse the Deferred Deep Link response. exception")
        }
    }

    override fun getWrapped(): OptionConfig {
        return value as OptionConfig
    }

    override fun onComplete(task: TaskResult) {
        (value as CountDownLatch).countDown()
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        val future = value as ChainedFuture
        // The completer may be attached only once; a second attach fails this check.
        o2_2.j(
            future.completer == null,
            "The result can only set once!"
        )
        future.completer = completer
        val resultTag = "FutureChain[$future]"
        return resultTag
    }

    /**
     * Delivers the last location and stops updates, or requests updates again when no location is known.
     */
    override fun onLocationResult(callback: LocationUpdateCallback) {
        val result = value as LocationResult
        val locations = result.X
        val size = locations.size
        // Only the newest location, the last in the list, is used; an empty result yields null.
        val lastLocation: Location? = if (size == 0) null else locations[size - 1] as Location
        val helper = callback.locationHelper as r_2

        // With a location, updates are removed before the consumer is called so it receives one
        // fix only.
        if (lastLocation != null) {
            val client = helper.d as LocationClient?
                ?: throw UninitializedPropertyAccessException("lateinit property fusedLocationClient has not been initialized")
            client.removeUpdates(callback)
            (helper.c as k_2).invoke(lastLocation)
        } else {
            // Without a location, updates are requested again on the main looper with the same
            // callback.
            val client = helper.d as LocationClient?
                ?: throw UninitializedPropertyAccessException("lateinit property fusedLocationClient has not been initialized")
            val locationRequest = helper.e_2 as LocationRequest?
                ?: throw UninitializedPropertyAccessException("lateinit property locationRequest has not been initialized")
            client.requestUpdates(locationRequest, callback, Looper.getMainLooper())!!
        }
    }

    fun getStateValue(): StoreState {
        return (value as StateHolder).getValue() as StoreState
    }

    /**
     * Retries in a compare-and-set loop until no other writer changed the holder between read and
     * write; the merge is recomputed each attempt from the freshly read value.
     */
    fun updateState(newState: StoreState) {
        var holder: StateHolder
        var current: Any?
        var next: Any?
        do {
            holder = value as StateHolder
            current = holder.getValue()
            val stateValue = current as StoreState?
            next = when {
                // A read error or the uninitialized state is always replaced by the incoming
                // state, whatever its version.
                stateValue is ReadErrorState || stateValue == UninitializedState.INSTANCE -> newState
                // Data only moves forward: a new state with version 5 replaces version 4, but
                // version 4 or an equal 5 arriving later keeps the current one.
                stateValue is DataState -> if (newState.version > stateValue.version) newState else stateValue
                // Once closed, the state never changes again; later updates are dropped.
                stateValue is ClosedState -> stateValue
                else -> throw b_2()
            }

            // The holder stores null as a marker object
            val nullMarker = NullMarker.NULL
            // Both sides are swapped for the marker so compareAndSet compares against what the
            // holder actually stores for null.
            if (current == null) {
                current = nullMarker
            }
            if (next == null) {
                next = nullMarker
            }
        } while (!holder.compareAndSet(current, next))
    }

    /**
     * Holds both the object monitor and the store lock; apply writes to disk asynchronously after
     * the in-memory clear.
     */
    @Synchronized
    fun clearPreferences() {
        val store = value as PreferenceStore
        val lock = store.lock
        lock.lock()
        try {
            store.prefs.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }

    fun setConsentFromCode(type: ConsentType, code: Int) {
        // Unknown codes map to UNSET; 0 and -20 both mean API.
        val consentStatus = when (code) {
            30 -> ConsentSource.INITIALIZATION
            0 -> ConsentSource.API
            -20 -> ConsentSource.API
            -10 -> ConsentSource.MANIFEST
            -30 -> ConsentSource.TCF
            else -> ConsentSource.UNSET
        }
        (value as EnumMap<ConsentType, ConsentSource>).put(type, consentStatus)
    }

    fun setConsentStatus(type: ConsentType, source: ConsentSource) {
        (value as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    /**
     * Called when the wrapped future fails: releases the session's surfaces, or closes the wrapped frame.
     */
    override fun closeQuietly(e: Throwable) {
        // Kind 2 wraps a session handle; every other kind here is treated as an image frame and
        // just closed.
        when (kind) {
            2 -> {
                val session = value as SessionHandle
                synchronized(session.lock) {
                    val surfaces = session.surfaces
                    // Surfaces are released at most once: the list is cleared under the lock, so a
                    // second call finds null and skips.
                    if (surfaces != null) {
                        for (surface in surfaces as List<SharedSurface>) {
                            surface.release()
                        }
                        session.surfaces = null
                    }
                }
                session.closeTracker.markClosed()
                val registry = session.registry
                // Earlier sessions registered before this one are released as well
                for (other in registry.getSessions() as ArrayList<SessionHandle>) {
                    if (other === session) {
                        break
                    }
                    synchronized(other.lock) {
                        val otherSurfaces = other.surfaces
                        if (otherSurfaces != null) {
                            for (surface in otherSurfaces as List<SharedSurface>) {
                                surface.release()
                            }
                            other.surfaces = null
                        }
                    }
                    other.closeTracker.markClosed()
                }
                // Removal from the closing set happens only after every surface has been released
                // and marked closed.
                synchronized(registry.lock) {
                    (registry.closingSessions as LinkedHashSet<Any?>).remove(session)
                }
            }
            else -> (value as ImageFrame).close()
        }
    }

    override fun q(scopes: s1_2, options: g2_2): MultiStepTask? {
        Checks.requireNonNull(scopes, "Scopes are required")
        Checks.requireNonNull(options, "SentryOptions is required")
        val cacheDirPath = (value as io.sentry.android.core.m_2).X.getCacheDirPath()
        // A task is built only when a cache dir is set and passes the check; otherwise an error is
        // logged and null returned.
        if (cacheDirPath != null && t1.C(options.getLogger(), cacheDirPath)) {
            val sender = z_2(scopes, options.getSerializer(), options.getLogger(), options.getFlushTimeoutMillis(),
                options.getMaxQueueSize())
            val logger: io.sentry.S_2 = options.getLogger()
            val file = File(cacheDirPath)
            return MultiStepTask(logger, cacheDirPath, sender, file)
        } else {
            options.getLogger().i(Q1_2.ERROR, "No cache dir path is defined in options.")
            return null
        }
    }

    override fun addListener(listener: ImageAvailableListener, executor: Executor) {
        // The listener is wrapped so frames from the reader reach it on the given executor.
        val scheduledTask = SwitchTask(8, this, listener)
        (value as S1_2).t(scheduledTask, executor)
    }

    override fun onSuccess(result: Any?) {
        // Nothing to do on success.
    }

    override fun logEventWithAppId(appId: String?, name: String?, params: Bundle?) {
        // An event without an app id is never scheduled; it is logged as an error when analytics
        // is available and dropped.
        val empty = TextUtils.isEmpty(appId)
        val measurement = this.value as MeasurementService
        if (empty) {
            val analytics = measurement.analytics
            if (analytics != null) {
                val log = analytics.log
                AnalyticsService.checkLog(log)
                log.error.logWith(name, "AppId not known when logging event")
            }
            return
        }

        measurement.scheduler().post(LoggedEventTask(this, appId, name, params))
    }

    override fun toString(): String {
        return when (this.kind) {
            22 -> {
                val sources = this.value as EnumMap<ConsentType, ConsentSource>
                // Output is "1" followed by one code per consent type in declaration order,
                // missing types written as UNSET; with two types set to API and unset it reads "1"
                // plus those two codes.
                val builder = StringBuilder("1")
                for (type: ConsentType in ConsentType.values()) {
                    val source = sources[type] ?: ConsentSource.UNSET
                    builder.append(source.code)
                }
                builder.toString()
            }
            else -> super.toString()
        }
    }
}
