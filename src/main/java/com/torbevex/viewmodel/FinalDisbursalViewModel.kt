/*
 * Runs the final-disbursal steps (repayment details, customer state, workflow creation and error
 * reporting) through LoanRepository and publishes each result as LiveData. Every method starts a
 * coroutine on viewModelScope, writes the SharedContinuation marker to its own private
 * MutableLiveData, then writes the repository result there. Each is exposed read-only through a
 * matching getter. The methods share no state and need no call order. Each call starts a new
 * coroutine, so repeated calls to one method can overlap and finish in either order.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation
import kotlinx.coroutines.launch

class FinalDisbursalViewModel(private val repository: LoanRepository) : ViewModel() {

    /**
     * Each backing field keeps only the latest value; the type Any? lets one field hold both the
     * marker and whatever the repository returns, so observers must test the type.
     */
    private val _getCustomerRepaymentResponse = MutableLiveData<Any?>()
    private val _getStateResponse = MutableLiveData<Any?>()
    private val _updateErrorMessageResponse = MutableLiveData<Any?>()
    private val _updateCustomerWorkFlowResponse = MutableLiveData<Any?>()

    val getCustomerRepaymentResponse: LiveData<Any?>
        get() = _getCustomerRepaymentResponse
    val getStateResponse: LiveData<Any?>
        get() = _getStateResponse
    val updateErrorMessageResponse: LiveData<Any?>
        get() = _updateErrorMessageResponse
    val updateCustomerWorkFlowResponse: LiveData<Any?>
        get() = _updateCustomerWorkFlowResponse

    fun getLoanRepaymentDetails(requestId: String?) {
        // viewModelScope is cancelled when the ViewModel is cleared, so a pending repository call
        // can end without the second write ever happening.
        viewModelScope.launch {
            // SharedContinuation is set first so observers see a placeholder until the
            // repository call returns, then a second value with the result; observers must treat
            // the first emission as in-progress, not as data.
            _getCustomerRepaymentResponse.value = SharedContinuation
            _getCustomerRepaymentResponse.value = repository.getLoanRepaymentDetails(requestId)
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = SharedContinuation
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    fun updateCustomerWorkFlow(requestId: String?) {
        viewModelScope.launch {
            _updateCustomerWorkFlowResponse.value = SharedContinuation
            _updateCustomerWorkFlowResponse.value = repository.createCustomerWorkflow(requestId)
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = SharedContinuation
            _updateErrorMessageResponse.value =
                repository.reportWorkflowError(requestId, message)
        }
    }
}
