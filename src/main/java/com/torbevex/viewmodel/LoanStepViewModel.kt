/*
 * Runs four independent repository calls for a requestId, each yielding an ApiResponse of
 * CustomerStateResponse. Each call pairs its own private MutableLiveData with a read-only LiveData
 * view. Every call sets SharedContinuation first and then the repository's outcome, on the
 * main-thread viewModelScope.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.ApiResponse
import app.network.SharedContinuation
import com.torbevex.models.CustomerStateResponse
import kotlinx.coroutines.launch

class LoanStepViewModel(
    private val repository: LoanRepository
) : ViewModel() {

    /**
     * All four streams share one type but stay separate, so a result from one call never appears
     * on another call's stream.
     */
    private val _getStateResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val getStateResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _getStateResponse

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = SharedContinuation
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    private val _updateBackFromPanResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val updateBackFromPanResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _updateBackFromPanResponse

    /**
     * Writes only to updateBackFromPanResponse, never to getStateResponse, even though both carry
     * CustomerStateResponse.
     */
    fun updateBackFromPan(requestId: String?) {
        viewModelScope.launch {
            _updateBackFromPanResponse.value = SharedContinuation
            _updateBackFromPanResponse.value = repository.moveBackConfirmPan(requestId)
        }
    }

    private val _updateBackFromAadhaarResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val updateBackFromAadhaarResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _updateBackFromAadhaarResponse

    fun updateBackFromAadhaar(requestId: String?) {
        viewModelScope.launch {
            _updateBackFromAadhaarResponse.value = SharedContinuation
            _updateBackFromAadhaarResponse.value = repository.moveBackAuthenticateOkyc(requestId)
        }
    }

    private val _updateErrorMessageResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val updateErrorMessageResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _updateErrorMessageResponse

    /**
     * The message is forwarded unchanged with requestId and is not validated here. Overlapping
     * calls race, and the result that finishes later is the one kept.
     */
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = SharedContinuation
            _updateErrorMessageResponse.value = repository.reportWorkflowError(requestId,message)
        }
    }
}
