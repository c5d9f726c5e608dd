/*
 * Runs the repository's CKYC calls for a screen, each in viewModelScope, so a call still running
 * when the view model is cleared is cancelled and posts nothing. Each call first posts
 * SharedContinuation, the in-flight value that shows the loading dialog, and then posts the
 * repository's answer to its own LiveData. Only the OTP request wraps its values in ResultWrapper.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.ApiResponse
import app.network.LoanRepository
import app.network.SharedContinuation
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.OtpVerifyRequest
import com.torbevex.utils.ResultWrapper
import helpers.postResponse
import kotlinx.coroutines.launch

/**
 * CKYC: the OTP to the mobile number of the customer's CKYC record (its answer delivered once),
 * the OTP's check, the state and the error report.
 */
class CkycViewModel(private val repository: LoanRepository) : ViewModel() {

    /**
     * Typed Any because it holds ResultWrapper values, not plain answers.
     */
    private val _initiateOTPResponse = MutableLiveData<Any>()
    val initiateOTPResponse: LiveData<Any>
        get() = _initiateOTPResponse

    fun generateOTP(token: String) {
        viewModelScope.launch {
            // The marker is wrapped too, so an observer that comes back after the screen is
            // recreated gets null for it instead of the loading state again.
            _initiateOTPResponse.value = ResultWrapper(SharedContinuation)
            postResponse(repository.getCkycOtp(token), _initiateOTPResponse)
        }
    }

    private val _submitOTPResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val submitOTPResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _submitOTPResponse

    fun submitOTP(token: String, request: OtpVerifyRequest) {
        viewModelScope.launch {
            _submitOTPResponse.value = SharedContinuation
            _submitOTPResponse.value = repository.submitCkycOtp(token, request)
        }
    }

    private val _getStateResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val getStateResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _getStateResponse

    /**
     * A null token is passed on as it is.
     */
    fun getState(token: String?) {
        viewModelScope.launch {
            _getStateResponse.value = SharedContinuation
            _getStateResponse.value = repository.getCustomerState(token)
        }
    }

    private val _updateErrorMessageResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val updateErrorMessageResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _updateErrorMessageResponse

    fun updateErrorMessage(token: String?, step: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = SharedContinuation
            _updateErrorMessageResponse.value = repository.reportWorkflowError(token, step)
        }
    }
}
