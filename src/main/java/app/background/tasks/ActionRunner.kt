// Recreator and savedStateHandlesVM are internal to androidx.savedstate and lifecycle; kinds 6 and
// 3 are those libraries' own code, merged into this class.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.background.tasks

import android.app.Dialog
import android.app.job.JobScheduler
import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.savedStateHandlesVM
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.savedstate.Recreator
import com.torbevex.R
import com.torbevex.ui.ActivityMarkForClosure
import com.torbevex.ui.ActivityRepayment
import com.torbevex.ui.OTPActivity
import io.sentry.internal.debugmeta.c_2
import androidx.savedstate.SavedStateRegistryOwner as StateRegistryOwner
import java.security.KeyStore
import java.util.HashSet
import app.callbacks.LoanAgreementStateHandler
import app.kyc.flow.ObserverWrapper
import com.torbevex.ui.LoanAggrementActivity
/* The left-out kinds' imports:
import com.torbevex.ui.LoanStepsActivity
import crypto.MasterKeyBuilder
import enqueue.ContinuationEnqueuer
import enqueue.EnqueueLimits
import io.sentry.g0_2
import io.sentry.v2_2
import io.sentry.x1_2
import jobs.JobNamespaces
import jobs.JobSchedulerHelper
import observation.ScopeMap
import observation.StateObserver
import prefs.SecurePreferences
import workspec.ValueHolder
*/

/**
 * Runs one fixed action chosen by kind, with target cast to the type that kind expects; a target
 * of any other type throws ClassCastException.
 */
class ActionRunner(@JvmField val kind: Int, @JvmField val target: Any) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            10 -> {
                val activity = target as LoanAggrementActivity
                activity.loadingDialog.x()
                val authToken = activity.authToken
                // Without a token, no request is made and no observer is registered.
                if (authToken != null) {
                    activity.viewModel.initiateAggrementLetter(authToken)
                    activity.viewModel.initiateAggrementLetterResponse.observe(
                        activity,
                        ObserverWrapper(22, LoanAgreementStateHandler(activity, 4)),
                    )
                }
                return Unit
            }
            9 -> {
                val activity = target as ActivityRepayment
                activity.loadingDialog.x()
                activity.getViewModel().updateCustomerWorkFlow(activity.authToken)
                return Unit
            }
            8 -> {
                val activity = target as ActivityMarkForClosure
                activity.loadingDialog.x()
                activity.viewModel.updateCustomerWorkFlow(activity.authToken)
                return Unit
            }
            /* Left out: kind 7, the state-read notifications of Compose's snapshot observer, whose
             members are private to that library. Nothing in the app makes it.
            7 -> {
                val observer = target as StateObserver
                do {
                    synchronized(observer.lock) {
                        // Guards against re-entry: if a callback triggers this action again on the
                        // same observer, the nested call skips dispatch, and the outer loop picks
                        // up what changed.
                        if (!observer.sendingNotifications) {
                            observer.sendingNotifications = true
                            try {
                                val scopeMaps = observer.scopeMaps
                                val content = scopeMaps.content
                                val size = scopeMaps.size
                                for (index in 0 until size) {
                                    val scopeMap = content[index] as ScopeMap
                                    val changedScopes = scopeMap.changedScopes
                                    val elements = changedScopes.elements
                                    val metadata = changedScopes.metadata
                                    val lastGroup = metadata.size - 2
                                    if (lastGroup >= 0) {
                                        var group = 0
                                        while (true) {
                                            var word = metadata[group]
                                            // Skip groups whose eight metadata bytes are all empty or deleted.
                                            if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -9187201950435737472L) {
                                                // Every group but the last yields 8 slots; the last
                                                // yields 7. For example, with lastGroup 2, group 0
                                                // gives (0-2).inv() = 1, which shifts to 0, so 8
                                                // slots; group 2 gives (0).inv() = -1, which shifts
                                                // to 1, so 7 slots.
                                                val slots = 8 - ((group - lastGroup).inv() ushr 31)
                                                for (slot in 0 until slots) {
                                                    // A metadata byte below 0x80 marks an occupied slot.
                                                    if ((word and 0xffL) < 128L) {
                                                        val element = elements[(group shl 3) + slot]
                                                        scopeMap.onChanged.invoke(element)
                                                    }
                                                    word = word shr 8
                                                }
                                                // A short group can only be the last one, so
                                                // scanning ends here.
                                                if (slots != 8) {
                                                    break
                                                }
                                            }
                                            if (group == lastGroup) {
                                                break
                                            }
                                            group++
                                        }
                                    }
                                    // Cleared after dispatch, so each change is reported once per
                                    // pass and not again on the next loop.
                                    changedScopes.clear()
                                }
                            } finally {
                                // Reset in finally so an exception from onChanged does not block
                                // all later dispatches.
                                observer.sendingNotifications = false
                            }
                        }
                    }
                } while (observer.processPendingChanges())
                return Unit
            }
            */
            6 -> {
                val activity = target as StateRegistryOwner
                activity.lifecycle.addObserver(Recreator(activity))
                return Unit
            }
            /* Left out: kind 5 builds the encrypted preferences of androidx.security (not among the
             libraries), kind 4 reaches LoanStepsActivity (KYC steps). Nothing in the app makes them.
            5 -> {
                val appcontext = target as ValueHolder
                val context = appcontext.value as Context
                return try {
                    val spec = MasterKeyBuilder(context)
                    spec.applyDefaultScheme()
                    val masterKey = spec.build()
                    SecurePreferences.create(context, masterKey)
                } catch (e: Exception) {
                    // The stored key material is unusable: wipe the preferences and master key, then rebuild.
                    context.deleteSharedPreferences("AppPrefs")
                    // If deleting the key entry fails, the error is ignored and the rebuild is
                    // still attempted; an exception from that second build propagates to the
                    // caller.
                    try {
                        val keyStore = KeyStore.getInstance("AndroidKeyStore")
                        keyStore.load(null)
                        keyStore.deleteEntry("_androidx_security_master_key_")
                    } catch (ex: Exception) {
                    }
                    val spec = MasterKeyBuilder(context)
                    spec.applyDefaultScheme()
                    val masterKey = spec.build()
                    SecurePreferences.create(context, masterKey)
                }
            }
            4 -> {
                val activity = target as FragmentActivity
                if (activity is LoanStepsActivity) {
                    activity.showStepFromArgs(4)
                }
                return Unit
            }
            */
            3 -> return (target as ViewModelStoreOwner).savedStateHandlesVM
            2 -> {
                val loadingDialog = target as c_2
                // The context is held weakly; once it has been collected, no dialog is built and
                // null is returned.
                val context = loadingDialog.contextRef.get()
                return if (context != null) {
                    val dialog2 = Dialog(context)
                    // Removes the title bar, so only the loading layout shows.
                    dialog2.requestWindowFeature(1)
                    dialog2.setContentView(R.layout.dialog_loading_common)
                    dialog2.setCancelable(false)
                    val window = dialog2.getWindow()
                    window?.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog2
                } else {
                    null
                }
            }
            /* Left out: kinds 1 and 0 are WorkManager's own rescheduling and enqueueing, whose DAO
             statements and job-scheduler helpers are private to that library. Nothing in the app makes
             them.
            1 -> {
                val runtime = target as WorkRuntime
                val sdkInt = Build.VERSION.SDK_INT
                val jobTag = JobSchedulerHelper.TAG
                val context = runtime.context
                // The namespaced scheduler exists only from API 34, so older devices cancel only
                // through the default scheduler below.
                if (sdkInt >= 34) {
                    JobNamespaces.namespacedScheduler(context).cancelAll()
                }
                val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
                val pendingJobs = JobSchedulerHelper.getPendingJobs(context, jobScheduler)
                // Every pending job is cancelled before the stored schedule state is reset, so no
                // stale job runs against the reset specs.
                if (pendingJobs != null && !pendingJobs.isEmpty()) {
                    for (info in pendingJobs) {
                        JobSchedulerHelper.cancelJob(jobScheduler, info.id)
                    }
                }
                val database = runtime.database
                val workSpecs = database.f()
                var span: g0_2? = null
                val parentSpan = x1_2.d()
                if (parentSpan != null) {
                    span = parentSpan.v("db.sql.room", "androidx.work.impl.model.WorkSpecDao")
                }
                val roomDatabase: RoomDatabase = workSpecs.database
                // Fails fast if called from inside a suspending Room transaction, where this
                // blocking update is not allowed.
                roomDatabase.assertNotSuspendingTransaction()
                val statement: SharedSQLiteStatement = workSpecs.resetScheduledStatement
                val compiled = statement.acquire()
                try {
                    roomDatabase.beginTransaction()
                    try {
                        compiled.executeUpdateDelete()
                        roomDatabase.setTransactionSuccessful()
                        // The span is marked OK only once the update has committed; it is finished
                        // in the finally block either way.
                        span?.b(v2_2.OK)
                    } finally {
                        roomDatabase.endTransaction()
                        span?.y()
                    }
                } finally {
                    // The shared statement is released even when the update throws, so later
                    // callers can acquire it.
                    statement.release(compiled)
                }
                // Scheduling runs after the reset has committed, so schedulers see the cleared
                // state.
                WorkSchedulers.schedule(runtime.configuration, database, runtime.schedulers)
                return Unit
            }
            0 -> {
                val chain = target as WorkChain
                val tag = ContinuationEnqueuer.TAG
                // Checked before any database work, so a cyclic chain never opens a transaction.
                if (WorkChain.hasCycles(chain, HashSet())) {
                    throw IllegalStateException("WorkContinuation has cycles ($chain)")
                }
                val runtime = chain.runtime
                val database = runtime.database
                val configuration = runtime.configuration
                database.beginTransaction()
                // The limit check and the enqueue share one transaction; if either throws, nothing
                // is committed.
                val needsScheduling = try {
                    EnqueueLimits.checkLimits(database, configuration, chain)
                    val enqueued = ContinuationEnqueuer.enqueue(chain)
                    database.setTransactionSuccessful()
                    enqueued
                } finally {
                    database.endTransaction()
                }
                // Scheduling runs only after the transaction has ended, and only when the enqueue
                // reported that work needs it.
                if (needsScheduling) {
                    WorkSchedulers.schedule(configuration, runtime.database, runtime.schedulers)
                }
                return Unit
            }
            */
            else -> {
                val binding = (target as OTPActivity).binding
                binding.actionButton.isEnabled = true
                return Unit
            }
        }
    }
}
