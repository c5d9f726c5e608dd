/*
 * Loads one loan's details through the repository and exposes the outcome via loanDetailsResponse,
 * posting SharedContinuation before the result.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.ApiResponse
import app.network.SharedContinuation
import com.torbevex.models.LoanDetailsResposne
import kotlinx.coroutines.launch

class LoanStatementDetailsViewModel(
        private val repository: LoanRepository
) : ViewModel() {

    private val _loanDetailsResponse = MutableLiveData<ApiResponse<LoanDetailsResposne>>()
    val loanDetailsResponse: LiveData<ApiResponse<LoanDetailsResposne>>
        get()=_loanDetailsResponse

    fun getLoanDetails(requestId:String?, loanId: String?) {
        viewModelScope.launch {
            _loanDetailsResponse.value = SharedContinuation
            // requestId must be non-null. The !! throws a NullPointerException inside the
            // coroutine after SharedContinuation has already been published.
            _loanDetailsResponse.value = repository.getLoanDetails(requestId!!,loanId)
        }
    }
}
