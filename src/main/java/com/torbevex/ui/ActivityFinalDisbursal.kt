/*
 * Shows the loan result screen and, once the user taps continue, polls the customer's workflow
 * state until it moves past the disbursal step, then opens HomeCardActivity. redirectToContinue
 * makes the first getState call. While the returned module is "disbursal", the getState observer
 * calls updateCustomerWorkFlow. The Loading state of that update waits pollDelayMillis and calls
 * getState again, so the two observers drive the loop between them. Any other module ends the loop
 * and navigates on, while a getState error stops the loop and re-enables the continue button.
 * authToken is read from preferences in onCreate and is passed to every view-model call.
 */
package com.torbevex.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.torbevex.R
import com.torbevex.databinding.ActivityFinalDisbursalBinding
import com.torbevex.model.NavigationDetail
import app.network.ErrorResult
import app.network.SharedContinuation
import app.network.SuccessResult
import com.torbevex.models.CustomerStateResponse
import com.torbevex.viewmodel.FinalDisbursalViewModel
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import io.sentry.internal.debugmeta.c_2
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import prefs.AppPreferences

@AndroidEntryPoint
class ActivityFinalDisbursal : Hilt_ActivityFinalDisbursal() {
    private lateinit var binding: ActivityFinalDisbursalBinding
    private val viewModel: FinalDisbursalViewModel by viewModels()
    /**
     * Null until onCreate reads "xcc-auth" from AppPreferences, and still null if nothing is
     * stored there; it is passed unchanged to the view model.
     */
    private var authToken: String? = null
    private lateinit var loadingDialog: c_2
    /**
     * Delay before every follow-up getState call. Each workflow update's Loading schedules one, so
     * this sets the polling interval (3000 ms means about one request every 3 seconds).
     */
    private var pollDelayMillis = 3000L
    /**
     * Parent Job for the updateCustomerWorkFlow coroutines launched from the getState observer.
     */
    private val job = Job()

    companion object{
        const val defaultCode = 0
    }

   /**
    * finishAffinity also finishes the activities below this one in the task, so back leaves the
    * flow instead of returning to an earlier step.
    */
   override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val windowInsetsControllerCompat=
            WindowInsetsControllerCompat(window,window.decorView)
        windowInsetsControllerCompat.isAppearanceLightStatusBars=false
        binding = ActivityFinalDisbursalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        authToken = AppPreferences(this).getString("xcc-auth")
        loadingDialog = c_2(this@ActivityFinalDisbursal)

        // A successful update here carries a CustomerStateResponse, whose module error message is
        // shown as a toast; a null anywhere along that chain gives a toast with no text.
        viewModel.updateErrorMessageResponse.observe(this){
            when(it){
                is SuccessResult<*>->{
                    loadingDialog.q()
                    Toast.makeText(this@ActivityFinalDisbursal,(it.data as CustomerStateResponse).response?.data?.module?.error?.message, Toast.LENGTH_SHORT).show()
                }
                is ErrorResult->{
                    loadingDialog.q()
                    Log.d("info_data",it.message!!)
                }
                is SharedContinuation->{}
            }
        }
        viewModel.getStateResponse.observe(this){
            when(it){
                is SuccessResult<*>->{
                    Log.i("info_data",it.data.toString())
                    // Only the disbursal step keeps the user here. It posts a workflow update,
                    // whose Loading state schedules another getState, so the cycle repeats until a
                    // different step arrives.
                    if ((it.data as CustomerStateResponse).response?.data?.module?.name == "disbursal"){
                        lifecycleScope.launch(job) {
                            viewModel.updateCustomerWorkFlow(authToken)
                        }
                    }else{
                        // Leaving the loop calls q() on loadingDialog before HomeCardActivity
                        // starts.
                        loadingDialog.q()
                        startActivity(Intent(this@ActivityFinalDisbursal, HomeCardActivity::class.java).apply {
                            // The serialized NavigationDetail names "home" as its next_url, while
                            // the separate "next_url" extra is "analysing"; both are sent.
                            val navigationDetail = NavigationDetail(next_url = "home", navigation_detail = "Final screen of Registration Process", navigation_url = "")
                            putExtra("next_url","analysing")
                            putExtra("bundle_step_data",Gson().toJson(navigationDetail))
                        })
                    }
                }
                is ErrorResult->{
                    loadingDialog.q()
                    Toast.makeText(this@ActivityFinalDisbursal,"error occur in redirect to ${binding.btContinue.text}",
                        Toast.LENGTH_LONG).show()
                    // A failed getState ends polling, so re-enabling the button lets the user
                    // start the loop again with another tap.
                    binding.btContinue.isEnabled=true
                    Log.d("info_data",it.message!!)

                }
                is SharedContinuation->{}
            }
        }
        // Only the Loading state acts here. Success and error of the workflow update do nothing,
        // so polling continues only while updates keep reaching Loading.
        viewModel.updateCustomerWorkFlowResponse.observe(this){
            when(it){
                is SuccessResult<*>->{}
                is ErrorResult->{}
                is SharedContinuation->{
                    lifecycleScope.launch {
                        delay(pollDelayMillis)
                        viewModel.getState(authToken)
                    }
                }
            }
        }

        // "process" shows the processing animation with the ivReject view, and "approved" shows
        // the approved animation. Any other value, or a missing extra, leaves the layout's own
        // visibility and text as inflated.
        val loanStatus = intent.getStringExtra("loan_status")

        when {
            loanStatus == "process" -> {
                binding.lavApproved.visibility = View.GONE
                binding.lavIsProcessing.visibility = View.VISIBLE
                binding.tvContent.text =  resources.getString(R.string.is_processing_loan)
                binding.ivReject.visibility = View.VISIBLE
            }
            loanStatus == "approved" -> {
                binding.lavApproved.visibility = View.VISIBLE
                binding.lavIsProcessing.visibility = View.GONE
                binding.tvContent.text = resources.getString(R.string.loan_approved)
                binding.ivReject.visibility = View.GONE
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also calls q() on loadingDialog as the activity ends.
        loadingDialog.q()
    }
    /**
     * Takes a View, the shape of a handler named by a layout's onClick attribute. The button stays
     * disabled while polling, so repeated taps cannot start a second getState loop; it comes back
     * only on a getState error.
     */
    fun redirectToContinue(view: View){
        binding.btContinue.isEnabled=false
        loadingDialog.x()
        viewModel.getState(authToken)

    }
}
