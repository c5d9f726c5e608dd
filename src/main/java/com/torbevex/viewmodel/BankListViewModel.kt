/*
 * Starts the bank-detail capture for an existing account and reads or reports the workflow state
 * of a request, each action writing to its own LiveData. Work runs in viewModelScope, so a pending
 * call is dropped when the ViewModel is cleared.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import com.torbevex.utils.ResultWrapper
import com.torbevex.models.ExistingAccount
import app.network.SharedContinuation
import helpers.postResponse
import kotlinx.coroutines.launch

class BankListViewModel(private val otpRepository: LoanRepository) : ViewModel() {

    /**
     * Typed as Any, so each observer checks whether a value is the loading marker or a result.
     */
    private val _initiatePannydropResponse = MutableLiveData<Any>()
    private val _getStateResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()

    fun initiatePanny(token: String, pannyRequest: ExistingAccount) {
        viewModelScope.launch {
            // The token and account go to the repository, and the returned value is handed with
            // this stream to postResponse.
            val postCall = otpRepository.captureExistingBankDetails(token, pannyRequest)
            // Loading is wrapped in ResultWrapper on this stream only. Observers of
            // initiatePannydropResponse must unwrap ResultWrapper, while the other two streams hold plain
            // values.
            _initiatePannydropResponse.value = ResultWrapper(SharedContinuation)
            postResponse(postCall, _initiatePannydropResponse)
        }
    }

    // get request state
    fun getState(requestId: String?) {
        viewModelScope.launch {
            // Assigning value needs the main thread, and launch in viewModelScope runs there, so
            // no post is needed.
            _getStateResponse.value = SharedContinuation
            val result = otpRepository.getCustomerState(requestId)
            _getStateResponse.value = result
        }
    }

    // update error message
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = SharedContinuation
            val result = otpRepository.reportWorkflowError(requestId, message)
            _updateErrorMessageResponse.value = result
        }
    }

    /**
     * Read-only views stop callers from writing into the streams.
     */
    val initiatePannydropResponse: LiveData<Any>
        get() = _initiatePannydropResponse

    val getStateResponse: LiveData<Any>
        get() = _getStateResponse

    val updateErrorMessageResponse: LiveData<Any>
        get() = _updateErrorMessageResponse
}
