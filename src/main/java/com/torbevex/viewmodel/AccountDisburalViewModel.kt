package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation
import kotlinx.coroutines.launch

/**
 * Each call posts SharedContinuation (loading) first and then the repository result into its own
 * LiveData. Work runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
class AccountDisburalViewModel(private val repository: LoanRepository) : ViewModel() {

    /**
     * Typed as Any because these streams hold both SharedContinuation and whatever the
     * repository returns, so observers must check the type.
     */
    private val _loanDisbursalResponse = MutableLiveData<Any>()
    private val _getStateResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()


    fun getAccountDetails(token: String) {
        viewModelScope.launch {
            // Set before the suspending call so observers show loading while the request is in
            // flight.
            _loanDisbursalResponse.value = SharedContinuation
            val result = repository.getLoanDisbursal(token)
            _loanDisbursalResponse.value = result
        }
    }

    // get request state
    fun getState(requestId: String?) {
        // A repeated call starts a second request. Both results land in the same LiveData, in
        // whatever order they complete.
        viewModelScope.launch {
            _getStateResponse.value = SharedContinuation
            val result = repository.getCustomerState(requestId)
            _getStateResponse.value = result
        }
    }

    // update error message
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = SharedContinuation
            val result = repository.reportWorkflowError(requestId, message)
            _updateErrorMessageResponse.value = result
        }
    }


    val loanDisbursalResponse: LiveData<Any>
        get() = _loanDisbursalResponse

    val getStateResponse: LiveData<Any>
        get() = _getStateResponse

    val updateErrorMessageResponse: LiveData<Any>
        get() = _updateErrorMessageResponse
}
