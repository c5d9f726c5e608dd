/*
 * Shows the loan repayment dashboard. onCreate reads the auth token and journey type from
 * preferences, shows or hides the repeat-customer image, attaches five RepaymentResponseCallback
 * observers to the ViewModel, sets two click listeners and registers a result launcher. onResume
 * asks for the repayment details again each time the screen comes to the foreground, so the data
 * is reloaded after returning from another activity. onDestroy clears the model and launcher
 * references and, if the loading dialog is still showing, detaches its dismiss listener.
 */
package com.torbevex.ui

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.activity.result.contract.ActivityResultContracts
import com.torbevex.ui.RepaymentBinding
import app.callbacks.RepaymentClickListener
import callbacks.RepaymentResponseCallback
import app.callbacks.RepaymentViewModelSupplier
import app.kyc.flow.ObserverWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.torbevex.R
import com.torbevex.models.LoanRepaymentModel
import com.torbevex.viewmodel.RepaymentDashboardViewModel
import callbacks.PaymentResultCallback
import io.sentry.internal.debugmeta.c_2
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import prefs.AppPreferences

class ActivityRepayment : Hilt_ActivityRepayment() {
    lateinit var binding : RepaymentBinding
    var authToken: String? = null
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    var loanRepaymentModel: LoanRepaymentModel? = null

    val viewModelLazy = ViewModelLazy(RepaymentDashboardViewModel::class, { RepaymentViewModelSupplier(this, 1)() as ViewModelStore },
        { RepaymentViewModelSupplier(this, 0)() as ViewModelProvider.Factory }, { RepaymentViewModelSupplier(this, 2)() as CreationExtras })
    /**
     * 3000L milliseconds is three seconds.
     */
    var pollIntervalMillis = 3000L
    lateinit var loadingDialog: c_2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge with default system bar styles
        enableEdgeToEdge()
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
            false
        binding = RepaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
       ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
           insets
        }

        authToken = AppPreferences(this).getString("xcc-auth")
        val gpsAdid: String? = AppPreferences(this).getString("google_advertising_id")
        // If the read throws, the value becomes "" and the check below hides the image. Example:
        // "REPEAT_CUSTOMER_JOURNEY" gives VISIBLE, while null, "" or any other text gives GONE.
        val retrievedJourneyType = try {
            AppPreferences(this).getString("customerJourneyType")
        }catch (e: Exception){
            ""
        }

        if(retrievedJourneyType =="REPEAT_CUSTOMER_JOURNEY"){
            binding.repeatCustomerImage.visibility= View.VISIBLE
        }else{
            binding.repeatCustomerImage.visibility= View.GONE
        }

        loadingDialog = c_2(this)
        // Each observer is tied to this activity's lifecycle; the index passed to
        // RepaymentResponseCallback, from 0 to 4, is the only thing that tells the five handlers
        // apart.
        getViewModel().getCustomerRepaymentResponse.observe(this@ActivityRepayment, ObserverWrapper(16, RepaymentResponseCallback(this@ActivityRepayment, 1)))
        getViewModel().getPayInResponse.observe(this@ActivityRepayment, ObserverWrapper(16, RepaymentResponseCallback(this@ActivityRepayment, 2)))
        getViewModel().updateCustomerWorkFlowResponse.observe(this@ActivityRepayment, ObserverWrapper(16, RepaymentResponseCallback(this@ActivityRepayment, 3)))
        getViewModel().stateResponse.observe(this@ActivityRepayment, ObserverWrapper(16, RepaymentResponseCallback(this@ActivityRepayment, 4)))
        getViewModel().updateErrorMessageResponse.observe(this@ActivityRepayment, ObserverWrapper(16, RepaymentResponseCallback(this@ActivityRepayment, 0)))
        binding.actionText.setOnClickListener(RepaymentClickListener(this@ActivityRepayment, 0))
        binding.primaryButton.setOnClickListener(RepaymentClickListener(this@ActivityRepayment, 1))
        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why it happens in onCreate and not in response to a click.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PaymentResultCallback(3, this@ActivityRepayment))
    }

    /**
     * onResume follows onCreate and every return to the foreground, so the details are fetched
     * again each time, including after the launched activity returns its result.
     */
    override fun onResume() {
        super.onResume()
        loadingDialog.x()
        getViewModel().getLoanRepaymentDetails(authToken)
    }

    /**
     * Returns the cached instance from viewModelLazy; the first call creates it.
     */
    fun getViewModel() = viewModelLazy.value
    /**
     * super finishes this activity, and finishAffinity also finishes the activities below it in
     * the task that share its affinity, so Back closes that stack instead of going back to an
     * earlier screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }
    override fun onDestroy() {
        super.onDestroy()
        loanRepaymentModel = null
        resultLauncher = null
        // The safe call and the == true check skip both steps when the dialog is null or not
        // showing.
        if (loadingDialog.dialog.value?.isShowing == true) {
            loadingDialog.q()
            loadingDialog.dialog.value?.setOnDismissListener(null)
        }
        binding.root.postDelayed({
        }, 100)
    }

    /**
     * The View parameter gives this the standard click-handler signature; it starts
     * ActivityProfile on top of this screen without finishing it.
     */
    fun onClickProfile(view: View) {
        startActivity(Intent(this, ActivityProfile::class.java))
    }

    companion object {
        const val initialFlag = 0
    }
}
