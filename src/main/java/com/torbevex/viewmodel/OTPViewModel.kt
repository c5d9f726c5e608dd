package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation as Loading
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitOTPRequest
import kotlinx.coroutines.launch

/**
 * The OTP screen's calls; each publishes Loading and then the repository's result on its LiveData:
 * the sign-in with the OTP (otpResponse, whose headers carry the token and the customer id), then
 * the customer state, the workflow update and the step error report, all answered with a state;
 * the OTP asked for again publishes its answer alone (resendResponse).
 */
class OTPViewModel(private val repository: LoanRepository) : ViewModel() {
    /**
     * Typed Any so Loading and the sign-in result share one stream.
     */
    private val _otpResponse = MutableLiveData<Any>()
    val otpResponse: LiveData<Any>
        get() = _otpResponse
    private val _getStateResponse = MutableLiveData<Any>()
    val getStateResponse: LiveData<Any>
        get() = _getStateResponse
    private val _updateCustomerWorkFlowResponse = MutableLiveData<Any>()
    val updateCustomerWorkFlowResponse: LiveData<Any>
        get() = _updateCustomerWorkFlowResponse
    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    val updateErrorMessageResponse: LiveData<Any>
        get() = _updateErrorMessageResponse
    private val _resendResponse = MutableLiveData<Any>()
    val resendResponse: LiveData<Any>
        get() = _resendResponse

    /** Signs in with the OTP sent to [mobileNumber] (the 10 digits, without the country code). */
    fun performEmailOTP(mobileNumber: String, otp: String) {
        viewModelScope.launch {
            _otpResponse.value = Loading
            // The answer's headers carry the token and the customer id that the later calls need.
            _otpResponse.value = repository.submitOtp(SubmitOTPRequest(mobileNumber, otp))
        }
    }

    /** Asks again for the sign-in OTP for [mobileNumber] (the 10 digits), as the mobile number screen asked first. */
    fun resendOtp(mobileNumber: String) {
        viewModelScope.launch {
            // No Loading is published before this call, so resendResponse's observer only ever
            // gets answers.
            _resendResponse.value = repository.initiateOtp(MobileNumberRequest(mobileNumber, MobileNumberViewModel.COUNTRY_CODE))
        }
    }

    /**
     * Like the two calls below, this answers with a state, each on its own LiveData.
     */
    fun getState(token: String?) {
        viewModelScope.launch {
            _getStateResponse.value = Loading
            _getStateResponse.value = repository.getCustomerState(token)
        }
    }

    /**
     * Continues the workflow after sign-in through createCustomerWorkflow.
     */
    fun updateCustomerWorkFlow(token: String?) {
        viewModelScope.launch {
            _updateCustomerWorkFlowResponse.value = Loading
            _updateCustomerWorkFlowResponse.value = repository.createCustomerWorkflow(token)
        }
    }

    /**
     * [step] names the step whose error is reported.
     */
    fun updateErrorMessage(token: String?, step: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = Loading
            _updateErrorMessageResponse.value = repository.reportWorkflowError(token, step)
        }
    }
}
