/*
 * Holds the latest loan history result for observers. Each getLoanHistory call first sets
 * SharedContinuation, then replaces it with whatever the repository returns, on the main-thread
 * viewModelScope.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.ApiResponse
import app.network.SharedContinuation
import com.torbevex.models.LoanHistoryResponse
import com.torbevex.models.LoanHistoryRequest
import kotlinx.coroutines.launch

/**
 * Exposes one loan history request as a LiveData stream of ApiResponse states; the repository does
 * the network work.
 */
class LoanHistoryViewModel(
        private val repository: LoanRepository
) : ViewModel() {
    private val _loanHistoryResponse = MutableLiveData<ApiResponse<LoanHistoryResponse>>()
    val loanHistoryResponse: LiveData<ApiResponse<LoanHistoryResponse>>
        get()=_loanHistoryResponse

    /**
     * Calls may overlap because each one launches its own coroutine, so whichever result is
     * assigned last wins. Clearing the ViewModel cancels any pending call.
     */
    fun getLoanHistory(requestId:String?, request: LoanHistoryRequest) {
        viewModelScope.launch {
            _loanHistoryResponse.value = SharedContinuation
            _loanHistoryResponse.value = repository.getLoanHistory(requestId,request)
        }
    }
}
