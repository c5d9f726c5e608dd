package app.listeners

import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import app.kyc.flow.CaptchaFragment
import app.kyc.flow.KycDataFragment
import app.kyc.flow.NonCancelableDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.torbevex.models.UpdatePANRequest
import com.torbevex.ui.ActivityBankAccountDetails
import com.torbevex.ui.ActivityEligibilityCheck
import com.torbevex.ui.ActivityPaymentFailure
import com.torbevex.ui.ActivityRepayment
import com.torbevex.ui.LoanStatementDetailsActivity
import com.torbevex.ui.LoanStepsActivity
import com.torbevex.ui.WebViewActivity
import com.torbevex.utils.BusinessLogicException
import com.torbevex.utils.DiagnosticsUtils
import com.torbevex.utils.ExceptionEventProcessor
import io.sentry.Sentry
import java.util.regex.Pattern
import prefs.AppPreferences
/* The left-out kinds' imports:
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.Toast
import app.snackbar.SnackbarHelper
import app.text.StringUtils
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.UpdateLocationUpdateRequest
import com.torbevex.ui.ActivityWelcome
import com.torbevex.ui.MobileNumberActivity
import com.torbevex.utils.ActivityProvider
import com.torbevex.utils.CallbackSheet
import com.torbevex.utils.MessageDialogFragment
import com.torbevex.utils.NoSuggestionsEditText
import com.torbevex.utils.Validator
import com.torbevex.viewmodel.MobileNumberViewModel
import com.google.android.material.datepicker.l_2
*/

// Shared click listener; [mode] selects which screen action runs on [target].
class ActionClickListener(val mode: Int, val target: Any?) : View.OnClickListener {

    /**
     * The target must be the type that the mode expects. Any other type makes the cast throw
     * ClassCastException.
     */
    override fun onClick(view: View?) {

        when (mode) {
            /* Left out, as nothing in the app makes them: kinds 0 and 2 (text field icons),
             1 (OTP timer), 3 (finish affinity), 4 (message dialog), 5 (callback sheet), 6 (date picker).
            0 -> {
                val inputField: InputField = target as InputField
                val field = inputField.editText
                if (field != null) {
                    field.getText()?.clear()
                    // The icon is refreshed after clearing so that it reflects the now-empty
                    // field.
                    inputField.refreshIconState()
                }
            }

            */

            10 -> {
                val activityBankAccountDetails: ActivityBankAccountDetails =
                    target as ActivityBankAccountDetails
                (activityBankAccountDetails.binding.bankNameInput as AutoCompleteTextView).showDropDown()
            }

            11 -> {
                val eligibilityCheck: ActivityEligibilityCheck = target as ActivityEligibilityCheck
                val editor: SharedPreferences.Editor = AppPreferences(eligibilityCheck).getPreferences().edit()
                editor.putBoolean("isEligible", true)
                // apply() writes asynchronously, but the in-memory preferences already hold
                // isEligible before the next screen starts.
                editor.apply()
                val intent = Intent(eligibilityCheck, LoanStepsActivity::class.java)
                intent.putExtra("redirection", "fetch-pan")
                eligibilityCheck.startActivity(intent)
                // finish() takes the eligibility screen off the back stack.
                eligibilityCheck.finish()
            }

            /* Left out, as above:
            1 -> {
                val otpTimerFragment: SessionFragment = target as SessionFragment
                otpTimerFragment.handleClick()
            }

            2 -> {
                val passwordToggle: PasswordToggle = target as PasswordToggle
                val field = passwordToggle.editText
                if (field != null) {
                    // selectionEnd is read before the transformation method is swapped and
                    // restored afterwards, so the cursor keeps its position. -1 means there is no
                    // selection, and then nothing is restored.
                    val i = field.selectionEnd

                    // With a password mask present the mask is removed, showing plain text.
                    // Otherwise the mask is applied.
                    if (passwordToggle.editText?.transformationMethod is PasswordTransformationMethod) {
                        passwordToggle.editText!!.setTransformationMethod(null)
                    } else {
                        passwordToggle.editText!!.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    }

                    if (i >= 0) {
                        passwordToggle.editText!!.setSelection(i)
                    }

                    passwordToggle.refreshIconState()
                }
            }

            // If getActivity() returns null, nothing happens.
            3 -> {
                (target as ActivityProvider).getActivity()?.finishAffinity()
            }

            4 -> {
                val messageDialogFragment: MessageDialogFragment = target as MessageDialogFragment

                // The callback runs only when one is set, and it always runs before k(false,
                // false).
                messageDialogFragment.callback?.invoke()

                messageDialogFragment.k(false, false)

            }

            5 -> {
                val callbackSheet: CallbackSheet = target as CallbackSheet
                callbackSheet.callback?.invoke()
                callbackSheet.k(false, false)

            }

            6 -> {
                (target as l_2).p()
            }

            */
            7 -> {

                val fragment: CaptchaFragment = target as CaptchaFragment
                try {
                    (fragment.binding!!.openButton as Button).isEnabled = false

                    val context = fragment.requireContext()
                    fragment.startActivity(Intent(context, WebViewActivity::class.java).putExtra("web_url", fragment.webUrl))

                } catch (e: Exception) {
                    (fragment.binding!!.openButton as Button).isEnabled = true
                    val message = fragment.getString(2131951819, e.message)
                    val exceptionByErrorCode = fragment.getString(2131951820)
                    val businessLogicException = BusinessLogicException(message, exceptionByErrorCode, e)
                    // Reporting has its own try with an empty catch, so an error while reporting
                    // never leaves the click handler.
                    try {

                        val context = DiagnosticsUtils.appContext
                        val appPreferences = AppPreferences(context)
                        val userId = appPreferences.getString("userId")

                        Sentry.captureException(businessLogicException, ExceptionEventProcessor(userId, businessLogicException))
                    } catch (ignored: Exception) {
                    }
                }
            }

            8 -> {

                val fragment: KycDataFragment = target as KycDataFragment

                val str = (fragment.binding!!.inputText as EditText).text.toString()
                val checked = (fragment.binding!!.consentCheckBox as CheckBox).isChecked

                // The checks run in order (blank, format, consent). The first failure shows a
                // snackbar, and no request is sent.
                if (str.isBlank()) {

                    val message = fragment.resources.getString(2131951862)

                    Snackbar.make(fragment.binding!!.root as ConstraintLayout, message, Snackbar.LENGTH_SHORT).show()

                } else if (!Pattern.compile("^[A-Z]{3}P[A-Z][0-9]{4}[A-Z]$").matcher(str).matches()) {
                    val message = fragment.resources.getString(2131951868)

                    Snackbar.make(fragment.binding!!.root as ConstraintLayout, message, Snackbar.LENGTH_SHORT).show()

                } else if (!checked) {
                    val message = fragment.resources.getString(2131951744)
                    Snackbar.make(fragment.binding!!.root as ConstraintLayout, message, Snackbar.LENGTH_SHORT).show()
                } else {

                    (fragment.binding!!.actionButton as Button).isEnabled = false

                    fragment.loadingDialog.x()

                    var updatePANRequest = UpdatePANRequest()
                    updatePANRequest.pan = str

                    val authToken = fragment.authToken
                    if (authToken != null) {
                        fragment.getViewModel().updatePAN(authToken, updatePANRequest)
                    } else {
                        fragment.binding!!.actionButton.isEnabled = true
                        fragment.loadingDialog.q()
                    }
                }
            }

            9 -> {
                val nonCancelableDialogFragment: NonCancelableDialogFragment = target as NonCancelableDialogFragment

                // The dialogState callback runs only when it is set, before the dialog is dismissed.
                nonCancelableDialogFragment.dialogState?.invoke()

                nonCancelableDialogFragment.dismiss()

            }

            12 -> {
                val paymentFailure: ActivityPaymentFailure = target as ActivityPaymentFailure
                val intent = Intent(paymentFailure, ActivityRepayment::class.java)
                intent.flags = 603979776
                paymentFailure.startActivity(intent)
                // finish() runs after startActivity, so the failure screen does not stay behind
                // the repayment screen.
                paymentFailure.finish()
            }

            /* Left out, as nothing in the app makes them (those screens have listeners of their own): kind 13 (welcome) and the mobile
             number screen.
            13 -> {
                val activityWelcome: ActivityWelcome = target as ActivityWelcome
                val connectivityManager = activityWelcome.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetwork
                val networkCapabilities = if (activeNetwork != null) {
                    connectivityManager.getNetworkCapabilities(activeNetwork)
                } else {
                    null
                }
                val isConnected = if (networkCapabilities != null && networkCapabilities.hasCapability(12) && networkCapabilities.hasCapability(16)) {
                    true
                } else {
                    false
                }
                // When offline, this only shows a snackbar. Execution continues into the steps
                // below.
                if (!isConnected) {
                    val message = activityWelcome.resources.getString(2131952166)

                    SnackbarHelper.make(activityWelcome.binding.a as ConstraintLayout, message, -1).show()

                }
                if (activityWelcome.customerJourneyType == "REPEAT_CUSTOMER_JOURNEY") {

                    // The location is submitted only when both coordinates are known.
                    if (activityWelcome.latitude != null && activityWelcome.longitude != null) {
                        activityWelcome.submitLocation()
                    }
                    if (!activityWelcome.locationRequested) {
                        activityWelcome.requestPermissions()
                    }
                } else {
                    val authToken = activityWelcome.authToken
                    // A null or empty token logs an event and shows a toast. No customer state is
                    // created.
                    if (authToken == null || authToken.length == 0) {
                        DiagnosticsUtils.logEvent(activityWelcome.getString(2131952375), activityWelcome.getString(2131952218))
                        Toast.makeText(activityWelcome, "Authentication token is missing!", Toast.LENGTH_SHORT).show()
                    } else {
                        activityWelcome.getViewModel().createCustomerState(activityWelcome.authToken, UpdateLocationUpdateRequest(null, null))
                    }
                }
            }

            */
            14 -> {

                val activityLonStatementDetails: LoanStatementDetailsActivity = target as LoanStatementDetailsActivity

                val intent = Intent(activityLonStatementDetails, WebViewActivity::class.java)
                intent.putExtra("header", activityLonStatementDetails.resources.getString(2131951790))
                intent.putExtra("web_url", activityLonStatementDetails.contactUsUrl)

                activityLonStatementDetails.startActivity(intent)
            }

            /* Left out, as above:
            else -> {
                val activity = target as MobileNumberActivity
                // The number is trimmed before validation, so spaces around it are accepted and
                // not sent.
                val mobileNumber =
                    StringUtils.trim((activity.binding!!.inputText as NoSuggestionsEditText).text.toString())
                        .toString()
                val connectivityManager =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE)
                        as ConnectivityManager
                val activeNetwork: Network? = connectivityManager.activeNetwork
                val networkCapabilities: NetworkCapabilities? = when (activeNetwork != null) {
                    true -> connectivityManager.getNetworkCapabilities(activeNetwork)
                    else -> null
                }

                // Unlike mode 13, missing connectivity stops here. The order is connectivity,
                // consent, then number validity, and only the first failure is shown.
                if (!(activeNetwork != null
                            && networkCapabilities != null
                            && networkCapabilities.hasCapability(12)
                            && networkCapabilities.hasCapability(16))
                ) {
                    SnackbarHelper.make(
                        activity.binding!!.root as ConstraintLayout,
                        activity.resources.getString(2131952166),
                        -1
                    )
                        .show()
                } else if (!(activity.binding!!.consentCheckBox as CheckBox).isChecked) {
                    SnackbarHelper.make(
                        activity.binding!!.root as ConstraintLayout,
                        activity.resources.getString(2131951744),
                        -1
                    )
                        .show()
                } else if (!Validator.isValidMobileNumber(mobileNumber)) {
                    SnackbarHelper.make(
                        activity.binding!!.root as ConstraintLayout,
                        activity.resources.getString(2131951867),
                        -1
                    )
                        .show()
                } else {
                    // The button is disabled before sendOTP so repeated taps do not send more OTP
                    // requests.
                    val request = MobileNumberRequest(mobileNumber, "+91")
                    Log.d("Request", "request : $request")
                    (activity.binding!!.actionButton as Button).isEnabled = false
                    (activity.viewModel.value as MobileNumberViewModel).sendOTP(request)
                }
            }
            */
        }
    }
}
