/*
 * Loads bank accounts for a request id into one LiveData, posting SharedContinuation ahead of each
 * repository result.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation
import kotlinx.coroutines.launch

class BankAccountsViewModel(private val repository: LoanRepository) : ViewModel() {

    private val _getBankAccountsResponse = MutableLiveData<Any>()

    fun getBankDetails(requestId: String?) {
        viewModelScope.launch {
            // Set before the suspend call so observers see loading until the result replaces it; a
            // null requestId passes through unchanged.
            _getBankAccountsResponse.value = SharedContinuation
            val result = repository.getBankAccounts(requestId)
            _getBankAccountsResponse.value = result
        }
    }

    val getBankAccountsResponse: LiveData<Any>
        get() = _getBankAccountsResponse
}
