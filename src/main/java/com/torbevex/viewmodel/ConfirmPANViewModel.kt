/*
 * Posts the customer's confirmation of the PAN details to the repository and publishes the outcome
 * on confirmPANResponse. That LiveData holds the placeholder SharedContinuation while the call
 * runs.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.ApiResponse
import app.network.LoanRepository
import app.network.SharedContinuation
import com.torbevex.models.ConfirmPanRequest
import com.torbevex.models.CustomerStateResponse
import kotlinx.coroutines.launch

/**
 * The customer's answer to the PAN details shown.
 */
class ConfirmPANViewModel(private val repository: LoanRepository) : ViewModel() {

    private val _confirmPANResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val confirmPANResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _confirmPANResponse

    /**
     * viewModelScope runs on the main thread, so both assignments go through LiveData's setValue.
     * An observer that is not active at the time sees only the later value.
     */
    fun confirmPAN(token: String?, request: ConfirmPanRequest) {
        viewModelScope.launch {
            _confirmPANResponse.value = SharedContinuation
            _confirmPANResponse.value = repository.confirmPan(token, request)
        }
    }
}
