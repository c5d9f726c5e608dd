package app.dispatch

import android.widget.Button
import android.widget.TextView
import app.kyc.flow.AadhaarDetailsFragment
import com.google.android.material.button.MaterialButton
import com.torbevex.ui.ActivityBankList
import com.torbevex.ui.ActivityPaymentSuccess
import com.torbevex.viewmodel.BankListViewModel
import com.torbevex.viewmodel.PaymentSuccessViewModel
import com.torbevex.ui.VideokycStatusActivity
import com.torbevex.utils.WorkflowCallback
import com.torbevex.viewmodel.ConfirmAadharViewModel
import com.torbevex.viewmodel.VideoKYCStatusViewmodel
/* The left-out kinds' imports:
import actionmode.ActionMode
import actionmode.ActionModeCallback

import availability.ApiAvailability

import canvas.SpanConfig

import checks.Checks

import common.Host
import common.StateObserver
import common.SwapRunnable
import common.TaskRunnable

import compat.CompatCallback
import compat.CompatDelegate
import compat.FadeListener

import android.os.Bundle
import android.os.Handler
import android.util.SparseIntArray
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.D_2
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.work.impl.WorkDatabase_Impl

import com.torbevex.ui.ActivityBankList
import com.torbevex.ui.ActivityPaymentSuccess
import com.torbevex.ui.ActivityWelcome
import com.torbevex.ui.VideokycStatusActivity
import com.torbevex.utils.TaskStatusListener
import com.torbevex.viewmodel.BankListViewModel
import com.torbevex.viewmodel.ConfirmAadharViewModel
import com.torbevex.viewmodel.PaymentSuccessViewModel
import com.torbevex.viewmodel.VideoKYCStatusViewmodel
import com.torbevex.viewmodel.WelcomeViewModel
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.gms.internal.measurement.M1_2
import com.google.android.gms.internal.measurement.o2_2
import com.google.android.material.button.MaterialButton
import com.google.crypto.tink.shaded.protobuf.S_2

import drawing.DrawScope

import errors.ApiError

import app.kyc.flow.AadhaarDetailsFragment

import function.Consumer

import futures.FutureCallback

import initializers.Initializer

import io.sentry.ISpan
import io.sentry.Sentry
import io.sentry.SentryOptions
import io.sentry.protocol.SentryStackTrace
import io.sentry.protocol.SentryThread
import io.sentry.z2_2

import layer.Session

import layout.Options
import layout.Settings

import lazyutil.Lazies

import measurement.DelayedTask
import measurement.Logger
import measurement.MeasurementFlags
import measurement.MeasurementRuntime
import measurement.TriggerRegistrar
import measurement.TriggerUri

import menu.MenuBuilder

import observable.Observable
import observable.Observer
import observable.ObserverWrapper

import ranges.HiltPreconditions

import recycler.SpanItem

import references.ReferenceArray

import solver.Row
import solver.Variable

import stacktrace.StackTraceFactory

import surface.RequestCancelledException
import surface.SurfaceResult

import tasks.TaskSource

import textinput.EditableFactory
import textinput.TextWatcherHelper

import threading.ThreadSafetyMode

import viewcompat.InsetsCompat
import viewcompat.ViewCompatState

import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.WeakHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
*/

/**
 * Shared helper whose role is selected by [kind]; [target] and [payload] hold the role's state. In
 * the build: the workflow callbacks that ApiResultHandler calls back (kind 18, the Aadhaar details
 * step; 20, the bank list; 21, the payment result; 23, VideokycStatusActivity) and kind 15, a view binding; the library kinds are left out.
 */
class VkycStatusBinding(
    @JvmField val kind: Int,
    @JvmField var target: Any?,
    @JvmField var payload: Any?,
) : WorkflowCallback {

    /** Kind 15, the pending video KYC screen's view binding: its layout. */
    val root: Any? get() = target

    /** Kind 15: the check status button. */
    val button: Any? get() = payload

    constructor(kind: Int, flag: Boolean) : this(kind, null, null)

    /* Left out: the library kinds' constructors (measurement triggers, WorkManager, Sentry,
     the constraint solver, Play services results, weak references, views, drawing, handlers, text
     input, app compat's action mode): library internals that nothing in the app makes.
    constructor(registrar: TriggerRegistrar?, triggerUri: TriggerUri?) : this(
        12,
        triggerUri,
        Objects.requireNonNull(registrar),
    )

    constructor(database: WorkDatabase_Impl) : this(0, database, BundleHolder(database, 6)) {
        WorkSpecHelper(database, 19)
    }

    constructor(stackTraceFactory: StackTraceFactory?, options: SentryOptions?) : this(
        17,
        stackTraceFactory,
        options,
    ) {
        // Throws with this message when options is null.
        Checks.requireNonNull(options, "The SentryOptions is required")
    }

    constructor(sampling: z2_2?, sampleRate: Double?) : this(16, sampling, sampleRate) {
        Collections.emptyMap<Any, Any>()
    }

    constructor(row: Row?) : this(11, null, row)

    constructor(kind: Int) : this(kind, null, null) {
        when (kind) {
            6 -> {
                // Weak keys let an entry disappear once nothing else references its pending result
                // or task.
                target = Collections.synchronizedMap(WeakHashMap<Any, Any>())
                payload = Collections.synchronizedMap(WeakHashMap<Any, Any>())
            }
            7 -> {
                val availability = ApiAvailability.INSTANCE
                target = SparseIntArray()
                payload = availability
            }
            10 -> {
                target = ReferenceArray(arrayOfNulls<Reference<*>>(16))
                payload = ReferenceQueue<Any>()
            }
            else -> {
                target = D_2()
                payload = HashMap<Any, Any>()
            }
        }
    }

    constructor(view: View?) : this(9, view, null) {
        payload = Lazies.lazyOf(ThreadSafetyMode.NONE, Initializer(8, this))
    }

    constructor(drawScope: DrawScope?) : this(24, null, drawScope)

    constructor(handler: Handler?) : this(2, HashMap<Any, Any>(), handler)

    constructor(editText: EditText) : this(8, editText, null) {
        val watcher = TextWatcherHelper(editText)
        payload = watcher
        editText.addTextChangedListener(watcher)
        // Double-checked so every EditText shares one factory and the lookup runs only once.
        // Class.forName with initialize=false loads the class without running its static
        // initializer.
        if (EditableFactory.instance == null) {
            synchronized(EditableFactory.LOCK) {
                if (EditableFactory.instance == null) {
                    val factory = EditableFactory()
                    try {
                        EditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher",
                            false,
                            EditableFactory::class.java.classLoader,
                        )
                    } catch (e: Throwable) {
                        // the watcher class is optional
                    }
                    // The factory is installed even when the lookup failed, leaving watcherClass
                    // unset.
                    EditableFactory.instance = factory
                }
            }
        }
        editText.setEditableFactory(EditableFactory.instance)
    }

    constructor(host: Host?) : this(1, null, host)

    /**
     * The wrapped callback goes in target and the delegate in payload, which the action mode
     * methods rely on.
     */
    constructor(delegate: CompatDelegate?, callback: ActionModeCallback?) : this(19, callback, delegate)
*/

    private fun beginSection(section: String) {
    }

    private fun markStep(step: String) {
    }

    private fun markState(state: String) {
    }

    private fun markEvent(event: String) {
    }

    private fun endSection() {
    }

    /* Left out: kind 24's drawing parameters.
    fun setSpanConfig(config: SpanConfig?) {
        (payload as DrawScope).params.spanConfig = config
    }

    fun setSettings(options: Settings?) {
        (payload as DrawScope).params.settings = options
    }

    fun setSession(session: Session?) {
        this.target = session
    }
*/

    // request the state again and double the polling delay, capped at one minute
    override fun onTokenReceived(authToken: String) {
        when (kind) {
            18 -> {
                (target as ConfirmAadharViewModel).getState(authToken)
                val fragment = payload as AadhaarDetailsFragment
                // Starting from 3000 ms, the delay goes 6000, 12000, 24000, 48000, then 60000 once
                // the cap applies.
                fragment.delayTime = (fragment.delayTime * 2).coerceAtMost(60000L)
            }
            20 -> {
                (target as BankListViewModel).getState(authToken)
                val list = payload as ActivityBankList
                list.delayMillis = (list.delayMillis * 2).coerceAtMost(60000L)
            }
            21 -> {
                (target as PaymentSuccessViewModel).getState(authToken)
                val success = payload as ActivityPaymentSuccess
                success.delayTime = (success.delayTime * 2).coerceAtMost(60000L)
            }
            /* Kind 22 (welcome): nothing in the app makes it; the welcome screen asks again by its own callback.
            22 -> {
                (target as WelcomeViewModel).getState(authToken)
                val welcome = payload as ActivityWelcome
                welcome.delayTime = (welcome.delayTime * 2).coerceAtMost(60000L)
            }
            */
            else -> {
                (target as VideoKYCStatusViewmodel).getState(authToken)
                val activity = payload as VideokycStatusActivity
                activity.pollIntervalMs = (activity.pollIntervalMs * 2).coerceAtMost(60000L)
            }
        }
    }

    /* Left out: kind 24's drawing parameters.
    fun setOptions(options: Options?) {
        (payload as DrawScope).params.options = options
    }

    fun setTimeout(millis: Long) {
        (payload as DrawScope).params.timeout = millis
    }
*/

    // enable the buttons and reset the polling delay to 3 s
    override fun enableButtons() {
        when (kind) {
            18 -> {
                val fragment = payload as AadhaarDetailsFragment
                (fragment.binding!!.btnNext as Button).isEnabled = true
                (fragment.binding!!.btnAadhaarIssueDate as TextView).isEnabled = true
                // The next polling round starts again from 3 s instead of the doubled delay.
                fragment.delayTime = 3000L
            }
            20 -> {
                val list = payload as ActivityBankList
                (list.binding.a0 as MaterialButton).isEnabled = true
                list.delayMillis = 3000L
            }
            21 -> {
                val success = payload as ActivityPaymentSuccess
                success.binding.btnBackPayment.isEnabled = true
                success.delayTime = 3000L
            }
            /* Kind 22 (welcome): nothing in the app makes it; the welcome screen asks again by its own callback.
            22 -> {
                val welcome = payload as ActivityWelcome
                (welcome.binding.c as TextView).isEnabled = true
                welcome.delayTime = 3000L
            }
            */
            else -> {
                val activity = payload as VideokycStatusActivity
                activity.binding.button.isEnabled = true
                activity.pollIntervalMs = 3000L
            }
        }
    }

    /* Left out: Play services' pending results (kind 6) and measurement triggers (kind 12).
    fun failPendingResults(includeAll: Boolean, status: Status) {
        // Both maps are copied while holding the map's own lock, which is the mutex
        // Collections.synchronizedMap uses. The failure callbacks then run on the copies outside
        // the lock.
        val results = synchronized(target as Map<*, *>) {
            HashMap(target as Map<Any?, Any?>)
        }
        val tasks = synchronized(payload as Map<*, *>) {
            HashMap(payload as Map<Any?, Any?>)
        }
        for ((key, value) in results) {
            // Unless includeAll is set, only entries whose flag is true are failed.
            if (!includeAll && !(value as Boolean)) {
                continue
            }
            (key as BasePendingResult<*>).forceFailureUnlessReady(status)
        }
        for ((key, value) in tasks) {
            if (!includeAll && !(value as Boolean)) {
                continue
            }
            (key as TaskSource).setError(ApiError(status))
        }
    }

    /**
     * Merges this URI's source and timestamp into the stored map, where an existing source is
     * overwritten, and writes the map back as two parallel arrays. For example, {3→100} plus
     * source 5 at 200 gives uriSources [3, 5] and uriTimestamps [100, 200]. Index i of both arrays
     * always belongs to the same entry.
     */
    fun flushUriSources() {
        val runtime = (payload as TriggerRegistrar).service as MeasurementRuntime
        val storage = runtime.storage
        MeasurementRuntime.requireInitialized(storage)
        val sources = storage.readTriggerUris()
        val triggerUri = target as TriggerUri
        sources.put(triggerUri.source, triggerUri.timestamp)
        val storage1 = runtime.storage
        MeasurementRuntime.requireInitialized(storage1)
        val ids = IntArray(sources.size())
        val timestamps = LongArray(sources.size())
        var i = 0
        while (i < sources.size()) {
            ids[i] = sources.keyAt(i)
            timestamps[i] = sources.valueAt(i) as Long
            i++
        }
        val bundle = Bundle()
        bundle.putIntArray("uriSources", ids)
        bundle.putLongArray("uriTimestamps", timestamps)
        storage1.triggerUris.set(bundle)
    }
*/

    override fun reportStepError(desc: String?, stepName: String) {
        when (kind) {
            18 -> (target as ConfirmAadharViewModel).updateErrorMessage(desc, stepName)
            20 -> (target as BankListViewModel).updateErrorMessage(desc, stepName)
            21 -> (target as PaymentSuccessViewModel).updateErrorMessage(desc, stepName)
            /* Kind 22 (welcome): nothing in the app makes it; the welcome screen asks again by its own callback.
            22 -> (target as WelcomeViewModel).updateErrorMessage(desc, stepName)
            */
            else -> (target as VideoKYCStatusViewmodel).updateErrorMessage(desc, stepName)
        }
    }

    override fun closeScreen() {
        when (kind) {
            // Kind 18 holds a fragment, so there is no activity to finish here.
            18 -> {}
            20 -> (this.payload as ActivityBankList).finish()
            21 -> (this.payload as ActivityPaymentSuccess).finish()
            /* Kind 22 (welcome): nothing in the app makes it; the welcome screen asks again by its own callback.
            22 -> (this.payload as ActivityWelcome).finish()
            */
            else -> (this.payload as VideokycStatusActivity).finish()
        }
    }

    override fun updateWorkflow(workflow: String?) {
        // Only kind 21 forwards the workflow update, and every other kind ignores it.
        when (kind) {
            21 -> (target as PaymentSuccessViewModel).updateCustomerWorkFlow(workflow)
        }
    }

    // enable the buttons
    override fun enableActions() {
        // Unlike enableButtons, this leaves delayTime untouched.
        when (kind) {
            18 -> {
                val fragment = payload as AadhaarDetailsFragment
                (fragment.binding!!.btnNext as Button).isEnabled = true
                (fragment.binding!!.btnAadhaarIssueDate as TextView).isEnabled = true
            }
            20 -> ((payload as ActivityBankList).binding.a0 as MaterialButton).isEnabled = true
            21 -> (payload as ActivityPaymentSuccess).binding.btnBackPayment.isEnabled = true
            /* Kind 22 (welcome): nothing in the app makes it; the welcome screen asks again by its own callback.
            22 -> ((payload as ActivityWelcome).binding.c as TextView).isEnabled = true
            */
            else -> (payload as VideokycStatusActivity).binding.button.isEnabled = true
        }
    }

    /* Left out: kind 19, app compat's action mode callback.
    override fun onDestroyActionMode(mode: ActionMode?) {
        (this.target as ActionModeCallback).onDestroyActionMode(mode)
        val delegate = this.payload as CompatDelegate
        if (delegate.actionModePopup != null) {
            delegate.window.decorView.removeCallbacks(delegate.showActionModePopup)
        }
        if (delegate.actionModeView != null) {
            val fadeAnimation = delegate.fadeAnimation
            if (fadeAnimation != null) {
                fadeAnimation.cancel()
            }
            val animator = ViewCompatState.animate(delegate.actionModeView)
            animator.alpha(0.0f)
            // Kept so that a later fade can cancel this one before starting.
            delegate.fadeAnimation = animator
            animator.setListener(FadeListener(2, this))
        }
        (delegate.appCompatCallback as CompatCallback).onSupportActionModeFinished(delegate.actionMode)
        // Cleared only after the app callback has received the finishing mode.
        delegate.actionMode = null
        InsetsCompat.requestApplyInsets(delegate.subDecor)
        delegate.updateActionModeState()
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: MenuBuilder?): Boolean {
        // Insets are reapplied before the wrapped callback prepares the menu.
        InsetsCompat.requestApplyInsets((this.payload as CompatDelegate).subDecor)
        return (this.target as ActionModeCallback).onPrepareActionMode(mode, menu)
    }
*/

    override fun isActive(): Boolean {
        return when (kind) {
            // The fragment counts as active until detached, while the activities count as active
            // until destroyed.
            18 -> !(this.payload as AadhaarDetailsFragment).isDetached
            20 -> !(this.payload as ActivityBankList).isDestroyed
            21 -> !(this.payload as ActivityPaymentSuccess).isDestroyed
            /* Kind 22 (welcome): nothing in the app makes it; the welcome screen asks again by its own callback.
            22 -> !(this.payload as ActivityWelcome).isDestroyed
            */
            else -> !(this.payload as VideokycStatusActivity).isDestroyed
        }
    }

    override fun disableButtons() {
        when (kind) {
            18 -> {
                val fragment = payload as AadhaarDetailsFragment
                (fragment.binding!!.btnNext as Button).isEnabled = false
                (fragment.binding!!.btnAadhaarIssueDate as TextView).isEnabled = false
            }
            20 -> ((payload as ActivityBankList).binding.a0 as MaterialButton).isEnabled = false
            21 -> (payload as ActivityPaymentSuccess).binding.btnBackPayment.isEnabled = false
            /* Kind 22 (welcome): nothing in the app makes it; the welcome screen asks again by its own callback.
            22 -> ((payload as ActivityWelcome).binding.c as TextView).isEnabled = false
            */
            else -> (payload as VideokycStatusActivity).binding.button.isEnabled = false
        }
    }

    /* Left out: the library kinds' members (observable listeners, action mode, scheduled
     loops, span positions, camera surfaces, drawing, Sentry threads, WorkManager tags,
     measurement triggers).
    override fun removeListener(observer: Observer) {
        val listeners = this.payload as HashMap<Any?, Any?>
        synchronized(listeners) {
            val wrapper = listeners.remove(observer) as ObserverWrapper?
            if (wrapper != null) {
                // Deactivating under the lock stops queued deliveries for the removed wrapper,
                // even if they run later on the executor.
                wrapper.active.set(false)
                M1_2.H().execute(TaskRunnable(15, this, wrapper))
            }
        }
    }

    override fun addListener(executor: Executor, observer: Observer) {
        val listeners = this.payload as HashMap<Any?, Any?>
        synchronized(listeners) {
            // Registering an observer again deactivates its old wrapper. The swap task gets both
            // wrappers, and previous may be null.
            val previous = listeners[observer] as ObserverWrapper?
            if (previous != null) {
                previous.active.set(false)
            }
            val wrapper = ObserverWrapper(executor, observer as StateObserver)
            listeners[observer] = wrapper
            M1_2.H().execute(SwapRunnable(this, previous, wrapper, 7))
        }
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return (this.target as ActionModeCallback).onActionItemClicked(mode, item)
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: MenuBuilder?): Boolean {
        return (this.target as ActionModeCallback).onCreateActionMode(mode, menu)
    }

    fun cancelTask() {
        val handle = target as LoopHandle?
        if (handle != null) {
            // Mark as cancelled
            (handle.cancelLoop as AtomicBoolean).set(true)
            (handle.cancelLoopFuture as ScheduledFuture<*>).cancel(true)
        }
        // Clearing the handle makes a second call do nothing.
        target = null
    }

    /**
     * Keeps the array's size but marks every slot unset, and drops the item list.
     */
    fun resetArray() {
        val data = target as IntArray?
        if (data != null) {
            Arrays.fill(data, -1)
        }
        this.payload = null
    }

    /**
     * Unset slots are always -1. A null array is created with max(position, 10) + 1 entries, so
     * position 3 gives 11 and position 25 gives 26. An existing array doubles until it exceeds
     * position, so size 11 with position 30 grows to 44, and only the new tail is filled with -1.
     */
    fun ensureCapacity(position: Int) {
        val data = target as IntArray?
        if (data == null) {
            val created = IntArray(Math.max(position, 10) + 1)
            target = created
            Arrays.fill(created, -1)
        } else if (position >= data.size) {
            var length = data.size
            while (length <= position) {
                length *= 2
            }
            val grown = IntArray(length)
            target = grown
            System.arraycopy(data, 0, grown, 0, data.size)
            Arrays.fill(grown, data.size, grown.size, -1)
        }
    }

    override fun onSuccess(result: Void?) {
        // Success reports code 0 with the held surface, and the kind 4 error path reports code 1
        // with the same surface.
        val surfaceResult = SurfaceResult(0, payload as Surface?)
        (target as Consumer<SurfaceResult>).accept(surfaceResult)
    }

    fun getSpanConfig(): SpanConfig? = (this.payload as DrawScope).params.spanConfig

    fun getCurrentThreads(
        threads: MutableMap<Thread, Array<StackTraceElement>>,
        mechanismThreadIds: ArrayList<Long>?,
        ignoreCurrentThread: Boolean,
    ): ArrayList<SentryThread>? {
        val currentThread = Thread.currentThread()
        val result: ArrayList<SentryThread>?
        if (!threads.isEmpty()) {
            result = ArrayList()
            if (!threads.containsKey(currentThread)) {
                // The caller's map is modified to include the current thread when it is missing.
                threads[currentThread] = currentThread.stackTrace
            }
            for ((thread, frames) in threads) {
                // A thread is marked crashed when it is the current thread or listed in
                // mechanismThreadIds, and ignoreCurrentThread suppresses both cases.
                val crashed = thread == currentThread && !ignoreCurrentThread ||
                    mechanismThreadIds != null && mechanismThreadIds.contains(thread.id) && !ignoreCurrentThread
                val sentryThread = SentryThread()
                sentryThread.setName(thread.name)
                sentryThread.setPriority(thread.priority)
                sentryThread.setId(thread.id)
                sentryThread.setDaemon(thread.isDaemon)
                sentryThread.setState(thread.state.name)
                sentryThread.setCrashed(crashed)
                val stackFrames = (target as StackTraceFactory).getStackFrames(frames, false)
                // A stack trace is attached only when attachStacktrace is on and frames exist, and
                // it is flagged as a snapshot.
                if ((payload as SentryOptions).isAttachStacktrace && stackFrames != null && !stackFrames.isEmpty()) {
                    val stackTrace = SentryStackTrace(stackFrames)
                    stackTrace.setSnapshot(java.lang.Boolean.TRUE)
                    sentryThread.setStacktrace(stackTrace)
                }
                result.add(sentryThread)
            }
        } else {
            result = null
        }
        return result
    }

    fun getSettings(): Settings? = (this.payload as DrawScope).params.settings

    fun getSession(): Session? = this.target as Session?

    override fun toString(): String {
        when (this.kind) {
            11 -> {
                val variable = this.target as Variable?
                var text = "[ "
                if (variable != null) {
                    // Prints "[ ", nine strength values each followed by a space, then "] " and
                    // the variable. A null variable prints "[ ] null".
                    for (i in 0 until 9) {
                        text = S_2.o(text).append((this.target as Variable).strengths[i]).append(" ").toString()
                    }
                }
                return text + "] " + (this.target as Variable?)
            }
            else -> return super.toString()
        }
    }

    fun getOptions(): Options? = (this.payload as DrawScope).params.options

    fun getTimeout(): Long = (this.payload as DrawScope).params.timeout

    fun getTagsForWorkSpec(workSpecId: String?): ArrayList<String?> {
        val parentSpan: ISpan? = Sentry.getSpan()
        val span: ISpan?
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "androidx.work.impl.model.WorkTagDao")
        } else {
            span = null
        }
        val query = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1)
        query.bindString(1, workSpecId)
        val database: RoomDatabase = this.target as WorkDatabase_Impl
        // Querying from inside a suspending transaction throws here instead of blocking.
        database.assertNotSuspendingTransaction()
        val cursor = DBUtil.query(database, query, false, null)
        val tags: ArrayList<String?>
        try {
            tags = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                tags.add(cursor.getString(0))
            }
        } finally {
            // The cursor is closed, the span finished and the query released even when reading
            // fails.
            cursor.close()
            if (span != null) {
                span.finish()
            }
            query.release()
        }
        return tags
    }

    fun insertRange(position: Int, count: Int) {
        val data = this.target as IntArray?
        if (data != null && position < data.size) {
            val end = position + count
            // Makes index end valid before the shift. Entries pushed past the old size by the
            // shift are discarded, not kept.
            this.ensureCapacity(end)
            val grown = this.target as IntArray
            // With size 11, position 2 and count 3, the six entries at 2..7 move to 5..10 and 2..4
            // become -1.
            System.arraycopy(grown, position, grown, end, grown.size - position - count)
            Arrays.fill(this.target as IntArray, position, end, -1)
            val items = this.payload as ArrayList<*>?
            if (items != null) {
                // Walks backwards over the items. Every item at or after position moves up by
                // count, so an item at 4 becomes 7 for the example above.
                var i = items.size - 1
                while (i >= 0) {
                    val item = (this.payload as ArrayList<*>)[i] as SpanItem
                    val itemPosition = item.pmap
                    if (itemPosition >= position) {
                        item.pmap = itemPosition + count
                    }
                    i--
                }
            }
        }
    }

    override fun handleError(error: Throwable) {
        when (this.kind) {
            4 -> {
                o2_2.j(
                    error is RequestCancelledException,
                    "Camera surface session should only fail with request cancellation. Instead failed due to:\n$error",
                )
                val surfaceResult = SurfaceResult(1, this.payload as Surface?)
                (this.target as Consumer<SurfaceResult>).accept(surfaceResult)
            }
            else -> {
                val registrar = payload as TriggerRegistrar
                registrar.checkThread()
                registrar.inProgress = false
                val runtime = registrar.service as MeasurementRuntime
                val classifyErrors = runtime.config.isEnabled(null, MeasurementFlags.TRIGGER_ERROR_HANDLING)
                var errorKind = 2
                if (classifyErrors) {
                    val message = error.message
                    // Cleared on every classified error and set again only for a retriable error
                    // whose message mentions "Background", so it always reflects the latest
                    // failure.
                    registrar.backgroundRestricted = false
                    if (message != null) {
                        if (error !is IllegalStateException && !message.contains("garbage collected") &&
                            error.javaClass.simpleName != "ServiceUnavailableException"
                        ) {
                            if (error is SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                                errorKind = 3
                            }
                        } else {
                            if (message.contains("Background")) {
                                registrar.backgroundRestricted = true
                            }
                            errorKind = 1
                        }
                    }
                }
                // Shifts the codes from 1–3 down to 0–2. With the flag off or a null message the
                // default 2 becomes 1, meaning retry after a growing delay. IllegalStateException,
                // "garbage collected" and ServiceUnavailableException give 0. A SecurityException
                // not ending in READ_DEVICE_CONFIG gives 2.
                errorKind--
                // 0: retry later, 1: retry after a growing delay, 2: drop the URI
                val triggerUri = this.target as TriggerUri?
                val logger = runtime.logger
                if (errorKind != 0) {
                    if (errorKind != 1) {
                        MeasurementRuntime.requireLoggerReady(logger)
                        val appId = Logger.wrap(runtime.identity().appId())
                        logger.error.report(appId, "registerTriggerAsync failed. Dropping URI. App ID, Throwable", error)
                        // A dropped URI still has its source and timestamp recorded before the
                        // next trigger is processed, and the delay restarts at 1.
                        flushUriSources()
                        registrar.retryDelaySeconds = 1
                        registrar.processNextTrigger()
                    } else {
                        registrar.pendingTriggers().add(triggerUri)
                        // Once the delay has grown past the flag's maximum, it drops back to 1 and
                        // the URI stays queued, but no retry task is scheduled from here.
                        if (registrar.retryDelaySeconds > (MeasurementFlags.MAX_RETRY_DELAY.get(null) as Int)) {
                            registrar.retryDelaySeconds = 1
                            MeasurementRuntime.requireLoggerReady(logger)
                            val appId = Logger.wrap(runtime.identity().appId())
                            val cause = Logger.wrap(error.toString())
                            logger.warning.report(
                                appId,
                                "registerTriggerAsync failed. May try later. App ID, throwable",
                                cause,
                            )
                        } else {
                            MeasurementRuntime.requireLoggerReady(logger)
                            val appId = Logger.wrap(runtime.identity().appId())
                            val delay = Logger.wrap(registrar.retryDelaySeconds.toString())
                            val cause = Logger.wrap(error.toString())
                            logger.warning.log(
                                "registerTriggerAsync failed. App ID, delay in seconds, throwable",
                                appId,
                                delay,
                                cause,
                            )
                            val delaySeconds = registrar.retryDelaySeconds
                            // The retry task is created once and reused, so repeated failures
                            // reschedule the same task instead of stacking new ones.
                            if (registrar.retryTask == null) {
                                registrar.retryTask = DelayedTask(registrar, runtime, 1)
                            }
                            // Schedules with the current delay and then doubles it. A delay of 4
                            // schedules 4000 ms and leaves 8 for the next failure: 1, 2, 4, 8 s
                            // and so on, until it passes MAX_RETRY_DELAY.
                            registrar.retryTask.schedule(delaySeconds * 1000L)
                            val current = registrar.retryDelaySeconds
                            registrar.retryDelaySeconds = current + current
                        }
                    }
                } else {
                    MeasurementRuntime.requireLoggerReady(logger)
                    val appId = Logger.wrap(runtime.identity().appId())
                    val cause = Logger.wrap(error.toString())
                    logger.warning.report(
                        appId,
                        "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable",
                        cause,
                    )
                    // A retriable error resets the backoff and requeues the URI without scheduling
                    // it.
                    registrar.retryDelaySeconds = 1
                    registrar.pendingTriggers().add(triggerUri)
                }
            }
        }
    }

    fun removeRange(position: Int, count: Int) {
        val data = this.target as IntArray?
        if (data != null && position < data.size) {
            val end = position + count
            this.ensureCapacity(end)
            val grown = this.target as IntArray
            // With size 11, position 2 and count 3, the entries at 5..10 move to 2..7 and the
            // freed tail 8..10 is set to -1.
            System.arraycopy(grown, end, grown, position, grown.size - position - count)
            val shifted = this.target as IntArray
            Arrays.fill(shifted, shifted.size - count, shifted.size, -1)
            val items = this.payload as ArrayList<*>?
            if (items != null) {
                // Walks backwards so removeAt(i) never skips the next item. Items inside
                // [position, end) are removed and later ones move down by count: pmap 3 is dropped
                // and pmap 7 becomes 4.
                var i = items.size - 1
                while (i >= 0) {
                    val item = (this.payload as ArrayList<*>)[i] as SpanItem
                    val itemPosition = item.pmap
                    if (itemPosition >= position) {
                        if (itemPosition < end) {
                            (this.payload as ArrayList<*>).removeAt(i)
                        } else {
                            item.pmap = itemPosition - count
                        }
                    }
                    i--
                }
            }
        }
    }
*/
}
