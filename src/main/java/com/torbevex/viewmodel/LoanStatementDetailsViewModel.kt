package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import network.Resource
import kotlinx.coroutines.launch

/**
 * Fetches details for one loan; observers first see Loading, then the repository result.
 */
class LoanStatementDetailsViewModel(
        private val repository: LoanRepository
) : ViewModel() {

    private val _loanDetailsResponse = MutableLiveData<Resource<LoanDetailsResponse>>()
    val loanDetailsResponse: LiveData<Resource<LoanDetailsResponse>>
        get()=_loanDetailsResponse

    fun getLoanDetails(requestId:String?, loanId: String?) {
        viewModelScope.launch {
            _loanDetailsResponse.value = Resource.Loading
            // A null requestId throws here after Loading was set, so observers can be left on
            // Loading; loanId may stay null.
            _loanDetailsResponse.value = repository.getLoanDetails(requestId!!,loanId)
        }
    }
}
