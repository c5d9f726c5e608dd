/*
 * Sends diagnostic messages to Sentry and shows a single shared progress dialog.
 */
package com.torbevex.utils

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.torbevex.R
import io.sentry.Sentry
import io.sentry.SentryLevel
import prefs.AppPreferences
import app.task.MultiStepTask

object DiagnosticsUtils {
    /**
     * Must be set before logEvent runs; otherwise the access throws inside the try and the event
     * is silently dropped.
     */
    lateinit var appContext: Context

    fun logEvent(message: String, context: String) {
        val validLevel = SentryLevel.ERROR

        try {
            val hints = MultiStepTask(
                AppPreferences(appContext).getString("userId"),
                context,
                validLevel,
                null
            )

            // The message is captured at INFO. The ERROR level only goes to MultiStepTask, which
            // serves here as the scope callback along with the stored user id and context.
            Sentry.captureMessage(message, SentryLevel.INFO, hints)
        } catch (e: Exception) {}
    }

    fun showProgressDialog(fragmentManager: FragmentManager) {
        // The tag lookup keeps a second call from adding another dialog while one is already
        // attached.
        val existingDialog = fragmentManager.findFragmentByTag("ProgressDialogFragment")
        if (existingDialog == null) {
            val dialogFragment = ProgressDialogFragment()
            dialogFragment.arguments = Bundle().apply {
                putInt("layout_id", R.layout.progress_circle_progress_dialog)
            }
            dialogFragment.show(fragmentManager, "ProgressDialogFragment")
        }
    }

}
