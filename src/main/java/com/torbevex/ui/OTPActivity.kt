/*
 * Checks the 4-digit code sent to the number passed in the mobile_number extra, and offers a
 * resend that is limited by a countdown. Four single-digit fields are linked by FieldTextWatcher,
 * and each watcher gets its index and the shared array. The action button joins the fields and
 * calls performEmailOTP only when exactly four characters result. The sign-in response and the
 * follow-up state, workflow and error responses go to OtpActivityCallback instances that hold this
 * activity. The countdown is restarted on each resend and cancelled in onDestroy.
 */
package com.torbevex.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.callbacks.OtpActivityCallback
import app.listeners.FieldTextWatcher
import app.network.ErrorResult
import bindings.OtpBinding
import com.torbevex.R
import com.torbevex.viewmodel.OTPViewModel
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import io.sentry.internal.debugmeta.c_2
import kotlinx.coroutines.launch
import prefs.AppPreferences
import timers.ResendTimer

@AndroidEntryPoint
class OTPActivity : Hilt_OTPActivity() {
    lateinit var binding: OtpBinding
    /**
     * The exact number of joined characters needed before verification is requested.
     */
    val codeLength = 4
    var mobileNumber: String? = null
    /**
     * 3 * 1000L gives 3000 milliseconds.
     */
    var resendIntervalMillis: Long = 3 * 1000L
    lateinit var loadingDialog: c_2
    /**
     * Kept so a running countdown can be cancelled before a new one starts or when the activity is
     * destroyed.
     */
    var countDownTimer: CountDownTimer? = null
    var googleAdvertisingId: String? = null
    var mediaSource: String? = null
    var partner: String? = null
    val viewModel: OTPViewModel by viewModels()
    var customerId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false


        binding = OtpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            v.updatePadding(
                left = insets.systemWindowInsetLeft,
                top = insets.systemWindowInsetTop,
                right = insets.systemWindowInsetRight,
                bottom = insets.systemWindowInsetBottom
            )
            insets // return the insets to propagate them further if needed
        }
        googleAdvertisingId =
            AppPreferences(this).getString("google_advertising_id")
        mediaSource =
            AppPreferences(this).getString("media_source")
        partner =
            AppPreferences(this).getString("partner")
        loadingDialog = c_2(this)
        // May be null if the extra is missing. The resend and verify calls below then send an
        // empty string through ?: "".
        mobileNumber = intent.getStringExtra("mobile_number")
        binding.tvSubtitle.setText("Enter the 4-digit code we sent to\n+91 $mobileNumber")
        // The order of the fields matters. FieldTextWatcher receives each field's index together
        // with this array.
        val inputs = arrayOf(
            binding.otp1,
            binding.otp2,
            binding.otp3,
            binding.otp4
        )
        inputs.forEachIndexed { index, editText ->
            editText.addTextChangedListener(FieldTextWatcher(index, 2, inputs, this))
        }
        // Each result goes to its branch of OtpActivityCallback: the step error report (3), the
        // workflow update (2) and the customer state (1) move on by the workflow state; the
        // sign-in (0) keeps the token and asks for the state.
        viewModel.updateErrorMessageResponse.observe(this, Observer(OtpActivityCallback(this, 3)))
        viewModel.updateCustomerWorkFlowResponse.observe(this, Observer(OtpActivityCallback(this, 2)))
        viewModel.getStateResponse.observe(this, Observer(OtpActivityCallback(this, 1)))
        viewModel.otpResponse.observe(this, Observer(OtpActivityCallback(this, 0)))

        // The first countdown starts on entry, so resend is disabled from the start.
        startResendTimer()

        // Only failures are shown. Any other result, or an ErrorResult without a message, shows
        // nothing.
        viewModel.resendResponse.observe(this) { (it as? ErrorResult)?.message?.let(::showMessage) }
        binding.resendButton.setOnClickListener {
            viewModel.resendOtp(mobileNumber ?: "")
            // Restarting right after the request disables the button again, so taps during the
            // countdown send no further requests.
            startResendTimer()
        }



        binding.actionButton.setOnClickListener { view: View ->
            val otp = (listOf(
                binding.otp1,
                binding.otp2,
                binding.otp3,
                binding.otp4
            ).joinToString("") { it.text.toString() })

            // For example, fields 1, 2, empty and 4 join to "124", which has length 3, so the
            // message appears and no request is made.
            if (otp.length == codeLength) {
                lifecycleScope.launch {
                    viewModel.performEmailOTP(mobileNumber ?: "", otp)
                }


            } else {
                showMessage(getString(R.string.enter_valid_otp))
            }
        }
        binding.backButton.setOnClickListener { view: View -> finish() }

    }

    fun startResendTimer() {
        // Nothing in this method turns the button back on.
        binding.resendButton.isEnabled = false
        // Cancelling first keeps at most one countdown running when resend is tapped again.
        countDownTimer?.cancel()
        countDownTimer = ResendTimer(
            this ).start()
    }

    companion object {
        const val initialState = 0
    }

    fun showMessage(message: String) {
        val snackbar = Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.q()
        // Stops a running countdown so it does not call back into a destroyed activity.
        countDownTimer?.cancel()
    }

}
