/*
 * Runs a customer-state lookup and a workflow error report. Each publishes the Loading marker and
 * then the repository result on its own LiveData. The launches are cancelled with viewModelScope
 * when the ViewModel is cleared.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.SharedContinuation as Loading
import app.network.LoanRepository
import kotlinx.coroutines.launch

class VkycStatusViewModel(private val repository: LoanRepository) : ViewModel() {
    /**
     * Observers get values of type Any, so they must tell the Loading marker apart from a result.
     */
    private val _getStateResponse = MutableLiveData<Any>()
    val getStateResponse: LiveData<Any> get() = _getStateResponse

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = Loading
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    val updateErrorMessageResponse: LiveData<Any> get() = _updateErrorMessageResponse

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            // The message is passed through unchanged along with the request id, which may be
            // null.
            _updateErrorMessageResponse.value = Loading
            _updateErrorMessageResponse.value = repository.reportWorkflowError(requestId, message)
        }
    }
}
