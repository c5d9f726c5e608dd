package io.sentry.internal.debugmeta

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import com.torbevex.viewmodel.CkycViewModel
import com.torbevex.viewmodel.DigilockerStatusViewmodel
import java.lang.ref.WeakReference

/**
 * The app's loading dialog (its own class under this name; callers also call it LoadingDialog):
 * x() shows it, q() dismisses it. [contextRef] holds the screen weakly, [dialog] makes the dialog
 * on first use. Neither call does anything once the screen is finishing or gone.
 * Made with a view model and a [kind], it is also the screen's "ask again" of ApiResultHandler
 * (a PROCESSING state, the retry of a failed step): kind 20 the CKYC screen's, 22 the DigiLocker
 * status screen's; each asks the workflow state again.
 */
class c_2(context: Context) : (String?, Long) -> Unit {
    @JvmField
    val contextRef: WeakReference<Context> = WeakReference(context)

    @JvmField
    val dialog: Lazy<Dialog?> = lazy {
        // Null once the screen is gone. lazy keeps that null, so the dialog is then never made.
        contextRef.get()?.let { ctx ->
            Dialog(ctx).apply {
                setContentView(ProgressBar(ctx))
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Back and outside touches leave it up, and only q() takes it down.
                setCancelable(false)
            }
        }
    }

    private var kind = 0
    private var target: Any? = null

    /**
     * Kind and view model serve invoke. A dialog made from a Context alone keeps kind 0, and
     * invoke does nothing.
     */
    constructor(viewModel: Any, screen: Context, kind: Int, flag: Boolean) : this(screen) {
        this.kind = kind
        this.target = viewModel
    }

    /**
     * Asks without checking whether the screen is leaving, unlike CustomerStateLambda.
     */
    override fun invoke(token: String?, timeout: Long) {
        when (kind) {
            20 -> (target as CkycViewModel).getState(token)
            22 -> (target as DigilockerStatusViewmodel).getState(token)
        }
    }

    private fun alive(): Boolean {
        // A Context that is not an Activity counts as alive while it is still reachable.
        val activity = contextRef.get() as? Activity ?: return contextRef.get() != null
        return !activity.isFinishing && !activity.isDestroyed
    }

    fun x() {
        if (!alive()) return
        dialog.value?.takeUnless { it.isShowing }?.show()
    }

    fun q() {
        // Checks isInitialized first, so dismissing never creates the dialog.
        if (!dialog.isInitialized()) return
        dialog.value?.takeIf { it.isShowing }?.dismiss()
    }
}
