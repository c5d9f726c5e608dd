/*
 * Shows the loan rejection screen, which lists apps from other lenders offered to the customer
 * and, when eligible, a button to apply again. onCreate reads the stored auth token, subscribes
 * showApps to the view model's alternateAppsResponse and then asks loadApps for the list. Each
 * result rebuilds the list of outlined buttons, and each button opens its app's URL through an
 * ACTION_VIEW intent. Reapplying restarts at ActivityWelcome and finishes this screen, while
 * rejecting or pressing back finishes the whole task.
 */
package com.torbevex.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.network.ApiResponse
import app.network.SuccessResult
import com.google.android.material.button.MaterialButton
import com.torbevex.R
import com.torbevex.databinding.ActivityLoanRejectionBinding
import com.torbevex.models.AlternateLoanAppResponse
import com.torbevex.viewmodel.LoanRejectionViewModel
import common.Priority
import dagger.hilt.android.AndroidEntryPoint
import prefs.AppPreferences

@AndroidEntryPoint
class ActivityLoanRejection : Hilt_ActivityLoanRejection() {
    private val viewModel: LoanRejectionViewModel by viewModels()


    companion object{
        const val defaultCode = 0
    }
    /**
     * Overrides the base activity's getPriority with Priority.LOW.
     */
    override fun getPriority(): Priority = Priority.LOW
    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity closes this screen together with the activities beneath it in the task,
        // so back does not return to the application flow.
        finishAffinity()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val windowInsetsControllerCompat = WindowInsetsControllerCompat(window,window.decorView)
        windowInsetsControllerCompat.isAppearanceLightStatusBars = false
        val binding = ActivityLoanRejectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
             val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
             v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // The stored auth token asks for the other lenders' apps this customer is offered
        val token = AppPreferences(this).getString("xcc-auth")
        // The observer is attached before loadApps runs, so every posted result reaches showApps,
        // including the first.
        viewModel.alternateAppsResponse.observe(this) { showApps(binding, it) }
        viewModel.loadApps(token)
    }

    /** Lists the offered apps (a tap opens the app's page) and, where eligible, offers to apply again. */
    private fun showApps(binding: ActivityLoanRejectionBinding, result: ApiResponse<AlternateLoanAppResponse>) {
        // Results that are not a SuccessResult, or that lack data or a response, return early and
        // leave the screen as it was.
        val answer = (result as? SuccessResult)?.data?.response ?: return
        // Clearing first means a second delivery replaces the buttons instead of adding to them;
        // with two apps delivered twice, two buttons remain.
        binding.alternateApps.removeAllViews()
        for (app in answer.apps.orEmpty()) {
            val item = MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle)
            item.text = app.name
            // Uri.parse accepts the app's URL as it stands. Whether a tap opens anything depends
            // on the device having an activity for that URI.
            item.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.url))) }
            binding.alternateApps.addView(item)
        }
        // The heading is hidden when the apps list is null or empty, so the screen never shows a
        // title above zero buttons.
        binding.alternateAppsTitle.visibility = if (answer.apps.isNullOrEmpty()) View.GONE else View.VISIBLE
        // isEligibleToReapply is nullable, and null counts as not eligible because only an
        // explicit true shows the button.
        binding.reapply.visibility = if (answer.isEligibleToReapply == true) View.VISIBLE else View.GONE
    }

    /** A new application starts on the welcome screen, told that the customer may apply again. */
    fun onClickReapply(view: View) {
        startActivity(Intent(this, ActivityWelcome::class.java).putExtra("isEligibleToReapply", true))
        // Finishing here means back from the welcome screen does not return to this rejection
        // screen.
        finish()
    }

    fun onClickReject(view: View){
            // Ends the whole task, in the same way as pressing back.
            finishAffinity()

    }
}
