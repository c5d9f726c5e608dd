/*
 * Runs three repository calls for a status screen: a customer-state lookup, a workflow error
 * report and a confirmation of the video KYC redirect. Each public method launches a coroutine in
 * viewModelScope that sets its own private MutableLiveData twice, first to the Loading marker and
 * then to the repository's result. Screens watch the matching read-only LiveData. The three
 * channels share no state, so the calls can run in any order.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.SharedContinuation as Loading
import app.network.LoanRepository
import kotlinx.coroutines.launch

class VideoKYCStatusViewmodel(private val repository: LoanRepository) : ViewModel() {

    /**
     * Typed as Any so one channel can carry both the Loading marker and the result. Observers must
     * check the type of each value.
     */
    private val _getStateResponse = MutableLiveData<Any>()
    val getStateResponse: LiveData<Any> get() = _getStateResponse

    fun getState(requestId: String?) {
        viewModelScope.launch {
            // Setting value directly works because viewModelScope runs on the main thread. If
            // getState is called twice, each call emits Loading and then its own result.
            _getStateResponse.value = Loading
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    val updateErrorMessageResponse: LiveData<Any> get() = _updateErrorMessageResponse

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = Loading
            _updateErrorMessageResponse.value = repository.reportWorkflowError(requestId, message)
        }
    }

    private val _updateVkycStatusResponse = MutableLiveData<Any>()
    val updateVkycStatusResponse: LiveData<Any> get() = _updateVkycStatusResponse

    fun updateVideoKYCStatus(requestId: String?) {
        viewModelScope.launch {
            _updateVkycStatusResponse.value = Loading
            // The second argument is always true, so this call can only confirm the redirect.
            _updateVkycStatusResponse.value = repository.confirmVkycRedirect(requestId, true)
        }
    }
}
