/*
 * Runs three of the same repository requests as SplashViewModel, each feeding its own LiveData.
 * Every method launches a coroutine in viewModelScope, posts the LoadingState marker, then posts
 * the LoanRepository result. The three streams are independent and may run in any order.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.SharedContinuation as LoadingState
import app.network.LoanRepository
import kotlinx.coroutines.launch

class TechnicalIssueViewModel(private val repository: LoanRepository) : ViewModel() {

    /**
     * Values are Any: either the LoadingState marker or the repository result, so observers tell
     * them apart by type.
     */
    private val _getStateResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    private val _updateCustomerWorkFlowResponse = MutableLiveData<Any>()

    val getStateResponse: LiveData<Any> get() = _getStateResponse
    val updateCustomerWorkFlowResponse: LiveData<Any> get() = _updateCustomerWorkFlowResponse

    val updateErrorMessageResponse: LiveData<Any> get() = _updateErrorMessageResponse

    fun getState(requestId: String?) {
        viewModelScope.launch{
            // Marker first, then result; a second call before the first finishes starts another
            // coroutine, and the one finishing last leaves its value.
            _getStateResponse.value = LoadingState
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    fun updateCustomerWorkFlow(requestId: String?) {
        viewModelScope.launch{
            _updateCustomerWorkFlowResponse.value = LoadingState
            _updateCustomerWorkFlowResponse.value = repository.createCustomerWorkflow(requestId)
        }
    }

    /**
     * requestId may be null and is forwarded unchanged together with message.
     */
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch{
            _updateErrorMessageResponse.value = LoadingState
            _updateErrorMessageResponse.value = repository.reportWorkflowError(requestId, message)
        }
    }

}
