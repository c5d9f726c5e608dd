/*
 * One class plays many unrelated callback and adapter roles: each instance holds an integer kind
 * and a single value, and each interface method casts that value to the type it needs. A method
 * therefore works only on an instance built with the matching value, and a mismatch fails at the
 * cast. The secondary constructors pick the kind and build the value, such as a preference store,
 * consent map, state flow, atomic flag, camera session wrapper or emoji helper. getInstance keeps
 * one process-wide instance built over the application context. Among the methods, onFailure, get
 * and toString branch on kind, and updateState and the consent setters change the object that
 * value holds.
 */
package app.core

import app.task.MultiStepTask
import app.task.SessionHandle
import app.task.SwitchTask

import app.datastore.ClosedState
import app.datastore.DataState
import app.datastore.ReadErrorState
import app.datastore.StoreState
import app.datastore.UninitializedState

import app.support.SessionCompatBase

import app.callbacks.ResultConsumer
import app.compat.BroadcastHelper
import app.compat.SessionCompatApi28
import app.futures.ChainedFuture

import android.app.Application
import android.app.BroadcastOptions
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.graphics.PointF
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

import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import androidx.camera.core.ImageProxy
import androidx.camera.core.SettableImageProxy
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.ReadableConfig
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.futures.FutureCallback
import androidx.camera.core.internal.CameraCaptureResultImageInfo
import androidx.camera.core.streamsharing.VirtualCameraCaptureResult
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Preconditions
import androidx.emoji2.viewsintegration.EmojiEditTextHelper

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation
import com.airbnb.lottie.animation.keyframe.PathKeyframeAnimation
import com.airbnb.lottie.animation.keyframe.PointKeyframeAnimation
import com.airbnb.lottie.model.animatable.AnimatableValue
import com.airbnb.lottie.value.Keyframe

import com.torbevex.utils.LocationUpdateCallback

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.crypto.tink.internal.r_2

import app.measurement.AnalyticsService
import app.measurement.AppEventListener
import app.measurement.ConsentSource
import app.measurement.ConsentType
import app.measurement.LoggedEventTask
import app.measurement.MeasurementService
import app.measurement.NetworkResponseListener

import facecamera.HandlerExecutor

import io.sentry.EnvelopeSender
import io.sentry.IHub
import io.sentry.ILogger
import io.sentry.NoOpLogger
import io.sentry.SendCachedEnvelopeFireAndForgetIntegration.SendFireAndForgetDirPath
import io.sentry.SendCachedEnvelopeFireAndForgetIntegration.SendFireAndForgetFactory
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.BuildInfoProvider
import io.sentry.util.Objects

import kotlinx.coroutines.flow.MutableStateFlow

import app.di.SingletonComponentImpl
import com.torbevex.utils.ComponentHolder
import dagger.hilt.android.internal.managers.ComponentSupplier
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
) : FutureCallback<Any?>, ReadableConfig, OnCompleteListener<Any?>, ImageReaderProxy, CallbackToFutureAdapter.Resolver<Any?>,
    AnimatableValue<PointF, PointF>, ResultConsumer, NetworkResponseListener, AppEventListener, SendFireAndForgetFactory, ComponentSupplier {

    /**
     * Holds the process-wide instance and a static helper that rebuilds camera frames with empty
     * tags.
     */
    companion object {
        /**
         * Public and writable, so code outside getInstance can replace or clear it; getInstance
         * fills it only when it is null.
         */
        @JvmField
        var instance: ServiceWrapper? = null

        @JvmStatic
        fun getInstance(context: Context): ServiceWrapper {
            // Takes the class monitor so that two concurrent first calls build only one instance;
            // later calls return the stored one and ignore the context passed in.
            synchronized(ServiceWrapper::class.java) {
                // The application context is stored instead of the given one, so an Activity
                // passed in is not retained by the singleton.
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
        fun withEmptyTags(s: ImageProxy?): SettableImageProxy? {
            s ?: return null
            val tags = TagBundle.emptyBundle()
            return SettableImageProxy(
                s,
                Size(s.getWidth(), s.getHeight()),
                CameraCaptureResultImageInfo(VirtualCameraCaptureResult(tags, s.getImageInfo().getTimestamp()))
            )
        }
    }

    /**
     * Kind 0 over a preference store made from the context, calling prepare and then refresh
     * before the instance is handed out; clearPreferences expects this kind.
     */
    constructor(context: Context) : this(0, PreferenceStore.create(context)) {
        (value as PreferenceStore).prepare()
        (value as PreferenceStore).refresh()
    }

    /**
     * Kind 24; logEventWithAppId reads the measurement service from value.
     */
    constructor(o: MeasurementService) : this(24, o)

    /**
     * Kind 22 over a copy of the given map, so later consent puts do not change the caller's map.
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) : this(22, EnumMap(map))

    constructor(z: Boolean) : this(15, AtomicBoolean(z))

    /**
     * The kind equals i and the value is chosen by i, for example 12 gives a state flow that
     * starts at UninitializedState for getStateValue and updateState, and 22 gives an empty
     * consent map. Any unlisted i, such as 0, takes the small-display quirk lookup.
     */
    constructor(i: Int) : this(
        i,
        when (i) {
            7 -> DeviceQuirks.get(ExtraCroppingQuirk::class.java)
            12 -> MutableStateFlow<Any?>(UninitializedState.INSTANCE)
            18 -> MutableStateFlow(false)
            22 -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            29 -> BuildInfoProvider(NoOpLogger.getInstance())
            else -> DeviceQuirks.get(SmallDisplaySizeQuirk::class.java)
        }
    )

    constructor(layout: ConstraintLayout, button: Button) : this(27, button)

    /**
     * Kind 3 picks the compat wrapper by platform level: API 28 (P) and above use
     * SessionCompatApi28, and older levels use SessionCompatBase with an executor over the given
     * handler.
     */
    constructor(s: CameraCaptureSession, h: Handler) : this(
        3,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) SessionCompatApi28(s, null) else SessionCompatBase(s, HandlerExecutor(h, 3))
    )

    /**
     * Kind 16 keeps an emoji helper built over the edit text.
     */
    constructor(editText: EditText) : this(16, EmojiEditTextHelper(editText))

    override fun getKeyframes(): List<Keyframe<PointF>> {
        // The value must be an ArrayList of point keyframes; it is returned by cast, so callers
        // see the same list object.
        return value as ArrayList<Keyframe<PointF>>
    }

    override fun isStatic(): Boolean {
        val list = value as ArrayList<Any?>
        // Static only when there is exactly one keyframe and it is static; an empty list gives
        // false, and so do two static keyframes.
        return list.size == 1 && (list[0] as Keyframe<*>).isStatic()
    }

    fun enforceGrantPermission(h: ContentProvider) {
        // On API 28 and below only the provider's own package may grant Uri permissions: a null
        // calling package or any other package throws SecurityException. On newer levels the
        // method returns without checking.
        if (Build.VERSION.SDK_INT <= 28) {
            val callingPackage = h.callingPackage
            // Requires the provider to be attached, since a null context throws here.
            val packageName = h.context!!.packageName
            if (callingPackage == null || callingPackage != packageName) {
                throw SecurityException("Provider does not allow for granting of Uri permissions")
            }
        }
    }

    override fun createAnimation(): BaseKeyframeAnimation<PointF, PointF> {
        // The choice rests on the first keyframe alone: a static first keyframe gives a point
        // animation, otherwise a path animation. An empty list throws IndexOutOfBoundsException at
        // list[0].
        val list = value as ArrayList<Keyframe<PointF>>
        val first = list[0]
        return if (first.isStatic()) PointKeyframeAnimation(list) else PathKeyframeAnimation(list)
    }

    override fun acquireLatestImage(): ImageProxy? {
        // Delegates to the wrapped reader and then retags the frame through withEmptyTags.
        return withEmptyTags((value as ImageReaderProxy).acquireLatestImage())
    }

    override fun getWidth(): Int {
        // This getter and the ones below forward to the wrapped reader unchanged; only the two
        // acquire methods and setOnImageAvailableListener add behaviour.
        return (value as ImageReaderProxy).getWidth()
    }

    override fun getHeight(): Int {
        return (value as ImageReaderProxy).getHeight()
    }

    override fun getSurface(): Surface? {
        return (value as ImageReaderProxy).getSurface()
    }

    override fun getImageFormat(): Int {
        return (value as ImageReaderProxy).getImageFormat()
    }

    override fun getMaxImages(): Int {
        return (value as ImageReaderProxy).getMaxImages()
    }

    override fun acquireNextImage(): ImageProxy? {
        return withEmptyTags((value as ImageReaderProxy).acquireNextImage())
    }

    override fun close() {
        (value as ImageReaderProxy).close()
    }

    override fun clearOnImageAvailableListener() {
        (value as ImageReaderProxy).clearOnImageAvailableListener()
    }

    /**
     * Handles the response of the deferred deep link request.
     */
    override fun handleDeepLinkResponse(statusCode: Int, exception: IOException?, response: ByteArray?) {
        // The steps run in a fixed order: status check, exception check, marking the fetch done,
        // then parsing and validating the link.
        val service = value as AnalyticsService
        val log = service.log
        // Only 200, 204 and 304 count as success; for example a 500 logs a warning and returns
        // before the fetched flag is set.
        if (statusCode != 200 && statusCode != 204 && statusCode != 304) {
            AnalyticsService.checkLog(log)
            log.warning.logWithPair(statusCode, "Network Request for Deferred Deep Link failed. response, exception", exception)
            return
        }

        // A transport exception counts as failure even with an accepted status, and it also
        // returns before the flag is set.
        if (exception != null) {
            AnalyticsService.checkLog(log)
            log.warning.logWithPair(statusCode, "Network Request for Deferred Deep Link failed. response, exception", exception)
            return
        }

        val prefs = service.prefs
        AnalyticsService.checkReady(prefs)
        // From here the fetch counts as done even when the body turns out empty or unparseable,
        // because the flag is set before those checks.
        prefs.deferredLinkFetched.set(true)

        if (response == null || response.isEmpty()) {
            AnalyticsService.checkLog(log)
            log.verbose.log("Deferred Deep Link response empty.")
            return
        }

        try {
            // Kotlin's String(ByteArray) decodes the body as UTF-8; malformed JSON goes to the
            // JSONException handler at the end.
            val json = JSONObject(String(response))
            // Missing keys fall back to an empty string, and timestamp falls back to 0.0.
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

            // The link counts as valid only when some activity resolves a VIEW intent for it;
            // otherwise control falls through to the validation-failed warning.
            if (!TextUtils.isEmpty(deepLink)) {
                val context = validatorService.context
                val activities = context.packageManager
                    .queryIntentActivities(Intent("android.intent.action.VIEW", Uri.parse(deepLink)), 0)
                if (!activities.isNullOrEmpty()) {
                    // gbraid and gad_source are added only when non-empty, while gclid is always
                    // added, even when empty.
                    if (!TextUtils.isEmpty(gbraid)) {
                        bundle.putString("gbraid", gbraid)
                    }
                    if (!TextUtils.isEmpty(adSource)) {
                        bundle.putString("gad_source", adSource)
                    }
                    bundle.putString("gclid", gclid)
                    bundle.putString("_cis", "ddp")
                    // The event is logged before the link is persisted, so a failed commit still
                    // leaves the event logged.
                    service.eventLogger.logEvent("auto", "_cmp", bundle)

                    if (TextUtils.isEmpty(deepLink)) {
                        return
                    }

                    try {
                        val editor = context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0).edit()
                        editor.putString("deeplink", deepLink)
                        // The timestamp is stored as the raw bits of the double in a long, so a
                        // reader must use Double.fromBits to recover it; 0.0 is stored as 0.
                        editor.putLong("timestamp", timestamp.toRawBits())
                        // commit is synchronous; a false result stops here, so no broadcast is
                        // sent for an unsaved link.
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
                    // Below API 34 a plain broadcast is sent; from 34 on, the intent goes out with
                    // an options bundle prepared by BroadcastHelper.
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

    override fun getConfig(): Config {
        // Value must be a Config; the cast fails for any other kind.
        return value as Config
    }

    override fun onComplete(task: Task<Any?>) {
        (value as CountDownLatch).countDown()
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        // Stores the completer on the chained future once; a second call fails the precondition
        // with IllegalStateException. The returned string is the debug tag for the adapter's
        // future.
        val future = value as ChainedFuture
        Preconditions.checkState(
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
        val locations = result.locations
        val size = locations.size
        // The last entry in the result's list is taken as the most recent fix; an empty list gives
        // null.
        val lastLocation: Location? = if (size == 0) null else locations[size - 1] as Location
        val helper = callback.locationHelper as r_2

        if (lastLocation != null) {
            // With a fix, updates are removed first and the fix is then passed to the function the
            // helper holds, so the callback is not called again for later results.
            val client = helper.d as FusedLocationProviderClient?
                ?: throw UninitializedPropertyAccessException("lateinit property fusedLocationClient has not been initialized")
            client.removeLocationUpdates(callback)
            (helper.c as (Location) -> Unit).invoke(lastLocation)
        } else {
            // Without a fix, the same request is registered again on the main looper so the
            // callback keeps waiting. Both branches throw UninitializedPropertyAccessException
            // when the helper's client, or here the request, is still null.
            val client = helper.d as FusedLocationProviderClient?
                ?: throw UninitializedPropertyAccessException("lateinit property fusedLocationClient has not been initialized")
            val locationRequest = helper.e_2 as LocationRequest?
                ?: throw UninitializedPropertyAccessException("lateinit property locationRequest has not been initialized")
            client.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
        }
    }

    fun getStateValue(): StoreState {
        // Needs the kind 12 state flow; the cast fails if the current value is not a StoreState.
        return (value as MutableStateFlow<Any?>).value as StoreState
    }

    fun updateState(newState: StoreState) {
        // A lock-free update: it reads the current state, computes the next one and retries when
        // another thread changed the flow in between, so no update is lost under contention.
        var holder: MutableStateFlow<Any?>
        var current: Any?
        var next: Any?
        do {
            holder = value as MutableStateFlow<Any?>
            current = holder.value
            val stateValue = current as StoreState?
            next = when {
                // An error or uninitialized state accepts any new state.
                stateValue is ReadErrorState || stateValue == UninitializedState.INSTANCE -> newState
                // Data yields only to a strictly higher version: with current version 3, a new
                // version 3 keeps the current state and a new version 4 replaces it.
                stateValue is DataState -> if (newState.version > stateValue.version) newState else stateValue
                // A closed state is final and is never replaced; any other value, including null,
                // throws NoWhenBranchMatchedException.
                stateValue is ClosedState -> stateValue
                else -> throw NoWhenBranchMatchedException()
            }
            // The holder's compareAndSet itself swaps null for the marker object it stores.
        } while (!holder.compareAndSet(current, next))
    }

    @Synchronized
    fun clearPreferences() {
        val store = value as PreferenceStore
        val lock = store.lock
        lock.lock()
        try {
            store.prefs.edit().clear().apply()
        } finally {
            // Released in finally, so an exception while clearing does not leave the store locked.
            lock.unlock()
        }
    }

    fun setConsentFromCode(type: ConsentType, code: Int) {
        // Numeric codes map to sources: 0 and -20 both give API, and 30 gives INITIALIZATION. Any
        // unlisted code, such as 10, records UNSET rather than failing.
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
    override fun onFailure(e: Throwable) {
        // Kind 2 releases the session's surfaces; every other kind treats value as a frame and
        // closes it.
        when (kind) {
            2 -> {
                val session = value as SessionHandle
                synchronized(session.lock) {
                    val surfaces = session.surfaces
                    // Surfaces are decremented and then nulled under the session's lock, so a
                    // second failure finds null and does not decrement them twice.
                    if (surfaces != null) {
                        for (surface in surfaces as List<DeferrableSurface>) {
                            surface.decrementUseCount()
                        }
                        session.surfaces = null
                    }
                }
                session.closeTracker.markClosed()
                val registry = session.registry
                // Earlier sessions registered before this one are released as well
                for (other in registry.getSessions() as ArrayList<SessionHandle>) {
                    // Iteration stops at this session, so sessions registered after it are left
                    // alone; if it is absent from the list, every listed session is released.
                    if (other === session) {
                        break
                    }
                    synchronized(other.lock) {
                        val otherSurfaces = other.surfaces
                        if (otherSurfaces != null) {
                            for (surface in otherSurfaces as List<DeferrableSurface>) {
                                surface.decrementUseCount()
                            }
                            other.surfaces = null
                        }
                    }
                    other.closeTracker.markClosed()
                }
                // Finally removes the session from the registry's closing set, under the
                // registry's lock.
                synchronized(registry.lock) {
                    (registry.closingSessions as LinkedHashSet<Any?>).remove(session)
                }
            }
            else -> (value as ImageProxy).close()
        }
    }

    /**
     * Both arguments are required and a null one throws first; a task is built only when the
     * directory path is non-null and hasValidPath accepts it, otherwise an error is logged and
     * null is returned.
     */
    override fun create(scopes: IHub, options: SentryOptions): MultiStepTask? {
        Objects.requireNonNull(scopes, "Scopes are required")
        Objects.requireNonNull(options, "SentryOptions is required")
        val cacheDirPath = (value as SendFireAndForgetDirPath).getDirPath()
        if (cacheDirPath != null && hasValidPath(cacheDirPath, options.getLogger())) {
            val sender = EnvelopeSender(scopes, options.getSerializer(), options.getLogger(), options.getFlushTimeoutMillis(),
                options.getMaxQueueSize())
            val logger: ILogger = options.getLogger()
            val file = File(cacheDirPath)
            return MultiStepTask(logger, cacheDirPath, sender, file)
        } else {
            options.getLogger().log(SentryLevel.ERROR, "No cache dir path is defined in options.")
            return null
        }
    }

    override fun setOnImageAvailableListener(listener: ImageReaderProxy.OnImageAvailableListener, executor: Executor) {
        // The reader receives a SwitchTask that carries this wrapper and the listener, rather than
        // the caller's listener itself.
        val scheduledTask = SwitchTask(8, this, listener)
        (value as ImageReaderProxy).setOnImageAvailableListener(scheduledTask, executor)
    }

    override fun onSuccess(result: Any?) {
        // Nothing to do on success.
    }

    override fun logEventWithAppId(appId: String?, name: String?, params: Bundle?) {
        // A null or empty app id drops the event, logging an error that names it only when an
        // analytics service exists.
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

        // Otherwise the event is posted to the measurement scheduler as a task instead of being
        // logged inside this call.
        measurement.scheduler().post(LoggedEventTask(this, appId, name, params))
    }

    /**
     * Kind 21 supplies the application's singleton component, made over the application ([value]).
     */
    override fun get(): Any {
        return when (kind) {
            // Each call builds a new component, and nothing is cached here.
            21 -> SingletonComponentImpl(ComponentHolder(value as Application))
            else -> throw UnsupportedOperationException("kind $kind supplies no component")
        }
    }

    override fun toString(): String {
        return when (this.kind) {
            // For kind 22 the string is "1" followed by one code per ConsentType, in declaration
            // order. A type with no entry writes UNSET's code; for example, with two types and
            // only the first set to API, the result is "1", then API's code, then UNSET's code.
            22 -> {
                val sources = this.value as EnumMap<ConsentType, ConsentSource>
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
