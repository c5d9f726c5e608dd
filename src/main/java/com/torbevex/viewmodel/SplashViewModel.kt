/*
 * Runs five independent repository requests, each feeding its own LiveData. Every public method
 * launches a coroutine in viewModelScope, publishes the LoadingState marker, then publishes
 * whatever the matching LoanRepository call returns. The streams share no state, so the methods
 * can be called in any order and may overlap.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.SharedContinuation as LoadingState
import app.network.LoanRepository
import kotlinx.coroutines.launch

class SplashViewModel(private val repository: LoanRepository) : ViewModel() {

    /**
     * Typed Any because each stream carries either the LoadingState marker or the repository's
     * return value, so observers must check which one arrived.
     */
    private val _getStateResponse = MutableLiveData<Any>()
    private val _updateCustomerWorkFlowResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    private val _updateAppResponse = MutableLiveData<Any>()
    private val _dynamicContentResponse = MutableLiveData<Any>()


    val dynamicContentResponse: LiveData<Any> = _dynamicContentResponse
    val getStateResponse: LiveData<Any> get() = _getStateResponse
    val updateAppResponse: LiveData<Any> get() = _updateAppResponse
    val updateCustomerWorkFlowResponse: LiveData<Any> get() = _updateCustomerWorkFlowResponse
    val updateErrorMessageResponse: LiveData<Any> get() = _updateErrorMessageResponse



    fun getDynamicContent() {
        // viewModelScope runs on the main dispatcher, so setting value directly is allowed, and
        // the coroutine is cancelled when the ViewModel is cleared.
        viewModelScope.launch{
            // The marker goes out first so observers can show progress until the result replaces
            // it.
            _dynamicContentResponse.value = LoadingState
            _dynamicContentResponse.value = repository.getDynamicContent()
        }
    }
    /**
     * requestId is passed through unchanged, null included; calling twice starts two coroutines,
     * and whichever finishes last leaves the final value.
     */
    fun getState(requestId: String?) {
        viewModelScope.launch{
            _getStateResponse.value = LoadingState
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    fun updateAppMessage() {
        viewModelScope.launch{
            _updateAppResponse.value = LoadingState
            _updateAppResponse.value = repository.getAppVersion()
        }
    }

    fun updateCustomerWorkFlow(requestId: String?) {
        viewModelScope.launch{
            _updateCustomerWorkFlowResponse.value = LoadingState
            _updateCustomerWorkFlowResponse.value = repository.createCustomerWorkflow(requestId)
        }
    }

    /**
     * Both the id and the message are forwarded as given; this stream only carries the outcome of
     * that report.
     */
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch{
            _updateErrorMessageResponse.value = LoadingState
            _updateErrorMessageResponse.value = repository.reportWorkflowError(requestId, message)
        }
    }


}
