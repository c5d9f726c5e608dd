package app.dispatch

import android.util.SparseIntArray
import android.widget.Button
import com.google.android.material.button.MaterialButton
import app.kyc.flow.SelfieCaptureFragment
import com.torbevex.ui.ActivityBankAccountDetails
import com.torbevex.ui.ActivityMarkForClosure
import com.torbevex.ui.ActivityVkycStatus
import com.torbevex.ui.OTPActivity
import com.torbevex.utils.WorkflowCallback
import com.torbevex.viewmodel.MarkForClosureViewModel
import com.torbevex.viewmodel.OTPViewModel
import com.torbevex.viewmodel.PannydropViewModel
import com.torbevex.viewmodel.SelfieViewModel
import com.torbevex.viewmodel.VkycStatusViewModel
/* The left-out kinds' imports:
import android.content.Context
import android.content.res.Resources
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.Looper
import android.util.SparseIntArray
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.util.SparseIntArray
import android.widget.Button
import androidx.compose.ui.platform.E_2
import androidx.compose.ui.platform.z_2
import androidx.concurrent.futures.k_2
import androidx.concurrent.futures.n
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.work.impl.WorkDatabase_Impl
import app.kyc.flow.SelfieCaptureFragment
import binder.BaseProxy
import camera.CameraFactory
import camera.CameraImpl
import camera.CaptureCallbackAdapter
import camera.CaptureSession
import camera.ErrorRunnable
import camera.FlagHolder
import cameracore.CameraUnavailableError
import cameracore.InitFailedException
import cameracore.OperationCanceledError
import cameracore.StateError
import checks.Checks
import clients.ClientHandle
import com.torbevex.ui.ActivityBankAccountDetails
import com.torbevex.ui.ActivityMarkForClosure
import com.torbevex.ui.ActivityVkycStatus
import com.torbevex.ui.OTPActivity
import com.torbevex.utils.WorkflowCallback
import com.torbevex.viewmodel.MarkForClosureViewModel
import com.torbevex.viewmodel.OTPViewModel
import com.torbevex.viewmodel.PannydropViewModel
import com.torbevex.viewmodel.SelfieViewModel
import com.torbevex.viewmodel.VkycStatusViewModel
import com.google.android.gms.internal.measurement.M1_2
import com.google.android.gms.internal.measurement.S1_2
import com.google.android.gms.internal.measurement.o2_2
import com.google.android.gms.location.LocationRequest
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import common.ArgChecks
import executors.CameraExecutor
import features.Feature
import futures.ResultCallback
import futures.TaskRunnable
import gmsapi.CallbackRunnable
import gmsapi.ClientCall
import gmsapi.ListenerHolder
import gmsapi.ListenerKey
import gmsapi.TaskExecutor
import io.sentry.H_2
import io.sentry.c0_2
import io.sentry.g0_2
import io.sentry.v2_2
import io.sentry.x1_2
import io.sentry.util.a_2
import io.sentry.util.l_2
import java.net.MalformedURLException
import java.net.URI
import java.net.URL
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import location.CallbackTransport
import location.LocationClient
import location.LocationReceiver
import location.LocationService
import location.ParcelUtil
import location.RequestWrapper
import location.ResultBinder
import location.TaskCallback
import location.UpdateRequest
import matrixutil.MatrixOps
import padding.RelativePadding
import pairs.SimplePair
import ranges.HiltPreconditions
import results.FetchResult
import surface.SessionConfig
import surface.SurfaceClosedException
import tasks.CompletionListener
import tasks.PendingTask
import tasks.TaskSource
import windowinsets.InsetsListener
import windowinsets.WindowInsetsWrapper
*/

/**
 * Each instance serves one role chosen by type, and primary and secondary hold different objects
 * per role. Every method casts them to the classes its branch expects, so a call made on the wrong
 * type fails with a ClassCastException. In the build: the screens' workflow callbacks (types 19 to
 * 22 and the OTP screen's; the library kinds' interfaces ResultCallback, InsetsListener,
 * CompletionListener, E_2, ClientCall and c0_2 are left out with them) and type 15, the video
 * KYC screen's view binding ([root] its layout, [checkBox] the agreement).
 */
class ActivityVideoKycBinding(val type:Int, var secondary : Any?, var primary : Any?) : WorkflowCallback {

    val root: Any? get() = primary

    val checkBox: Any? get() = secondary

    private fun onStepStarted(stepName: String) {
    }

    /* Left out: kinds 1 and 3 are CameraX's session-configure callbacks and a completer's
     future, library internals that nothing in the app makes.
    override fun onSuccess(result: Void?) {
        when(type){
            1 -> {
                val cameraImpl = secondary as CameraImpl
                // State 9 moves to 10 only in operating mode 2. In any other mode success leaves
                // the state unchanged.
                if (cameraImpl.coordinator.operatingMode == 2
                    && cameraImpl.state == 9) {
                            (secondary as CameraImpl).setState(10)
                }
            }
            else->{
                val isSet = (primary as k_2).b(null)
                o2_2.j(isSet, null)

            }
        }
    }

    override fun onError(th: Throwable) {
        when(type){
            1 -> {
                if (th is SurfaceClosedException) {
                    var sessionConfig : SessionConfig? = null
                    val cameraImpl = secondary as CameraImpl
                    val surface = th.surface
                    // Only the first attached config that owns the closed surface is notified.
                    for (config in cameraImpl.attachState.attachedConfigs() as Collection<SessionConfig>) {
                        if (config.surfaces().contains(surface)) {
                            sessionConfig = config
                            break
                        }
                    }
                    if (sessionConfig != null) {
                        val owner = secondary as CameraImpl
                        val executor = M1_2.H()
                        val errorListener = sessionConfig.errorListener
                        if (errorListener != null) {
                            owner.debugLog(
                                "Posting surface closed",
                                Throwable()
                            )
                            executor.execute(ErrorRunnable(6, errorListener, sessionConfig))
                            return
                        }
                    }
                    // A closed surface always returns here, whether or not a listener was posted,
                    // so it never reaches the error-state and reset path below.
                    return
                }
                if (th is CancellationException) {
                    (secondary as CameraImpl).debugLog("Unable to configure camera cancelled", null)
                }else{
                    // The error state is set only while the camera is still in state 9. Otherwise
                    // the failure is only logged.
                    if ((secondary as CameraImpl).state == 9) {
                        (secondary as CameraImpl).setErrorState(
                            9,
                            StateError(4, th),
                            true
                        )
                    }
                    M1_2.o(
                        "Camera2CameraImpl",
                        "Unable to configure camera " + (secondary as CameraImpl),
                        th
                    )
                    val cameraImpl = secondary as CameraImpl
                    // The check is by identity, so a failure from an older session does not reset
                    // a newer capture session that has since replaced it.
                    if (cameraImpl.captureSession === (primary as CaptureSession)) {
                        cameraImpl.resetCaptureSession()
                    }
                }
            }
            else ->{
                if (th is OperationCanceledError) {
                    val future = secondary as n
                    // The future is cancelled without interrupting a running task.
                    o2_2.j(future.cancel(false), null)
                } else {
                    val isSet = (primary as k_2).b(null)
                    o2_2.j(isSet, null)
                }
            }
        }
    }
*/

    override fun onTokenReceived(token: String) {
        when(type){
            19 -> {
                (primary as SelfieViewModel).getState(token)
                (secondary as SelfieCaptureFragment).pollIntervalMillis = ((secondary as SelfieCaptureFragment).pollIntervalMillis * 2).coerceAtMost(60000L)
            }
            20 -> {
                (primary as PannydropViewModel).getState(token)
                (secondary as ActivityBankAccountDetails).delayMillis = ((secondary as ActivityBankAccountDetails).delayMillis * 2).coerceAtMost(60000L)
            }
            21 -> {
                (primary as MarkForClosureViewModel).getState(token)
                (secondary as ActivityMarkForClosure).pollIntervalMillis = ((secondary as ActivityMarkForClosure).pollIntervalMillis * 2).coerceAtMost(60000L)
            }
            22 -> {
                (primary as VkycStatusViewModel).getState(token)
                (secondary as ActivityVkycStatus).pollIntervalMillis = ((secondary as ActivityVkycStatus).pollIntervalMillis * 2).coerceAtMost(60000L)
            }
            else -> {
                (primary as OTPViewModel).getState(token)
                (secondary as OTPActivity).resendIntervalMillis = ((secondary as OTPActivity).resendIntervalMillis * 2).coerceAtMost(60000L)
            }
        }

    }
    override fun enableButtons() {
        when(type){
            19 -> ((secondary as SelfieCaptureFragment)._binding!!.actionButton as Button).isEnabled = true
            20 -> (secondary as ActivityBankAccountDetails).binding.submitButton.isEnabled = true
            21 -> (secondary as ActivityMarkForClosure).binding.continueButton.isEnabled = true
            22 -> ((secondary as ActivityVkycStatus).binding.payload as MaterialButton).isEnabled = true
            else -> (secondary as OTPActivity).binding.actionButton.isEnabled = true
        }
    }

    override fun disableButtons() {
        when(type){
            19 -> ((secondary as SelfieCaptureFragment)._binding!!.actionButton as Button).isEnabled = false
            20 -> (secondary as ActivityBankAccountDetails).binding.submitButton.isEnabled = false
            21 -> (secondary as ActivityMarkForClosure).binding.continueButton.isEnabled = false
            22 -> ((secondary as ActivityVkycStatus).binding.payload as MaterialButton).isEnabled = false
            else -> (secondary as OTPActivity).binding.actionButton.isEnabled = false
        }
    }

    override fun updateWorkflow(workflow: String?) {
        when(type){
            // Only type 21 and the OTP type forward the workflow. The other view models receive
            // nothing.
            19,20,22 -> {}
            21 -> (primary as MarkForClosureViewModel).updateCustomerWorkFlow(workflow)
            else -> {
                (primary as OTPViewModel).updateCustomerWorkFlow(workflow)
            }
        }
    }

    override fun reportStepError(message: String?, stepName: String) {
        when(type){
            19 -> (primary as SelfieViewModel).updateErrorMessage(message,stepName)
            20 -> (primary as PannydropViewModel).updateErrorMessage(message,stepName)
            21 -> (primary as MarkForClosureViewModel).updateErrorMessage(message,stepName)
            22 -> (primary as VkycStatusViewModel).updateErrorMessage(message,stepName)
            else -> (primary as OTPViewModel).updateErrorMessage(message,stepName)
        }
    }


    override fun closeScreen() {
        when(type){
            // The fragment screen is not finished here. Only the activity types close themselves.
            19 -> {}
            20 -> (secondary as ActivityBankAccountDetails).finish()
            21 -> (secondary as ActivityMarkForClosure).finish()
            22 -> (secondary as ActivityVkycStatus).finish()
            else -> (secondary as OTPActivity).finish()
        }
    }

    override fun isActive(): Boolean {
        when(type){
            // Type 19 is a fragment, so detachment is checked. The activity types check
            // isDestroyed instead.
            19 -> return (secondary as SelfieCaptureFragment).isDetached.not()
            20 -> return (secondary as ActivityBankAccountDetails).isDestroyed.not()
            21 -> return (secondary as ActivityMarkForClosure).isDestroyed.not()
            22 -> return (secondary as ActivityVkycStatus).isDestroyed.not()
            else -> return (secondary as OTPActivity).isDestroyed.not()
        }
    }



    private fun onStepFinished(status: String) {
    }

    private fun onStepFailed(errorMessage: String) {
    }

    private fun onReset() {
    }

    /* Left out: the bottom sheet's insets, Sentry's executor (kind 17), resource names (kind 7),
     WorkManager's preference DAO (kind 0), Compose's view matrix (kind 10) and the location
     client's results: library internals that nothing in the app makes.
    /**
     * Padding is rebuilt each time from the saved RelativePadding plus the current insets, so
     * repeated inset dispatches do not add up.
     */
    override fun onApplyWindowInsets(v:View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
            val startPadding = (secondary as RelativePadding).start
            val holder = primary as FlagHolder
            val systemBars = insets.impl.getInsets(519)
            val gestureInsets = insets.impl.getInsets(32)
            val behavior = holder.value as BottomSheetBehavior<*>
            behavior.w = systemBars.top
            val isRtl = v.layoutDirection == 1
            var bottomPadding = v.paddingBottom
            var leftPadding = v.paddingLeft
            var rightPadding = v.paddingRight
            val applyBottomPadding = behavior.o
            if (applyBottomPadding) {
                behavior.v = insets.bottomInset()
                bottomPadding = behavior.v + (secondary as RelativePadding).bottom
            }
            val endPadding = (secondary as RelativePadding).end
            if (behavior.p) {
                // In RTL the saved end padding goes on the left and the start padding on the
                // right.
                leftPadding = (if (isRtl) endPadding else startPadding) + systemBars.left
            }
            if (behavior.q) {
                rightPadding = (if (isRtl) startPadding else endPadding) + systemBars.right
            }
            val lp = v.layoutParams as ViewGroup.MarginLayoutParams
            var isMarginsChanged = false
            if (behavior.s && lp.leftMargin != systemBars.left) {
                lp.leftMargin = systemBars.left
                isMarginsChanged = true
            }
            if (behavior.t && lp.rightMargin != systemBars.right) {
                lp.rightMargin = systemBars.right
                isMarginsChanged = true
            }
            if (behavior.u && lp.topMargin != systemBars.top) {
                lp.topMargin = systemBars.top
                isMarginsChanged = true
            }
            // The layout params are reassigned only when a margin actually changed, which avoids
            // requesting layout on every dispatch.
            if (isMarginsChanged) {
                v.layoutParams = lp
            }
            v.setPadding(leftPadding, v.paddingTop, rightPadding, bottomPadding)
            val applyGestureInsets = holder.flag
            if (applyGestureInsets) {
                behavior.m = gestureInsets.bottom
            }
            // The behavior is refreshed only when a bottom or gesture inset was stored on it.
            if (applyBottomPadding || applyGestureInsets) {
                behavior.O()
            }
            // Insets are returned unconsumed, so child views still receive them.
            return insets
    }

    override fun e(timeoutMillis: Long) {
        val service: ExecutorService = primary as ScheduledExecutorService
        val token = (secondary as a_2).a()
        try {
            // The executor gets an orderly shutdown, then up to timeoutMillis to drain. Tasks
            // still running after that, or when the wait is interrupted, are stopped with
            // shutdownNow.
            if (service.isShutdown.not()) {
                service.shutdown()
                try {
                    if (service.awaitTermination(
                            timeoutMillis,
                            TimeUnit.MILLISECONDS
                        ).not()
                    ) {
                        service.shutdownNow()
                    }
                } catch (e: InterruptedException) {
                    service.shutdownNow()
                    // Restores the interrupt flag that awaitTermination cleared, so callers can
                    // still see it.
                    Thread.currentThread().interrupt()
                }
            }
        } catch (th: Throwable) {
            // The token is closed on every path. A failure while closing is attached as
            // suppressed, so the original throwable is the one rethrown.
            try {
                token.close()
            } catch (suppressed: Throwable) {
                th.addSuppressed(suppressed)
            }
            throw th
        }
        token.close()
    }

    override fun isClosed(): Boolean {
        val token = (secondary as a_2).a()
        val shutdown: Boolean
        try {
            shutdown = (primary as ScheduledExecutorService).isShutdown
        } catch (th: Throwable) {
            try {
                token.close()
            } catch (suppressed: Throwable) {
                th.addSuppressed(suppressed)
            }
            throw th
        }
        token.close()
        return shutdown
    }




    override fun submit(runnable: Runnable): Future<*> {
        return (primary as ScheduledExecutorService).submit(runnable)
    }

    override fun j(
        runnable: Runnable,
        delayMillis: Long
    ): Future<*> {
        return (primary as ScheduledExecutorService).schedule(runnable, delayMillis, TimeUnit.MILLISECONDS)
    }

    fun getStringResource(name: String?): String?{
        val packageName = secondary as String?
        val resources = primary as Resources
        val resId = resources.getIdentifier(name, "string", packageName)
        // getIdentifier returns 0 for an unknown name, and this maps that to null instead of
        // letting getString throw Resources.NotFoundException.
        if (resId == 0) { return null }
        return resources.getString(resId)
    }

    fun getLongPreference(key: String): Long? {
        val span = x1_2.d()
        var dbSpan: g0_2? = null
        if (span != null) {
            dbSpan = span.v("db.sql.room", "androidx.work.impl.model.PreferenceDao")
        }
        val _statement = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1)
        var _argIndex: Int = 1
        _statement.bindString(_argIndex, key)
        (primary as WorkDatabase_Impl).assertNotSuspendingTransaction()
        val _cursor = DBUtil.query(primary as WorkDatabase_Impl, _statement, false, null)
        try {
            val _result: Long?
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null
                } else {
                    _result = _cursor.getLong(0)
                }
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            dbSpan?.y()
            _statement.release()
        }
    }




    override fun a(view: View, values: FloatArray) {
        MatrixOps.reset(values)
        mapViewMatrix(view, values)
    }

    fun mapViewMatrix(view: View, values: FloatArray) {
        val parent = view.parent
        // This is a scratch array, overwritten before every multiplication. Translations are
        // written only when it has at least 16 entries.
        val temp = primary as FloatArray
        // The parent is mapped first, so values accumulates from the root down to this view. At
        // each level the negated scroll is applied before the view's offset within its parent.
        if (parent is View) {
            // Map through the parent hierarchy first
            mapViewMatrix(parent, values)
            // Apply the scroll offset, relative to parent
            val offsetX = -view.scrollX.toFloat()
            val offsetY = -view.scrollY.toFloat()
            resetAndTranslate(temp, offsetX, offsetY)
            z_2.b(values, temp)
            // Apply left and top, relative to parent
            val left = view.left.toFloat()
            val top = view.top.toFloat()
            resetAndTranslate(temp, left, top)
            z_2.b(values, temp)
        } else {
            // Root view: take its position in the window into consideration
            val position = secondary as IntArray
            // Only the root uses its window position. Deeper views add their left and top relative
            // to the parent.
            view.getLocationInWindow(position)
            // Apply the scroll offset, relative to window
            val offsetX = -view.scrollX.toFloat()
            val offsetY = -view.scrollY.toFloat()
            resetAndTranslate(temp, offsetX, offsetY)
            z_2.b(values, temp)
            // Apply the position in the window
            val left = position[0].toFloat()
            val top = position[1].toFloat()
            resetAndTranslate(temp, left, top)
            z_2.b(values, temp)
        }

        // Consider the Matrix that has been applied to the view itself
        val viewMatrix = view.matrix
        // The view's own transform is applied last and is skipped when it is the identity.
        if (!viewMatrix.isIdentity) {
            MatrixOps.setFrom(temp, viewMatrix)
            z_2.b(values, temp)
        }
    }



    fun deliverResult(result: FetchResult) {
        val status = result.status
        val executor = secondary as TaskExecutor
        val callback = primary as l_2
        // Status 0 delivers the value. Any other status is passed on to the callback instead. Both
        // paths are handed to the executor rather than run on the caller's thread.
        if (status == 0) {
            executor.execute(TaskRunnable(24, callback, result.value))
        } else {
            executor.execute(CallbackRunnable(callback, status, 3))
        }
    }







    fun insertPreference(preference: Preference) {
        val span = x1_2.d()
        var dbSpan: g0_2? = null
        if (span != null) {
            dbSpan = span.v("db.sql.room", "androidx.work.impl.model.PreferenceDao")
        }
        (primary as WorkDatabase_Impl).assertNotSuspendingTransaction()
        (primary as WorkDatabase_Impl).beginTransaction()
        try {
            (secondary as InsertAdapter).insert(preference)
            (primary as WorkDatabase_Impl).setTransactionSuccessful()
            dbSpan?.b(v2_2.OK)
        } finally {
            (primary as WorkDatabase_Impl).endTransaction()
            dbSpan?.y()
        }
    }

*/

    fun snapshotValues(): LinkedHashSet<Any?> {
        // The copy is taken under the same lock addCameras uses, so callers can iterate it without
        // holding the lock. Values that appear more than once in the map collapse into one entry.
        synchronized(primary!!) {
            return LinkedHashSet<Any?>((secondary as LinkedHashMap<*, *>).values)

        }
         }

    fun clearPrimaryArray() {
        (primary as SparseIntArray).clear()
    }

    /* Left out: kind 9 (a pair of strings), the location task's completion and its
     location-updates call: library internals that nothing in the app makes.
    override fun equals(other: Any?): Boolean {
        when(type){
            9 -> {
                var isEqual = false
                if (other is SimplePair) {
                    val first = other.first
                    val firstValue = primary as String?
                    if (first === firstValue || first == firstValue) {
                        val second = other.second
                        val secondValue = secondary as String?
                        if (second === secondValue || second == secondValue) {
                            isEqual = true
                        }
                    }
                }
                return isEqual
            }
            else -> {
                var b = super.equals(other)
                return b
            }
        }
    }

    override fun hashCode(): Int {
        when(type){
            9 -> {
                val first = primary as String?
                val hash = first?.hashCode() ?: 0
                val second = secondary as String?
                return hash xor (second?.hashCode() ?: 0)
            }
            else -> {
                var i = super.hashCode()
                return i
            }
        }
    }

    override fun toString(): String {
        when(type){
            9 ->{
                return "Pair{" + (primary as String?) + " " + (secondary as String?) + "}"
            }
            else -> {
                var s = super.toString()
                return s
            }
        }
    }

    /**
     * When the task completes, its source is removed from the shared map.
     */
    override fun onComplete(task: PendingTask) {
            ((secondary as SharedHolder).payload as MutableMap<Any?, Any?>).remove(primary as TaskSource)
    }

    override fun accept(client: Any?, completion: Any?) {
        val source = completion as TaskSource
        val locationClient = client as LocationClient
        val listenerOwner = primary as S1_2
        val request = secondary as LocationRequest
        val holder = listenerOwner.f()
        val key = holder.listenerKey as ListenerKey
        Objects.requireNonNull(key)
        val features = locationClient.availableFeatures()
        var supportsCallback = false
        if (features != null) {
            var index = 0
            var feature: Feature?
            while (true) {
                // Running past the end leaves feature null, so a missing feature and one with
                // version below 1 both disable the callback path.
                if (index >= features.size) {
                    feature = null
                    break
                }
                feature = features[index]
                if ("location_updates_with_callback" == feature.name) {
                    break
                }
                index++
            }
            if (feature != null && feature.version() >= 1L) {
                supportsCallback = true
            }
        }
        // Lookup, replacement and the service call all run under the client's listener-map lock,
        // so concurrent registrations for one key do not interleave.
        synchronized(locationClient.listeners) {
            var existing = locationClient.listeners.get(key) as CallbackTransport?
            val transport: CallbackTransport
            // Without callback support, an existing transport is reused and pointed at the new
            // holder. The replaced holder has its listener and key cleared under holderRef's lock.
            // Clearing `existing` afterwards keeps the old transport out of the request.
            if (existing != null && !supportsCallback) {
                val holderRef = existing.holderRef
                synchronized(holderRef) {
                    val current = holderRef.Y as ListenerHolder
                    if (current !== holder) {
                        current.listener = null
                        current.listenerKey = null
                        holderRef.Y = holder
                    }
                }
                transport = existing
                existing = null
            } else {
                transport = CallbackTransport(listenerOwner)
                locationClient.listeners.put(key, transport)
            }
            if (supportsCallback) {
                val service: BaseProxy = locationClient.service() as LocationService
                val identityHashCode = System.identityHashCode(key.listener)
                // The tag is the listener type, "@", and the listener's identity hash. Two
                // listener objects of the same type therefore get different tags.
                val tag = key.listenerType + "@" + identityHashCode
                val receiver = LocationReceiver(2, existing, transport, null, tag)
                val resultBinder = ResultBinder(null, source)
                val parcel = service.obtainData()
                ParcelUtil.writeParcelable(parcel, receiver)
                ParcelUtil.writeParcelable(parcel, request)
                parcel.writeStrongBinder(resultBinder)
                service.transact(parcel, 88)
            } else {
                val service: BaseProxy = locationClient.service() as LocationService
                val wrapper = RequestWrapper(request, null, false, false, false, false, Long.MAX_VALUE)
                val callback = TaskCallback(source, transport)
                val identityHashCode = System.identityHashCode(key.listener)
                val tag = key.listenerType + "@" + identityHashCode
                val updateRequest = UpdateRequest(1, wrapper, null, transport, null, callback, tag)
                val parcel = service.obtainData()
                ParcelUtil.writeParcelable(parcel, updateRequest)
                service.transact(parcel, 59)
            }
        }
    }

*/
    companion object {

        /* Left out with the constructor by kind alone (library kinds 8, 9, 13, 17).
        private fun initialState(type: Int): Pair<Any?, Any?> {
            when (type) {
                8->{
                    // Choreographer.getInstance() throws on a thread without a Looper, so type 8
                    // must be created on a looper thread.
                    return Pair(Looper.myLooper(), Choreographer.getInstance())
                }
                9->{
                    return Pair(null,null)
                }
                13->{
                    return Pair(SparseIntArray(), SparseIntArray())
                }
                17->{
                    val executor = Executors.newSingleThreadScheduledExecutor(
                        H_2(1)
                    )
                    return Pair(a_2(), executor)
                }else ->{
                    val lock = Any()
                    val map = LinkedHashMap<Any, Any>()
                    HashSet<Any>()
                    return Pair(map, lock)
                }
            }
        }

*/
        @JvmStatic
        fun countChunks(size:Int,maxThreshold:Int):Int{
            // For maxThreshold ≥ 1 the result is size / maxThreshold rounded down. With size 10
            // and threshold 4 it returns 2. The index stays below the threshold, so the final
            // check adds nothing. With threshold 0 every item counts, plus one more: size 3 gives
            // 4.
            var index:Int=0
            var count:Int=0
            for(item in 0 until size){
                index++
                if(index==maxThreshold){
                    count++
                    index=0
                }else if(index>maxThreshold){
                    count++
                    index=1
                }
            }
            if(index+1>maxThreshold){
                count++
            }
            return count
        }

        /* Left out with the library kinds' constructors.
        private fun resourcesOf(context: Context): Resources {
            ArgChecks.checkNotNull(context)
            return context.resources
        }

        private fun buildUrl(sentryUrl: String?): URL {
            Checks.requireNonNull(sentryUrl, "url is required")
            // URI.create reports bad syntax with its own IllegalArgumentException. Only
            // MalformedURLException from toURL is wrapped here.
            return try {
                URI.create(sentryUrl).toURL()
            } catch (e: MalformedURLException) {
                throw IllegalArgumentException("Failed to compose the Sentry's server URL.", e)
            }
        }

        // Resets the matrix to identity, then applies a translation by (x, y).
        private fun resetAndTranslate(matrix: FloatArray, x: Float, y: Float) {
            MatrixOps.reset(matrix)
            // After reset, assuming an identity matrix, these sums reduce to x, y, 0 and 1. For
            // example, x = 5 and y = 7 give [12] = 5, [13] = 7, [14] = 0, [15] = 1. An array
            // shorter than 16 is only reset.
            if (matrix.size >= 16) {
                val translateX = matrix[8] * 0.0f + (matrix[4] * y + matrix[0] * x) + matrix[12]
                val translateY = matrix[9] * 0.0f + (matrix[5] * y + matrix[1] * x) + matrix[13]
                val translateZ = matrix[10] * 0.0f + (matrix[6] * y + matrix[2] * x) + matrix[14]
                val translateW = matrix[11] * 0.0f + (matrix[7] * y + matrix[3] * x) + matrix[15]
                matrix[12] = translateX
                matrix[13] = translateY
                matrix[14] = translateZ
                matrix[15] = translateW
            }
        }
*/
    }
    /* Left out: the library kinds' constructors.
    constructor(type:Int):this(type, initialState(type))

    /**
     * The pair's first element becomes secondary and its second becomes primary. For type 17 that
     * gives secondary = a_2 and primary = the executor, which is the order e() and isClosed() read
     * them in.
     */
    private constructor(type:Int,pair: Pair<Any?, Any?>) : this(type, pair.first, pair.second)
*/

    /**
     * The arguments arrive as (primary, secondary) but the primary constructor takes (type,
     * secondary, primary), so each value still lands in the field of the same name.
     */
    constructor(primary: Any?, secondary: Any?, type: Int, flag: Boolean) : this(type, secondary, primary)

    /**
     * This resets the backoff that onTokenReceived grows, so the next token starts again from 3000
     * ms.
     */
    override fun enableActions() {
        when(type){
            19 -> {
                ((secondary as SelfieCaptureFragment)._binding!!.actionButton as Button).isEnabled = true
                (secondary as SelfieCaptureFragment).pollIntervalMillis = 3000
            }
            20 -> {
                (secondary as ActivityBankAccountDetails).binding.submitButton.isEnabled = true
                (secondary as ActivityBankAccountDetails).delayMillis = 3000
            }
            21 -> {
                (secondary as ActivityMarkForClosure).binding.continueButton.isEnabled = true
                (secondary as ActivityMarkForClosure).pollIntervalMillis = 3000
            }
            22 -> {
                ((secondary as ActivityVkycStatus).binding.payload as MaterialButton).isEnabled = true
                (secondary as ActivityVkycStatus).pollIntervalMillis = 3000
            }
            else -> {
                (secondary as OTPActivity).binding.actionButton.isEnabled = true
                (secondary as OTPActivity).resendIntervalMillis = 3000
            }
        }
    }

    /* Left out: the library kinds' constructors and members (resources, Play services
     client, Sentry URL, WorkManager, camera capture session, view matrix, camera repository).
    /**
     * Type 7 keeps the Resources as primary and, as secondary, the package that owns the given
     * resource id. getStringResource looks names up in that package.
     */
    constructor(context:Context) :this(7, null, resourcesOf(context)) {
        secondary = (primary as Resources).getResourcePackageName(2131951773)
    }

    constructor(client: ClientHandle?, name: String?) : this(12, Objects.requireNonNull(client), name)

    constructor(sentryUrl: String?, headers: HashMap<*,*>?) :
            this(16, headers, buildUrl(sentryUrl))

    constructor(database:WorkDatabase_Impl):this(0, InsertAdapter(database, 1), database)

    constructor(session: CameraCaptureSession, handler: CameraHandler?) : this(2, handler, session)

    @Throws(CameraAccessException::class)
    fun captureBurst2(
        requests: ArrayList<CaptureRequest>, executor: CameraExecutor?,
        listener: CameraCaptureSession.CaptureCallback?
    ): Int {
        val callback = CaptureCallbackAdapter(executor, listener)
        // secondary must hold a CameraHandler here. A null handler from the constructor fails this
        // cast. The returned int is the sequence id from CameraCaptureSession.
        return (primary as CameraCaptureSession).captureBurst(requests, callback, (secondary as CameraHandler).delegate as Handler)
    }

    @Throws(CameraAccessException::class)
    fun setRepeatingCapture(
        request: CaptureRequest, executor: CameraExecutor?,
        listener: CameraCaptureSession.CaptureCallback?
    ): Int {
        val callback = CaptureCallbackAdapter(executor, listener)
        return  (primary as CameraCaptureSession).setRepeatingRequest(request, callback, (secondary as CameraHandler).delegate as Handler)

    }

    /**
     * Type 10 keeps a scratch matrix as primary and a two-element array as secondary, which
     * getLocationInWindow fills.
     */
    constructor(values: FloatArray):this(10, IntArray(2), values)

    @Throws(InitFailedException::class)
    fun addCameras(manager: CameraFactory) {
        synchronized(primary!!) {
            try {
                // Copying the ids into a LinkedHashSet drops duplicate ids and keeps their order.
                // put replaces any camera already stored under the same id.
                val cameraIds = LinkedHashSet(manager.cameraIds)
                for (id in cameraIds) {
                    M1_2.k("CameraRepository", "Added camera: $id")
                    (secondary as LinkedHashMap<Any?, Any?>).put(id, manager.getCamera(id))
                }
            } catch (e: CameraUnavailableError) {

                // Cameras added before the failure stay in the map.
                throw InitFailedException(e)
            }
        }
    }

*/
}
