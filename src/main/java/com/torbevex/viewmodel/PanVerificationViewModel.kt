/*
 * Sends the PAN the customer entered to the repository's fetchPan, and separately fetches the
 * workflow state. Each is first set to SharedContinuation, then to the repository's ApiResponse.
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
import com.torbevex.models.UpdatePANRequest
import kotlinx.coroutines.launch

/**
 * The PAN the customer enters, sent for verification.
 */
class PanVerificationViewModel(private val repository: LoanRepository) : ViewModel() {

    private val _updatePANResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val updatePANResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _updatePANResponse

    /**
     * token is non-null here, unlike in getState, so a caller holding a nullable token must
     * resolve it first.
     */
    fun updatePAN(token: String, request: UpdatePANRequest) {
        viewModelScope.launch {
            _updatePANResponse.value = SharedContinuation
            _updatePANResponse.value = repository.fetchPan(token, request)
        }
    }

    /**
     * This stream is kept apart from updatePANResponse, so a state fetch started while the PAN
     * call runs does not overwrite that call's answer.
     */
    private val _getStateResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val getStateResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _getStateResponse

    fun getState(token: String?) {
        viewModelScope.launch {
            _getStateResponse.value = SharedContinuation
            _getStateResponse.value = repository.getCustomerState(token)
        }
    }
}
