package com.torbevex.ui

import J2.DataHolder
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
import androidx.activity.viewModels
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Observer
import com.torbevex.R
import com.torbevex.models.OtpVerifyRequest
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.ClickableSpanItem
import com.torbevex.viewmodel.CkycViewModel
import com.google.android.material.snackbar.Snackbar
import i3.CkycActivityBinding
import io.sentry.internal.debugmeta.c_2

class ActivityCKYC : Hilt_ActivityCKYC() {
    private lateinit var binding: CkycActivityBinding
    private var countDownTimer: CountDownTimer? = null
    private var countdownMillis: Long = 3 * 1000L
    private var authToken: String? = null
    private lateinit var loadingDialog: c_2

    private val viewModel: CkycViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val rootView = window.decorView
        val controller = WindowInsetsControllerCompat(window, rootView)
        controller.isAppearanceLightStatusBars = false

        binding = CkycActivityBinding.inflate(layoutInflater)

        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(com.torbevex.R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        authToken = DataHolder(this).getString("xcc-auth")

        DataHolder(this).getString("google_advertising_id")

        loadingDialog = c_2(this)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val fullText = getString(2131951755)
        val term = getString(2131951756)
        val privacy = getString(2131951754)
        val consent = getString(2131951751)

        ApiResultHandler.setClickableSpans(
            binding.txtConsent,
            fullText,
            listOf(
                ClickableSpanItem(
                    term,
                    getColor(2131099713)
                ) { openUrl("https://assets.example/app_ui_section/terms_and_condition.html") },

                ClickableSpanItem(
                    privacy,
                    getColor(2131099713)
                ) { openUrl("https://www.lender.example/privacy-policy") },

                ClickableSpanItem(
                    consent,
                    getColor(2131099713)
                ) { openUrl("https://www.lender.example/privacy-policy") }
            )
        )

        viewModel.getStateResponse.observe(this@ActivityCKYC, Observer { result ->
            loadingDialog.q()
            binding.btnSubmit.text = resources.getString(R.string.proceed)
            result?.let { response ->
                response.data?.let { data ->
                    DataHolder(this@ActivityCKYC).storeString(
                        "user_state",
                        data.state
                    )
                }
            }
        })

        viewModel.updateErrorMessageResponse.observe(this@ActivityCKYC, Observer { result ->

        })

        viewModel.initiateOTPResponse.observe(this@ActivityCKYC, Observer { result ->
            loadingDialog.q()
            binding.btnResendOtp.text = resources.getString(R.string.resend_otp_text)
            result?.let { response ->
                showSnackbar(response.message)
                countdownMillis = 30 * 1000L
                startCountdown()
            }
        })

        viewModel.submitOTPResponse.observe(this@ActivityCKYC, Observer { result ->
            result?.let { response ->
                response.data?.let { data ->
                    if (data.success) {
                        val intent = Intent(this, Splash::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        binding.btnVerifyOtp.isEnabled = true
                        loadingDialog.q()
                        showSnackbar(data.message)
                    }
                }
            }
        })

        binding.btnSubmit.text = resources.getString(2131951906)
        binding.btnVerifyOtp.isEnabled = false
        binding.btnSubmit.setOnClickListener { btnSubmit(binding.btnSubmit) }
        binding.btnResendOtp.setOnClickListener {
            binding.btnVerifyOtp.isEnabled = true
            binding.btnResendOtp.text = resources.getString(R.string.sending_otp)
            binding.etOtp.text.clear()
            authToken?.let { authToken ->
                viewModel.initiateOTP(authToken)
            }
        }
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

    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Unable to open link", Toast.LENGTH_SHORT).show()
        }
    }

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
                val seconds = millisUntilFinished / 1000
                binding.btnResendOtp.text = "$seconds sec"
            }

            override fun onFinish() {
                binding.btnResendOtp.text = "Resend OTP"
                binding.btnResendOtp.isEnabled = true
            }
        }.start()
    }

    fun btnSubmit(view: View) {
        val otp = binding.etOtp.text.toString().trim()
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
