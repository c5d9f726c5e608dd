package com.torbevex.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SuccessResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.torbevex.R
import com.torbevex.models.BankDetailInnerResponse
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.KYCData
import io.sentry.internal.debugmeta.c_2

/**
 * Turns a backend answer into the customer's next step. While a call is in flight the loading
 * dialog shows. A customer state whose module status is ALLOWED goes by its state:
 * WAITING_FOR_INPUT opens the screen of its module ([screens]) and closes this one, PROCESSING
 * asks again (onSuccessData) after the timeout, WAITING_FOR_ERROR_RECOVERY shows the module's
 * error with a retry (onSuccessData), TERMINATED opens the rejection screen; the status
 * ATTR_SERVER_INTERRUPTED opens the technical-issue screen. An answer 401 (no or an expired
 * session) opens the sign-in screen; any other error shows its message.
 */
object ApiResultHandler {
    /** The started screen's extras: the module name and its data (a captcha image or JSON). */
    const val REDIRECTION = "redirection"
    const val DATA = "data"

    /** Keys of [screens] for what is no module of the workflow. */
    const val LOGIN = "login"
    const val REJECTED = "rejected"
    const val TECHNICAL_ISSUE = "technical-issue"

    /**
     * The screen (activity class name) for each module name of the workflow state and each key
     * above. A screen joins the flow with one line here once its activity is in the build and
     * the manifest.
     */
    @JvmField
    val screens: MutableMap<String, String> = linkedMapOf(
        LOGIN to "com.torbevex.ui.MobileNumberActivity",
        REJECTED to "com.torbevex.ui.ActivityLoanRejection",
        TECHNICAL_ISSUE to "com.torbevex.ui.ActivityTechnicalIssue",
        "initial-app-permission" to "com.torbevex.ui.PermissionActivity",
        "create-customer-application" to "com.torbevex.ui.ActivityWelcome",
        // The steps that LoanStepsActivity opens by its "redirection" extra
        "personal-details" to "com.torbevex.ui.LoanStepsActivity",
        "init-okyc" to "com.torbevex.ui.LoanStepsActivity",
        "authenticate-okyc" to "com.torbevex.ui.LoanStepsActivity",
        "aadhaar-details-display" to "com.torbevex.ui.LoanStepsActivity",
        "fetch-pan" to "com.torbevex.ui.LoanStepsActivity",
        "confirm-pan" to "com.torbevex.ui.LoanStepsActivity",
        "digilocker-redirect" to "com.torbevex.ui.LoanStepsActivity",
        "selfie" to "com.torbevex.ui.LoanStepsActivity",
        "ckyc" to "com.torbevex.ui.ActivityCKYC",
        "mark-for-closure" to "com.torbevex.ui.ActivityMarkForClosure",
        "bank-details" to "com.torbevex.ui.ActivityBankList",
        "vkyc-redirect" to "com.torbevex.ui.ActivityVideoKyc",
        // a video KYC session left before its end, pending
        "vkyc-status" to "com.torbevex.ui.ActivityVkycStatus",
        "loan-offer" to "com.torbevex.ui.ActivityLoanSelecter",
        "loan-agreement" to "com.torbevex.ui.LoanAggrementActivity",
        "disbursal" to "com.torbevex.ui.ActivityAccountDisbursal",
        "repayment" to "com.torbevex.ui.ActivityRepayment",
    )

    /** The customer's bank accounts of the last bank-details state, for the bank list screen. */
    @JvmField
    var bankList: List<BankDetailInnerResponse>? = null

    /** The app's analytics once a screen has made it; the sign-in gives it the customer's id. */
    @JvmField
    var analytics: FirebaseAnalytics? = null

    /**
     * A plain answer (not a state): [onSuccess] with its body, or [onError] with its message; the
     * loading ends ([hideLoading]) either way.
     */
    @JvmStatic
    fun <T> handleResult(result: ApiResponse<T>?, hideLoading: () -> Unit, onSuccess: (T?) -> Unit, onError: (String) -> Unit) {
        // A null result, or one that is neither success nor error, calls nothing and leaves the
        // loading as it is.
        when (result) {
            is SuccessResult<T> -> {
                hideLoading()
                onSuccess(result.data)
            }
            is ErrorResult -> {
                hideLoading()
                onError(result.message ?: "Unknown Error")
            }
            else -> Unit
        }
    }

    @JvmStatic
    fun handleResult(
        result: ApiResponse<*>,
        token: String?,
        dialog: c_2,
        context: Context,
        onSuccessData: (String?, Long) -> Unit,
        actionTimeoutOverride: Long
    ) {
        // Any other result goes to dialog.x().
        when (result) {
            is SuccessResult<*> -> {
                // A success whose body is not a customer state ends here with no screen opened.
                val state = result.data as? CustomerStateResponse
                if (state == null) {
                    dialog.q()
                    return
                }
                handleState(state, token, dialog, context, onSuccessData, actionTimeoutOverride)
            }
            is ErrorResult -> {
                dialog.q()
                // A 401 opens sign-in and closes the current screen without showing the message.
                if (result.code == 401) open(context, LOGIN, null)
                else showMessage(context, result.message ?: "Unknown Error")
            }
            else -> dialog.x()
        }
    }

    private fun handleState(
        response: CustomerStateResponse,
        token: String?,
        dialog: c_2,
        context: Context,
        onSuccessData: (String?, Long) -> Unit,
        timeout: Long
    ) {
        val data = response.response?.data
        val module = data?.module
        // With no module the name is "", which has no screen. A WAITING_FOR_INPUT without a module
        // therefore shows "Unhandled Step: ".
        val name = module?.name ?: ""
        when (data?.atrWorkflowModuleStatus) {
            "ALLOWED" -> when (data?.state) {
                "WAITING_FOR_INPUT" -> {
                    dialog.q()
                    val moduleData = module?.data
                    // Set before the screen starts, and empty rather than null when the state
                    // carries no accounts. Other modules leave it as it was.
                    if (name == "bank-details") bankList = moduleData?.bankAccounts ?: emptyList()
                    // A captcha image wins over the module data's JSON. With no module data
                    // nothing is passed.
                    val extra = moduleData?.captcha?.image ?: moduleData?.let { Gson().toJson(it) }
                    if (!open(context, name, extra, module = true)) showMessage(context, "Unhandled Step: $name")
                }
                "PROCESSING" -> {
                    // The dialog stays up until a later answer; a screen that is leaving by then
                    // asks no more.
                    dialog.x()
                    // Posted on the main looper, so the repeat runs on the UI thread. The closure
                    // holds the context until then.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // A finishing or destroyed screen makes no call. The same timeout is
                        // handed on for the next round.
                        if (alive(context)) onSuccessData(token, timeout)
                    }, timeout)
                }
                "WAITING_FOR_ERROR_RECOVERY" -> {
                    dialog.q()
                    // With no error message the step ends silently, with no dialog and no retry.
                    val message = module?.error?.message ?: return
                    // A screen that is leaving gets no dialog.
                    if (!alive(context)) return
                    MaterialAlertDialogBuilder(context)
                        .setTitle(R.string.error_dialog_title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.retry) { _, _ -> onSuccessData(token, timeout) }
                        .show()
                }
                "TERMINATED" -> {
                    dialog.q()
                    open(context, REJECTED, null)
                }
                else -> dialog.q()
            }
            "ATTR_SERVER_INTERRUPTED" -> {
                dialog.q()
                open(context, TECHNICAL_ISSUE, null)
            }
            else -> dialog.q()
        }
    }

    /**
     * Opens the screen of [key] (a [module] name goes with it) and closes the current one; false
     * when [key] has no screen.
     */
    private fun open(context: Context, key: String, data: String?, module: Boolean = false): Boolean {
        // An unknown key opens nothing, and the current screen stays.
        val screen = screens[key] ?: return false
        // The class is looked up in this app's own package.
        val intent = Intent().setClassName(context, screen)
        if (module) intent.putExtra(REDIRECTION, key)
        if (data != null) intent.putExtra(DATA, data)
        // The video KYC screen takes its session's address on its own
        if (key == "vkyc-redirect") intent.putExtra("vkyc_url", data?.let { Gson().fromJson(it, KYCData::class.java)?.url })
        // The current screen is finished only when the context is an Activity.
        context.startActivity(intent)
        (context as? Activity)?.finish()
        return true
    }

    /**
     * Shows [text] in [view] with each item's words, where they occur in it, as a link in the
     * item's colour that runs the item's action.
     */
    @JvmStatic
    fun setClickableSpans(view: TextView, text: String, items: List<ClickableSpanItem>) {
        val spannable = SpannableString(text)
        for (item in items) {
            // Only the first occurrence is linked. With "terms" in "Read the terms", the span runs
            // from 9 to 14.
            val start = text.indexOf(item.text)
            // An empty text is skipped, since indexOf("") is 0 and would give an empty span.
            if (item.text.isEmpty() || start < 0) continue
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = item.onClick()

                override fun updateDrawState(paint: TextPaint) {
                    paint.color = item.color
                    paint.isUnderlineText = true
                }
            }, start, start + item.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.text = spannable
        // Without LinkMovementMethod the spans are drawn but taps never reach them.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun alive(context: Context): Boolean =
        context !is Activity || (!context.isFinishing && !context.isDestroyed)

    private fun showMessage(context: Context, message: String) {
        // A Snackbar needs a view. Outside an activity a Toast is used.
        val root = (context as? Activity)?.findViewById<View>(android.R.id.content)
        if (root != null) Snackbar.make(root, message, Snackbar.LENGTH_LONG).show()
        else Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
