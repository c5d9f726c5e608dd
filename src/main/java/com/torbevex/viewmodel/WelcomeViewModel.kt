/*
 * Runs five repository requests for the UI, each with its own LiveData stream. Each public method
 * launches a coroutine that first posts the Loading marker to its stream and then replaces it with
 * whatever the matching LoanRepository call returns. The streams share no state, so different
 * requests can run at the same time.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbevex.models.UpdateLocationUpdateRequest
import kotlinx.coroutines.launch
import app.network.SharedContinuation as Loading
import app.network.LoanRepository

class WelcomeViewModel(private val otpRepository: LoanRepository) : ViewModel() {
    /**
     * Typed Any because the stream holds either the Loading object or a repository result, so
     * observers must tell them apart by type.
     */
    private val _createCustomerStateResponse = MutableLiveData<Any>()
    val createCustomerStateResponse: LiveData<Any>
        get() = _createCustomerStateResponse
    private val _getStateResponse = MutableLiveData<Any>()
    val getStateResponse: LiveData<Any>
        get() = _getStateResponse
    private val _updateCustomerLocationResponse = MutableLiveData<Any>()
    val updateCustomerLocationResponse: LiveData<Any>
        get() = _updateCustomerLocationResponse
    private val _updateCustomerWorkFlowResponse = MutableLiveData<Any>()
    val updateCustomerWorkFlowResponse: LiveData<Any>
        get() = _updateCustomerWorkFlowResponse
    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    val updateErrorMessageResponse: LiveData<Any>
        get() = _updateErrorMessageResponse

    fun createCustomerState(
            requestId: String?, request: UpdateLocationUpdateRequest
    ) {
        // viewModelScope dispatches on the main thread, which permits assigning value directly; if
        // the ViewModel is cleared mid-call, the job is cancelled and Loading stays as the last
        // value.
        viewModelScope.launch {
            _createCustomerStateResponse.value = Loading
            val response = otpRepository.createCustomerApplication(requestId, request)
            _createCustomerStateResponse.value = response
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = Loading
            val response = otpRepository.getCustomerState(requestId)
            _getStateResponse.value = response
        }
    }

    fun updateCustomerLocation(
            requestId: String?, request: UpdateLocationUpdateRequest
    ) {
        viewModelScope.launch {
            _updateCustomerLocationResponse.value = Loading
            // The location update is sent through initialAppPermission, with the same request type
            // that createCustomerState uses.
            val response = otpRepository.initialAppPermission(requestId, request)
            _updateCustomerLocationResponse.value = response
        }
    }

    fun updateCustomerWorkFlow(requestId: String?) {
        viewModelScope.launch {
            _updateCustomerWorkFlowResponse.value = Loading
            val response = otpRepository.createCustomerWorkflow(requestId)
            _updateCustomerWorkFlowResponse.value = response
        }
    }

    /**
     * The message is passed to reportWorkflowError unchanged; repeated calls overlap, and the last
     * to finish sets the final value.
     */
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = Loading
            val response = otpRepository.reportWorkflowError(requestId, message)
            _updateErrorMessageResponse.value = response
        }
    }
}
