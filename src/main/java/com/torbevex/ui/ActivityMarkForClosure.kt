package com.torbevex.ui

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.network.ApiResponse
import app.network.SharedContinuation
import com.torbevex.databinding.ActivityMarkForClosureBinding
import com.torbevex.utils.ApiResultHandler
import com.torbevex.viewmodel.MarkForClosureViewModel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

/**
 * The screen of a loan marked for closure (the workflow's module mark-for-closure): continue asks
 * the workflow to go on, and its answer opens the next screen the state names.
 */
class ActivityMarkForClosure : SecureBaseActivity() {
    lateinit var binding: ActivityMarkForClosureBinding
    lateinit var loadingDialog: c_2
    val viewModel: MarkForClosureViewModel by viewModels()
    var authToken: String? = null
    /**
     * Interval handed to ApiResultHandler for asking the state again.
     */
    var pollIntervalMillis: Long = 3000L

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity also closes the activities below this one in the task, so back leaves the
        // app.
        finishAffinity()
    }

    /** The continue button: the loading dialog shows while the workflow goes on. */
    fun onClickContinue(view: View) {
        // Disabled until an answer comes back, so one tap sends one update.
        binding.continueButton.isEnabled = false
        loadingDialog.x()
        viewModel.updateCustomerWorkFlow(authToken)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMarkForClosureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadingDialog = c_2(this)
        authToken = AppPreferences(this).getString("xcc-auth")
        // All three answers go through one handler.
        viewModel.getStateResponse.observe(this) { handle(it) }
        viewModel.updateCustomerWorkFlowResponse.observe(this) { handle(it) }
        viewModel.updateErrorMessageResponse.observe(this) { handle(it) }
    }

    /** An answer ends the wait for it; a state that still waits is asked for again. */
    private fun handle(result: Any?) {
        val answer = result as ApiResponse<*>
        // Any answer other than SharedContinuation enables the button again.
        if (answer !== SharedContinuation) binding.continueButton.isEnabled = true
        ApiResultHandler.handleResult(answer, authToken, loadingDialog, this,
            { token, _ -> viewModel.getState(token) }, pollIntervalMillis)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so the dialog does not outlive the activity's window.
        loadingDialog.q()
    }
}
