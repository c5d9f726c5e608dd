package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.ApiResponse as Resource
import app.network.SharedContinuation
import com.torbevex.models.CustomerStateResponse
import kotlinx.coroutines.launch

/**
 * Each step action has its own LiveData, so a result from one call never overwrites another call's
 * state.
 */
class LoanStepViewModel(
    private val repository: LoanRepository
) : ViewModel() {

    private val _getStateResponse = MutableLiveData<Resource<CustomerStateResponse>>()
    val getStateResponse: LiveData<Resource<CustomerStateResponse>>
        get() = _getStateResponse

    /**
     * Assigning value requires the main thread, which viewModelScope uses by default.
     */
    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = SharedContinuation
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    private val _updateBackFromPanResponse = MutableLiveData<Resource<CustomerStateResponse>>()
    val updateBackFromPanResponse: LiveData<Resource<CustomerStateResponse>>
        get() = _updateBackFromPanResponse

    /**
     * Separate from getState so observers can tell a back navigation result from a plain state
     * fetch.
     */
    fun updateBackFromPan(requestId: String?) {
        viewModelScope.launch {
            _updateBackFromPanResponse.value = SharedContinuation
            _updateBackFromPanResponse.value = repository.moveBackConfirmPan(requestId)
        }
    }

    private val _updateBackFromAadhaarResponse = MutableLiveData<Resource<CustomerStateResponse>>()
    val updateBackFromAadhaarResponse: LiveData<Resource<CustomerStateResponse>>
        get() = _updateBackFromAadhaarResponse

    fun updateBackFromAadhaar(requestId: String?) {
        viewModelScope.launch {
            _updateBackFromAadhaarResponse.value = SharedContinuation
            _updateBackFromAadhaarResponse.value = repository.moveBackAuthenticateOkyc(requestId)
        }
    }

    private val _updateErrorMessageResponse = MutableLiveData<Resource<CustomerStateResponse>>()
    val updateErrorMessageResponse: LiveData<Resource<CustomerStateResponse>>
        get() = _updateErrorMessageResponse

    /**
     * Passes the message on unchanged; a null requestId is left to the repository.
     */
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = SharedContinuation
            _updateErrorMessageResponse.value = repository.reportWorkflowError(requestId,message)
        }
    }
}
