package io.sentry.internal.debugmeta

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import java.lang.ref.WeakReference

/**
 * The app's loading dialog (its own class under this name; callers also call it LoadingDialog):
 * x() shows it, q() dismisses it. [Y] holds the screen weakly, [Z] makes the dialog on first use.
 * Neither call does anything once the screen is finishing or gone.
 */
class c_2(context: Context) {
    @JvmField
    val Y: WeakReference<Context> = WeakReference(context)

    @JvmField
    val Z: Lazy<Dialog?> = lazy {
        Y.get()?.let { ctx ->
            Dialog(ctx).apply {
                setContentView(ProgressBar(ctx))
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCancelable(false)
            }
        }
    }

    private fun alive(): Boolean {
        val activity = Y.get() as? Activity ?: return Y.get() != null
        return !activity.isFinishing && !activity.isDestroyed
    }

    fun x() {
        if (!alive()) return
        Z.value?.takeUnless { it.isShowing }?.show()
    }

    fun q() {
        if (!Z.isInitialized()) return
        Z.value?.takeIf { it.isShowing }?.dismiss()
    }
}
