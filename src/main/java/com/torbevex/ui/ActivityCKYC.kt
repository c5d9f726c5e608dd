/*
 * Runs a screen where the user types a one-time password, accepts terms shown as tappable links
 * and submits the code through CkycViewModel. The request and resend buttons go to
 * CkycClickListener, and the verify button goes to btnSubmit. btnSubmit checks the code length,
 * the terms box and a validated network, then calls viewModel.submitOTP with the token read from
 * AppPreferences. resetForm clears the field and starts a resend countdown kept in countDownTimer,
 * which onDestroy cancels.
 */
package com.torbevex.ui

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.callbacks.CkycClickListener
import app.callbacks.CkycMessageShower
import app.callbacks.CkycResultHandler
import app.callbacks.CkycStoreProvider
import com.torbevex.R
import com.torbevex.models.OtpVerifyRequest
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.ClickableSpanItem
import com.torbevex.viewmodel.CkycViewModel
import com.google.android.material.snackbar.Snackbar
import com.torbevex.databinding.CkycActivityBinding
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

class ActivityCKYC : Hilt_ActivityCKYC() {
    lateinit var binding: CkycActivityBinding
    /**
     * Kept so startCountdown can cancel a running countdown before starting another, and so
     * onDestroy can stop it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * startCountdown reads this when it builds the timer, and resetForm sets it to 30 s just
     * before each call, so the 3 s default is not what startCountdown receives here.
     */
    private var countdownMillis: Long = 3 * 1000L
    /**
     * Read once in onCreate; if it stays null, btnSubmit validates the input but sends no request.
     */
    var authToken: String? = null
    lateinit var loadingDialog: c_2
    /** How long a busy workflow waits before its state is asked again (from its last state). */
    var pollIntervalMillis = 3000L

    /**
     * The view model is built on first access, with its store, factory and creation extras each
     * taken from a CkycStoreProvider call and cast; a result of the wrong type throws
     * ClassCastException at that first access.
     */
    val viewModel: CkycViewModel by ViewModelLazy(
        CkycViewModel::class,
        { CkycStoreProvider(this, 1)() as ViewModelStore },
        { CkycStoreProvider(this, 0)() as ViewModelProvider.Factory },
        { CkycStoreProvider(this, 2)() as CreationExtras }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val rootView = window.decorView
        val controller = WindowInsetsControllerCompat(window, rootView)
        controller.isAppearanceLightStatusBars = false

        binding = CkycActivityBinding.inflate(layoutInflater)

        setContentView(binding.root)
        // With edge-to-edge drawing, the root view is padded by the system bar insets so content
        // stays clear of the status and navigation bars; returning the insets unconsumed lets
        // child views still see them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(com.torbevex.R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        authToken = AppPreferences(this).getString("xcc-auth")

        AppPreferences(this).getString("google_advertising_id")

        loadingDialog = c_2(this)

        // Asks the window to resize when the keyboard opens, so the OTP field and buttons can stay
        // reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val fullText = getString(2131951755)
        val term = getString(2131951756)
        val privacy = getString(2131951754)
        val consent = getString(2131951751)

        // Each of the three substrings inside fullText becomes a coloured link that opens its
        // page; if opening fails, the matching CkycMessageShower is run instead.
        ApiResultHandler.setClickableSpans(
            binding.txtConsent,
            fullText,
            listOf(
                ClickableSpanItem(
                    term,
                    getColor(2131099713)
                ) { openUrl("https://assets.example/app_ui_section/terms_and_condition.html", CkycMessageShower(this, 0)) },

                ClickableSpanItem(
                    privacy,
                    getColor(2131099713)
                ) { openUrl("https://www.lender.example/privacy-policy", CkycMessageShower(this, 1)) },

                ClickableSpanItem(
                    consent,
                    getColor(2131099713)
                ) { openUrl("https://www.lender.example/privacy-policy", CkycMessageShower(this, 2)) }
            )
        )

        // The workflow's answers go to the screen's result handlers (CkycResultHandler by kind).
        viewModel.getStateResponse.observe(this, CkycResultHandler(this, 1)::invoke)
        viewModel.updateErrorMessageResponse.observe(this, CkycResultHandler(this, 3)::invoke)
        viewModel.initiateOTPResponse.observe(this, CkycResultHandler(this, 2)::invoke)
        viewModel.submitOTPResponse.observe(this, CkycResultHandler(this, 0)::invoke)

        binding.btnSubmit.text = resources.getString(2131951906)
        // The verify button starts disabled, and btnSubmit disables it again before each request.
        binding.btnVerifyOtp.isEnabled = false
        // The first button asks for the OTP, the verify button checks it, resend asks again.
        binding.btnSubmit.setOnClickListener(CkycClickListener(this, 0))
        binding.btnVerifyOtp.setOnClickListener { btnSubmit(it) }
        binding.btnResendOtp.setOnClickListener(CkycClickListener(this, 1))
        // Back sends the whole task to the background instead of finishing, so this screen is not
        // popped off the stack.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                moveTaskToBack(true)
            }
        })
    }

    private fun showSnackbar(message: String) {
        Snackbar.make(
            binding.root,
            message,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * Any exception from startActivity, such as no app handling ACTION_VIEW for the link, is
     * caught, and onFailure runs instead of the app crashing.
     */
    private fun openUrl(url: String, onFailure: () -> Unit) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
            startActivity(intent)
        } catch (e: Exception) {
            onFailure()
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(message: String) {
        showSnackbar(message)
    }

    fun clearFields() {
        binding.etOtp.text.clear()
    }

    /** An OTP was sent: the field is cleared and a new one can be asked for after 30 s. */
    fun resetForm() {
        clearFields()
        countdownMillis = 30 * 1000L
        startCountdown()
    }

    /**
     * Cancelling the timer stops onTick and onFinish from writing to the binding's views after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.q()
        countDownTimer?.cancel()
    }

    private fun startCountdown() {
        // Disable button when countdown starts
        binding.btnResendOtp.isEnabled = false

        // Cancel previous timer if any
        countDownTimer?.cancel()

        // Start new countdown timer
        countDownTimer = object : CountDownTimer(countdownMillis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder, so 12,400 ms left shows "12 sec".
                val seconds = millisUntilFinished / 1000
                binding.btnResendOtp.text = "$seconds sec"
            }

            override fun onFinish() {
                binding.btnResendOtp.text = "Resend OTP"
                binding.btnResendOtp.isEnabled = true
            }
        }.start()
    }

    /**
     * Checks run in order (code length, terms box, connectivity), and the first failure shows a
     * snackbar and returns without contacting the server.
     */
    fun btnSubmit(view: View) {
        val otp = binding.etOtp.text.toString().trim()
        // Any trimmed code shorter than six characters is rejected: "12345" fails, while "123456"
        // and longer codes pass.
        if (otp.isEmpty() || otp.length < 6) {
            val errorMessage = resources.getString(2131951859)
            showSnackbar(errorMessage)
            return
        }

        if (!binding.cbTerms.isChecked) {
            val errorMessage = resources.getString(2131951744)
            showSnackbar(errorMessage)
            return
        }

        // Check if internet is available before proceeding
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val networkCapabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }

        // Counts as connected only when an active network exists and reports both internet and
        // validated capabilities; no network or no capabilities gives false.
        val isConnected = networkCapabilities?.run {
            hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } ?: false

        if (!isConnected) {
            val errorMessage = resources.getString(2131952166)
            val snackbar = Snackbar.make(binding.root, errorMessage, Snackbar.LENGTH_SHORT)
            snackbar.show()
            return
        }

        // Only proceed if internet is available
        loadingDialog.x()
        binding.btnVerifyOtp.isEnabled = false
        val otpVerifyRequest = OtpVerifyRequest(otp = otp)
        authToken?.let { authToken ->
            viewModel.submitOTP(authToken, otpVerifyRequest)
        }
    }
}
