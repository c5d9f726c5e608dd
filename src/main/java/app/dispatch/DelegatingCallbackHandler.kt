package app.dispatch

/* The left-out kinds' imports:
import app.task.MultiStepTask
import app.task.TaskRunnable

import checks.NullChecks

import camera.CaptureType
import camera.MutableConfig
import camera.MutableOptionsBundle
import camera.OptionsBundle
import camera.UseCaseConfig
import camera.UseCaseConfigBuilder

import target.TargetConfig

import streamsharing.StreamSharing
import streamsharing.StreamSharingConfig

import mapper.LivenessConfigMapper

import ai.digitap.faceclient.config.LivenessConfig
import ai.digitap.faceclient.model.LivenessConfigResponseModel
import ai.digitap.faceclient.ui.DTFaceActivity

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.text.Layout
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.compose.ui.platform.AndroidComposeView
import androidx.concurrent.futures.k_2
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl

import collection.LongMap

import com.torbevex.utils.ConnectionResult
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.gson.Gson

import measurement.MeasurementRuntime
import measurement.NetworkCallback
import measurement.NetworkResultHandler
import measurement.RuntimeComponent
import measurement.SettingStatus
import measurement.SettingStatusCodes

import recycler.BoundsCheckCallback
import recycler.ItemAnimator
import recycler.LayoutManager
import recycler.LayoutParams
import recycler.ViewHolder

import animation.ItemHolderInfo

import io.sentry.OutboxSender
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.u_2
import io.sentry.l0_2
import io.sentry.s1_2
import io.sentry.t1

import insets.OnApplyInsetsListener
import insets.WindowInsetsInfo

import layout.InsetsTracker

import futures.AsyncFunction
import futures.FutureCallback
import futures.FutureUtils

import future.ListenableFuture

import function.ValueFunction

import gmsapi.ConnectionFailureListener
import gmsapi.ListenerHolder
import gmsapi.ListenerKey
import gmsapi.RemoteCall
import gmsbinder.BaseProxy
import gmsclient.GmsClient
import gmsclient.ParcelableRequest
import gmslistener.ListenerRegistry
import gmslistener.RegistrationOwner
import gmsparcel.ParcelHelper
import gmsservice.ServiceClient
import gmsservice.ServiceProxy
import gmstasks.TaskCompletion

import emoji.MetadataLoaderCallback

import profile.DiagnosticsCallback

import sizing.OffsetSource
import sizing.OffsetSpec
import sizing.UnboundedSpec
import sizing.ValueSpec

import pointer.PointerInputChange
import pointer.PointerInputData
import pointer.PointerInputEventData

import shared.MultiHolder

import textview.TextViewHelper

import executor.TaskExecutor

import session.SessionHandle

import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.UUID
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

*/

// The type selects which of the roles below this instance plays; the delegate is its target.
class DelegatingCallbackHandler(
    @JvmField val type: Int,
    @JvmField val delegate: Any?
) {
    /* Left out: every kind of this class is a library's internals (WorkManager's database (0),
     a counter (2), Compose's pointer input (7), Play services' sign-in (8), a future's session (9),
     text view insets (16), CameraX's stream sharing config (17), emoji loading (18), measurement
     settings (22, 23), text layout (29), Sentry's outbox, profile installer results, recycler
     animations, the face SDK's liveness config answer), and nothing in the app makes one; with
     them, the interfaces Callback, FutureCallback, OnApplyInsetsListener, AsyncFunction,
     ConnectionFailureListener, UseCaseConfigBuilder, h_2, RemoteCall, DiagnosticsCallback,
     NetworkCallback, BoundsCheckCallback, l0_2 and t1.

    constructor(activity: SignInHubActivity) : this(8, activity)

    constructor(runtime: MeasurementRuntime, component: RuntimeComponent) : this(23, runtime)

    constructor(impl: WorkDatabase_Impl) : this(0, impl) {
        WorkEntityAdapter(impl, 3)
    }

    constructor(executor: TaskExecutor) : this(2, AtomicInteger(0))

    constructor(database: WorkDatabase) : this(13, database)

    /**
     * A missing option makes retrieveOption throw IllegalArgumentException, which is treated as
     * unset. Any target class other than StreamSharing is rejected before the bundle is changed.
     */
    constructor(bundle: MutableOptionsBundle) : this(17, bundle) {
        var streamClass: Class<*>? = null
        streamClass = try {
            bundle.retrieveOption(TargetConfig.OPTION_TARGET_CLASS) as Class<*>?
        } catch (e: IllegalArgumentException) {
            null
        }
        if (streamClass != null && streamClass != StreamSharing::class.java) {
            throw IllegalArgumentException("Invalid target class configuration for $this: $streamClass")
        }
        (delegate as MutableOptionsBundle).insertOption(UseCaseConfig.OPTION_CAPTURE_TYPE, CaptureType.STREAM_SHARING)
        val options = delegate as MutableOptionsBundle
        options.insertOption(TargetConfig.OPTION_TARGET_CLASS, StreamSharing::class.java)
        var targetName: Any? = null
        targetName = try {
            options.retrieveOption(TargetConfig.OPTION_TARGET_NAME)
        } catch (e: IllegalArgumentException) {
            null
        }
        // A name is generated only when none was set, so a caller's name is kept. The random UUID
        // suffix gives each unnamed config its own name.
        if (targetName == null) {
            val name = "${StreamSharing::class.java.canonicalName}-${UUID.randomUUID()}"
            options.insertOption(TargetConfig.OPTION_TARGET_NAME, name)
        }
    }

    constructor(view: TextView) : this(16, TextViewHelper(view))

    constructor(layout: Layout) : this(29, layout)

    /**
     * The application context is stored, so this handler keeps no reference to the passed context
     * itself.
     */
    constructor(context: Context) : this(18, context.applicationContext)

    constructor() : this(7, LongMap(null))

    override fun onNetworkResult(
        contentType: String?,
        status: Int,
        throwable: IOException?,
        data: ByteArray?,
        headers: Map<*, *>?
    ) {
        (delegate as NetworkResultHandler).handleResult(contentType, status, throwable, data, headers)
    }

    override fun apply(input: Any?): ListenableFuture<Any?> {
        return FutureUtils.immediateFuture((delegate as ValueFunction).apply(input))
    }

    override fun onResultReceived(i: Int, args: Serializable?) {
        var cacheResult = ""
        when (i) {
            1 -> cacheResult = "RESULT_INSTALL_SUCCESS"
            2 -> cacheResult = "RESULT_ALREADY_INSTALLED"
            3 -> cacheResult = "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> cacheResult = "RESULT_NOT_WRITABLE"
            5 -> cacheResult = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> cacheResult = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> cacheResult = "RESULT_IO_EXCEPTION"
            8 -> cacheResult = "RESULT_PARSE_EXCEPTION"
            10 -> cacheResult = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> cacheResult = "RESULT_DELETE_SKIP_FILE_SUCCESS"
        }
        // Codes 6, 7 and 8 go through u_2.d along with args as the throwable. Every other code
        // goes to Log.d. The code is passed to the receiver in every case.
        if (i != 6 && i != 7 && i != 8) {
            Log.d("ProfileInstaller", cacheResult)
        } else {
            u_2.d("ProfileInstaller", cacheResult, args as Throwable?)
        }
        (delegate as ProfileInstallReceiver).setResultCode(i)
    }

    override fun getParentEnd(): Int {
        // For example, a width of 1080 with right padding 24 gives 1056.
        return (delegate as LayoutManager).width - (delegate as LayoutManager).getPaddingRight()
    }

    override fun d(): Boolean {
        return io.sentry.O1_2.d().c((delegate as SentryOptions).fatalLogger)
    }

    override fun e(callback: MetadataLoaderCallback) {
        val threadFactory = androidx.emoji2.text.a_2("EmojiCompatInitializer")
        // With core 0, max 1 and an unbounded queue, at most one thread runs and further tasks
        // wait in order. The thread ends after 15 idle seconds.
        val poolExecutor = ThreadPoolExecutor(
            0,
            1,
            15L,
            TimeUnit.SECONDS,
            LinkedBlockingDeque<Runnable>(),
            threadFactory
        )
        poolExecutor.allowCoreThreadTimeOut(true)
        poolExecutor.execute(TaskRunnable(this, callback, poolExecutor, 12))
    }

    override fun getChildStart(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as LayoutParams
        // Both the decor inset and the margin count as part of the child. For example, left 100
        // with inset 8 and margin 12 gives 80.
        return view.left - (view.layoutParams as LayoutParams).decorInsets.left - layoutParams.leftMargin
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    fun applyOffset(bound: ValueSpec): ValueSpec {
        // Unbounded specs pass through unchanged. Others are shifted by the negated offset.
        return if (bound !is UnboundedSpec) {
            OffsetSpec(-(delegate as OffsetSource).getOffset(), bound)
        } else {
            bound
        }
    }

    fun processAppeared(holder: ViewHolder, preInfo: ItemHolderInfo?, to: ItemHolderInfo) {
        val recyclerView = delegate as RecyclerView
        // The holder is kept out of the recycled pool while its animation runs.
        holder.setIsRecyclable(false)
        val animator = recyclerView.M0 as ItemAnimator
        val needsAnimate: Boolean
        // A move is animated only when an earlier position exists and differs. Otherwise the view
        // starts fully transparent and is queued as an addition.
        if (preInfo != null && (preInfo.left != to.left || preInfo.top != to.top)) {
            needsAnimate = animator.animateMove(holder, preInfo.left, preInfo.top, to.left, to.top)
        } else {
            // No earlier position to move from: fade the view in as an addition
            animator.resetAnimation(holder)
            holder.itemView.alpha = 0.0f
            animator.pendingAdditions.add(holder)
            needsAnimate = true
        }
        // A pass through recyclerView.Z is requested only when an animation is pending.
        if (needsAnimate) {
            recyclerView.Z()
        }
    }

    override fun getMutableConfig(): MutableConfig {
        return delegate as MutableOptionsBundle
    }

    override fun getChildAt(view: Int): View? {
        return (delegate as LayoutManager).getChildAt(view)
    }

    override fun getParentStart(): Int {
        return (delegate as LayoutManager).getPaddingLeft()
    }

    override fun getChildEnd(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as LayoutParams
        // This mirrors getChildStart. For example, right 500 with inset 8 and margin 12 gives 520.
        return view.right + (view.layoutParams as LayoutParams).decorInsets.right + layoutParams.rightMargin
    }

    override fun getUseCaseConfig(): UseCaseConfig {
        // The config is built from a snapshot of the mutable bundle taken by OptionsBundle.from.
        return StreamSharingConfig(OptionsBundle.from(delegate as MutableOptionsBundle))
    }

    override fun accept(view: Any?, event: Any?) {
        val bitmapDescriptor: GmsClient = view as ServiceClient
        val scheme = event as TaskCompletion
        val proxy: BaseProxy = bitmapDescriptor.getService() as ServiceProxy
        val parcel = Parcel.obtain()
        // The order is fixed: interface token, then a 0/1 presence flag, then the request body
        // only when present.
        parcel.writeInterfaceToken(proxy.descriptor)
        // reads the helper's static state before the request is written
        ParcelHelper.token
        val request = delegate as ParcelableRequest?
        if (request == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        }
        try {
            // Flag 1 is Binder's one-way flag, so no reply parcel is passed. The parcel is
            // recycled even if transact throws.
            proxy.remote.transact(1, parcel, null, 1)
        } finally {
            parcel.recycle()
        }
        // The task completes only when transact returned without throwing.
        scheme.setResult(null)
    }

    override fun onFailure(
        call: Call<Any>,
        t: Throwable?
    ) {
        if (t != null && t.localizedMessage != null) {
            t.localizedMessage
        }
        (delegate as LivenessConfigLoader).onConfigFailure()
    }

    override fun onResponse(
        call: Call<Any>,
        response: Response<Any>
    ) {
        val successful = response.isSuccessful
        val loader = delegate as LivenessConfigLoader
        if (successful) {
            when {
                response.body() != null -> {
                    val responseBody = response.body() as LivenessConfigResponseModel
                    val tag = DTFaceActivity.TAG
                    val config: LivenessConfig = LivenessConfigMapper.toLivenessConfig(responseBody.result)
                    val activity = loader.activity as DTFaceActivity
                    DTFaceActivity.g(activity, config)
                    val livenessConfig = DTFaceActivity.f(activity)
                    // Expiry is an absolute time in milliseconds. For example, 300 seconds stamped
                    // at 1000000 gives 1300000.
                    livenessConfig.expiryTimestamp =
                        livenessConfig.expiryInSeconds * 1000L + System.currentTimeMillis()
                    // The session id is set before the config is serialized, so the saved JSON
                    // includes it.
                    DTFaceActivity.f(activity).clientSessionId = loader.clientSessionId as String
                    try {
                        val holder = MultiHolder.getInstance()
                        val key: String =
                            "DT_LIVENESS_CONFIG_" + (loader.sdkKey as String)
                        val configJson: String =
                            Gson().toJson(DTFaceActivity.f(activity))
                        val edit = holder.delegate as SharedPreferences?
                        if (edit != null) {
                            val editor = edit.edit()
                            holder.extra = editor
                            editor.putString(key, configJson)
                            (holder.extra as SharedPreferences.Editor).apply()
                        }
                    } catch (e: Exception) {
                        val errorTag = DTFaceActivity.TAG
                    }
                    activity.startFaceCapture()
                }
                else -> {
                    loader.onConfigFailure()
                }
            }
        } else {
            response.code()
            try {
                // The error body is closed, and any error while closing is ignored so that
                // onConfigFailure is always reached.
                if (response.errorBody() != null) response.errorBody()!!.close()
            } catch (e2: Exception) {
            }
            loader.onConfigFailure()
        }
    }

    override fun onSuccess(value: Any?) {
        when (this.type) {
            9 -> {
                val result = value as Void?
            }
            else -> {
                val list = value as List<*>
                // The list is copied before it is handed on, so the completer's result does not
                // change if the input list changes later.
                val copy = ArrayList(list)
                (delegate as k_2<Any?>).b(copy)
            }
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsInfo): WindowInsetsInfo {
        // Only the left, top and right insets are recorded. The insets are returned unchanged.
        val downInsets = insets.getSystemWindowInsetLeft()
        val tracker = delegate as InsetsTracker
        tracker.insetLeft = downInsets
        tracker.insetTop = insets.getSystemWindowInsetTop()
        tracker.insetRight = insets.getSystemWindowInsetRight()
        tracker.applyInsets()
        return insets
    }

    override fun q(options: s1_2, dsn: SentryOptions): MultiStepTask? {
        // Both arguments are required. Null fails here before any delegate access.
        NullChecks.requireNonNull(options, "Scopes are required")
        NullChecks.requireNonNull(dsn, "SentryOptions is required")
        val str = (delegate as io.sentry.android.core.m_2).X.outboxPath
        // Without a path, or when t1.C rejects it, an error is logged and null is returned instead
        // of a task.
        if (str != null && t1.C(dsn.logger, str)) {
            val sender = OutboxSender(options, dsn.envelopeReader, dsn.serializer, dsn.logger, dsn.flushTimeoutMillis, dsn.maxQueueSize)
            return MultiStepTask(dsn.logger, str, sender, File(str))
        }
        dsn.logger.i(SentryLevel.ERROR, "No outbox dir path is defined in options.")
        return null
    }

    fun processDisappeared(holder: ViewHolder, from: ItemHolderInfo, to: ItemHolderInfo?) {
        val recyclerView = delegate as RecyclerView
        recyclerView.c0.m(holder)
        recyclerView.h(holder)
        holder.setIsRecyclable(false)
        val animator = recyclerView.M0 as ItemAnimator
        val fromX: Int = from.left
        val fromY: Int = from.top
        val itemView: View = holder.itemView
        // With no target info, the target is the view's current position.
        val toX: Int = if (to == null) itemView.left else to.left
        val toY: Int = if (to == null) itemView.top else to.top
        val needsAnimate: Boolean
        // Removed holders never animate a move and are always queued as removals.
        if (!holder.isRemoved() && (fromX != toX || fromY != toY)) {
            // The view is laid out at its target position first, so animateMove runs from the old
            // position to the new one.
            itemView.layout(toX, toY, itemView.width + toX, itemView.height + toY)
            needsAnimate = animator.animateMove(holder, fromX, fromY, toX, toY)
        } else {
            animator.resetAnimation(holder)
            animator.pendingRemovals.add(holder)
            needsAnimate = true
        }
        if (needsAnimate) {
            recyclerView.Z()
        }
    }

    // Builds the pointer changes for this event and remembers each pointer still down for the next event
    fun convertPointerEvent(event: PointerInputEvent, view: AndroidComposeView): MultiHolder {
        // Pointers with no stored data report their own uptime and position as previous values,
        // with previous down false.
        val size = (event.pointers as ArrayList<*>).size
        val changes = LongMap(size)
        val pointers = event.pointers as ArrayList<*>
        val count = pointers.size
        for (i in 0 until count) {
            val data = pointers[i] as PointerInputEventData
            val id = data.id
            val previousData = delegate as LongMap
            val previous = previousData.get(id) as PointerInputData?
            val previousUptime: Long
            val previousPosition: Long
            val previousDown: Boolean
            if (previous == null) {
                previousUptime = data.uptime
                previousPosition = data.position
                previousDown = false
            } else {
                // Stored positions are screen positions, converted through view.A before being
                // used as the previous position.
                previousPosition = view.A(previous.positionOnScreen)
                previousUptime = previous.uptime
                previousDown = previous.down
            }
            val historical = data.historical
            val scrollDelta = data.scrollDelta
            val originalPosition = data.originalPosition
            val pointerId = data.id
            val uptime = data.uptime
            val position = data.position
            val down = data.down
            val pressure = data.pressure
            val pointerType = data.type
            changes.put(
                pointerId,
                PointerInputChange(
                    pointerId, uptime, position, down, pressure, previousUptime, previousPosition,
                    previousDown, pointerType, historical, scrollDelta, originalPosition
                )
            )
            val currentId = data.id
            val currentDown = data.down
            // Only pointers still down are kept. Once a pointer is lifted, its id is forgotten and
            // the next event treats it as new.
            if (currentDown) {
                previousData.put(currentId, PointerInputData(data.uptime, data.positionOnScreen, currentDown))
            } else {
                previousData.remove(currentId)
            }
        }
        return MultiHolder(4, changes, event)
    }

    fun isDebugLoggable(): Boolean {
        val logger = (delegate as MeasurementRuntime).logger
        MeasurementRuntime.ensureInitialized(logger)
        // Level 3 is Log.DEBUG. The logger is initialized before its tag is read.
        return Log.isLoggable(logger.getLogTag(), 3)
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        val registration = (delegate as RegistrationOwner).registration
        // The flag is cleared and the key read under the same lock, so both come from one
        // consistent state. Unregistering happens after the lock is released.
        val key = synchronized(registration) {
            registration.X = false
            (registration.Y as ListenerHolder).listenerKey as ListenerKey?
        }
        if (key != null) {
            (registration.Z as ListenerRegistry).unregisterListener(key, 2441)
        }
    }

    override fun onFailure(throwable: Throwable) {
        when (this.type) {
            // For type 9 a failure only closes the session.
            9 -> {
                (delegate as SessionHandle).close()
            }
            else -> {
                // A timeout fails the completer. Any other error completes it with an empty list.
                val timedOut = throwable is TimeoutException
                val completer = delegate as k_2<Any?>
                if (timedOut) {
                    completer.d(throwable)
                    return
                }
                completer.b(emptyList<Any>())
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromStatusString(value: String?): DelegatingCallbackHandler {
            // Only a string of exactly one character maps through fromChar. Null, empty or longer
            // strings give UNINITIALIZED.
            val status = if (!TextUtils.isEmpty(value) && value!!.length <= 1) {
                SettingStatusCodes.fromChar(value[0])
            } else {
                SettingStatus.UNINITIALIZED
            }
            return DelegatingCallbackHandler(22, status)
        }
    }
*/
}
