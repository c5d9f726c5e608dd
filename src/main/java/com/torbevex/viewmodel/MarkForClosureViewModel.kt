/*
 * Fetches the customer's workflow state, creates or continues the customer workflow, and reports a
 * step's error, each through the repository. SharedContinuation is imported under the alias
 * LoadingState. Each call writes it, then the repository's answer, to a LiveData of its own, typed
 * Any so it can hold the placeholder and the answer alike.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.SharedContinuation as LoadingState
import app.network.LoanRepository
import kotlinx.coroutines.launch

/**
 * The mark-for-closure screen's calls: the customer state, continuing the workflow and reporting
 * a step's error; each answer follows the loading state.
 */
class MarkForClosureViewModel(private val repository: LoanRepository) : ViewModel() {

    private val _getStateResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    private val _updateCustomerWorkFlowResponse = MutableLiveData<Any>()

    val getStateResponse: LiveData<Any> get() = _getStateResponse
    val updateErrorMessageResponse: LiveData<Any> get() = _updateErrorMessageResponse
    val updateCustomerWorkFlowResponse: LiveData<Any> get() = _updateCustomerWorkFlowResponse

    /**
     * requestId fills the slot that other view models fill with the token. It is not checked here,
     * so null goes through as is.
     */
    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = LoadingState
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    fun updateCustomerWorkFlow(requestId: String?) {
        viewModelScope.launch {
            _updateCustomerWorkFlowResponse.value = LoadingState
            _updateCustomerWorkFlowResponse.value = repository.createCustomerWorkflow(requestId)
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = LoadingState
            _updateErrorMessageResponse.value = repository.reportWorkflowError(requestId, message)
        }
    }
}
