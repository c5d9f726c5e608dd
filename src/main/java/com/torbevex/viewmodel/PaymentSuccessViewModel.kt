/*
 * Runs three independent repository requests from viewModelScope, each writing only to its own
 * private MutableLiveData that a read-only LiveData<Any> getter exposes; no call order is needed
 * between them, and pending work is cancelled when the ViewModel is cleared.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation
import kotlinx.coroutines.launch

/**
 * Every call follows the same two-step pattern: SharedContinuation first, then whatever
 * the repository returns, both on the same LiveData<Any>.
 */
class PaymentSuccessViewModel(
    private val repository: LoanRepository
) : ViewModel() {
    private val _getStateResponse = MutableLiveData<Any>()
    private val _updateCustomerWorkFlowResponse: MutableLiveData<Any> = MutableLiveData<Any>()
    private val _updateErrorMessageResponse: MutableLiveData<Any> = MutableLiveData<Any>()
    val getStateResponse: LiveData<Any>
        get() = _getStateResponse

    fun getState(requestId: String?) {
        viewModelScope.launch {
            // Assigning value directly works because viewModelScope runs on the main dispatcher,
            // so observers get the marker before the repository call suspends.
            _getStateResponse.value = SharedContinuation
            // Two quick getState calls launch separate coroutines, so their results land in
            // completion order, not call order.
            _getStateResponse.value = repository.getCustomerState(requestId)

        }
    }

    val updateCustomerWorkFlowResponse: LiveData<Any>
        get() = _updateCustomerWorkFlowResponse
    val updateErrorMessageResponse: LiveData<Any>
        get() = _updateErrorMessageResponse

    fun updateCustomerWorkFlow(requestId: String?) {
        viewModelScope.launch {
            _updateCustomerWorkFlowResponse.value = SharedContinuation
            _updateCustomerWorkFlowResponse.value =
                repository.createCustomerWorkflow(requestId)

        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            // A null requestId is passed unchanged to reportWorkflowError, together with the
            // message.
            _updateErrorMessageResponse.value=SharedContinuation
            _updateErrorMessageResponse.value = repository.reportWorkflowError(requestId, message)

        }
    }


}
