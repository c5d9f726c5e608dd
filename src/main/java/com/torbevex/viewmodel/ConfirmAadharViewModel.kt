/*
 * Sends the customer's confirmation of the Aadhaar details, fetches the workflow state and reports
 * a failed step, all through the repository. Each of the three calls runs in viewModelScope and
 * writes the placeholder SharedContinuation, then the repository's answer, to the one LiveData
 * confirmAadhaarResponse.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.ApiResponse
import app.network.LoanRepository
import app.network.SharedContinuation
import com.torbevex.models.ConfirmAadhaarwithOTPRequest
import com.torbevex.models.CustomerStateResponse
import kotlinx.coroutines.launch

/**
 * The customer's answer to the Aadhaar details shown; the state and error report of that step.
 * All three answers are workflow states, so they share one stream.
 */
class ConfirmAadharViewModel(private val repository: LoanRepository) : ViewModel() {

    /**
     * All three calls write here. When two calls overlap, the last value is whatever the
     * later-returning call gave. Nothing in the value tells which call it came from.
     */
    private val _confirmAadhaarResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val confirmAadhaarResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _confirmAadhaarResponse

    fun confirmAadhaar(token: String?, request: ConfirmAadhaarwithOTPRequest) {
        viewModelScope.launch {
            _confirmAadhaarResponse.value = SharedContinuation
            _confirmAadhaarResponse.value = repository.confirmAadhaar(token, request)
        }
    }

    fun getState(token: String?) {
        viewModelScope.launch {
            _confirmAadhaarResponse.value = SharedContinuation
            _confirmAadhaarResponse.value = repository.getCustomerState(token)
        }
    }

    fun updateErrorMessage(token: String?, step: String) {
        viewModelScope.launch {
            _confirmAadhaarResponse.value = SharedContinuation
            _confirmAadhaarResponse.value = repository.reportWorkflowError(token, step)
        }
    }
}
