/*
 * Tells the repository whether the customer came back from DigiLocker successfully, and separately
 * fetches the workflow state. confirmRedirect and getState each have their own LiveData, so their
 * answers never overwrite each other. Each stream holds SharedContinuation until its call returns.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.ApiResponse
import app.network.LoanRepository
import app.network.SharedContinuation
import com.torbevex.models.CustomerStateResponse
import kotlinx.coroutines.launch

/**
 * After the DigiLocker page: the customer's return told to the service, then its state.
 */
class DigilockerStatusViewmodel(private val repository: LoanRepository) : ViewModel() {

    private val _confirmResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val confirmResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _confirmResponse

    /**
     * isSuccessful goes to the repository as given. This method neither checks it nor branches on
     * it.
     */
    fun confirmRedirect(token: String?, isSuccessful: Boolean) {
        viewModelScope.launch {
            _confirmResponse.value = SharedContinuation
            _confirmResponse.value = repository.confirmDigilockerRedirect(token, isSuccessful)
        }
    }

    private val _getStateResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val getStateResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _getStateResponse

    fun getState(token: String?) {
        viewModelScope.launch {
            _getStateResponse.value = SharedContinuation
            _getStateResponse.value = repository.getCustomerState(token)
        }
    }
}
