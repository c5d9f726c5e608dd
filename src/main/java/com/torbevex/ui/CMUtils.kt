package com.torbevex.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.torbevex.R
import com.torbevex.utils.DiagnosticsUtils

/** The repayment summary's messages and its check for the UPI app that pays an order. */
object CMUtils {
    /** [message] in a bar over the screen. */
    fun showTopErrorBar(activity: Activity, message: String) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
    }

    /** [message] in a dialog; with [retry], its button retries. */
    fun showDialog(activity: Activity, message: String?, retry: (() -> Unit)? = null) {
        // A dialog on a finishing or destroyed activity would fail to attach its window, so none
        // is shown.
        if (activity.isFinishing || activity.isDestroyed) return
        // Not cancellable: only the button closes it, so back cannot skip the retry.
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.error_dialog_title)
            .setMessage(message ?: activity.getString(R.string.try_later))
            .setCancelable(false)
            .setPositiveButton(if (retry != null) R.string.retry else android.R.string.ok) { _, _ -> retry?.invoke() }
            .show()
    }

    /**
     * The UPI link [upiIntent] of order [transactionReferenceId] when an app of [packageName] on
     * the device pays it; "null" when none does.
     */
    fun checkUpiAvailableInDevice(transactionReferenceId: String, upiIntent: String, packageName: String): String {
        // setPackage limits the match to apps of that one package.
        val pay = Intent(Intent.ACTION_VIEW, Uri.parse(upiIntent)).setPackage(packageName)
        val packages = DiagnosticsUtils.appContext.packageManager
        // The string "null", not a null reference, means no app of that package handles the link.
        // On Android 11 and later the package must be visible to this app, or the query comes back
        // empty.
        return if (packages.queryIntentActivities(pay, 0).isEmpty()) "null" else upiIntent
    }
}

/** The repayment summary's constants. */
object CMConstants {
    /** The app's own link that a payment returns to. */
    const val SHARE_APP_URL = "torbevex://"
    const val ERROR_INTERNET_CONNECTION = "ERROR_INTERNET_CONNECTION"
}

/** A pay-in order request for the loan [loan_account_number]. */
data class PayInRequest(val loan_account_number: String, val redirectUrl: String, val repayment_type: Int)
