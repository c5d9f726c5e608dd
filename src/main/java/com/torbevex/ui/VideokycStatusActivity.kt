/*
 * Shows a success or failure result for the verification flow, chosen by the launching intent's
 * data, and lets the user send a status update. onCreate reads the stored auth token, connects
 * three view-model response streams to VideoKycStatusHandler observers with selector values 0, 1
 * and 2, and then sets the icon, texts and button from the status query parameter. The continue
 * handler first checks for a validated internet connection, then disables the button and passes
 * the saved token to the view model.
 */
package com.torbevex.ui

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.torbevex.R
import com.torbevex.databinding.VideokycStatusBinding
import com.torbevex.viewmodel.VideoKYCStatusViewmodel
import com.google.android.material.snackbar.BaseTransientBottomBar
import app.callbacks.VideoKycStatusHandler
import io.sentry.internal.debugmeta.c_2
import app.kyc.flow.ObserverWrapper
import prefs.AppPreferences
import com.google.android.material.snackbar.Snackbar

class VideokycStatusActivity : Hilt_VideokycStatusActivity() {
    lateinit var binding: VideokycStatusBinding
    val viewModel: VideoKYCStatusViewmodel by viewModels()
    lateinit var loadingDialog: c_2
    /**
     * Filled in onCreate from the "xcc-auth" preference and sent unchanged with every continue
     * request.
     */
    var authToken: String? = null
    var pollIntervalMs = 3000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideokycStatusBinding.bind(layoutInflater.inflate(R.layout.videokyc_status, null))
        setContentView(binding.root)

        authToken = AppPreferences(this).getString("xcc-auth")

        // Each stream gets its own handler instance, and the second argument (0, 1 or 2) is the
        // only thing that tells them apart, so keep each value paired with its stream.
        viewModel.getStateResponse.observe(this, ObserverWrapper(28, VideoKycStatusHandler(this, 0)))
        viewModel.updateErrorMessageResponse.observe(this, ObserverWrapper(28, VideoKycStatusHandler(this, 1)))
        viewModel.updateVkycStatusResponse.observe(this, ObserverWrapper(28, VideoKycStatusHandler(this, 2)))

        loadingDialog = c_2(this)

        val deepLinkData: Uri? = intent?.data
        // The views change only when the activity is launched with intent data; without it, the
        // layout's own defaults stay.
        deepLinkData?.let { uri ->
            val queryStatus = uri.getQueryParameter("status")
            // The comparison is exact and case-sensitive, so anything other than "success",
            // including a missing parameter or "?status=SUCCESS", takes the failure branch with
            // the button hidden.
            if (queryStatus == "success") {
                binding.icon.setImageResource(R.drawable.ic_success)
                binding.title.text = getString(R.string.success_title)
                binding.subtitle.text = getString(R.string.success_status)
                binding.button.isVisible = true
            } else {
                binding.icon.setImageResource(R.drawable.ic_error)
                binding.title.text = getString(R.string.failed_title)
                binding.subtitle.text = getString(R.string.failed_status)
                binding.button.isVisible = false
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity also finishes the activities below this one that share its affinity, so
        // back leaves the flow instead of returning to an earlier screen.
        finishAffinity()
    }

    @Suppress("DEPRECATION")
    fun onClickContinue(view: View) {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val instance = cm.activeNetwork
        val activeNetwork = instance?.let { cm.getNetworkCapabilities(it) }
        // Both capabilities are required: INTERNET says the network is meant to reach the
        // internet, and VALIDATED says the system has confirmed that it actually does.
        val isConnected = instance != null && activeNetwork != null &&
                (activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) &&
                (activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
        if (!isConnected) {
            val message = resources.getString(R.string.internet_required)
            val root = binding.root as ConstraintLayout
            Snackbar.make(root, message, BaseTransientBottomBar.LENGTH_SHORT).show()
            return
        }
        // The button is disabled before the request so repeated taps cannot send a second update
        // while the first is pending.
        binding.button.isEnabled = false
        viewModel.updateVideoKYCStatus(authToken)
    }

    override fun onDestroy() {
        super.onDestroy()
        // loadingDialog is lateinit, so this depends on onCreate having reached its assignment.
        loadingDialog.q()
    }

    companion object {
        const val STATE_IDLE = 0
    }
}
