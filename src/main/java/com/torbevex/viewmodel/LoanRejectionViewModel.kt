/*
 * Fetches alternate loan apps for a token and publishes the outcome as LiveData.
 * SharedContinuation is set first, so observers see it before the repository result arrives.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.ApiResponse
import app.network.SharedContinuation
import com.torbevex.models.AlternateLoanAppResponse
import kotlinx.coroutines.launch

class LoanRejectionViewModel(
    private val repository: LoanRepository
) : ViewModel() {

    private val _alternateAppsResponse = MutableLiveData<ApiResponse<AlternateLoanAppResponse>>()
    val alternateAppsResponse: LiveData<ApiResponse<AlternateLoanAppResponse>>
        get() = _alternateAppsResponse

    /**
     * A null token goes straight to the repository without being checked here.
     */
    fun loadApps(token: String?) {
        viewModelScope.launch {
            _alternateAppsResponse.value = SharedContinuation
            _alternateAppsResponse.value = repository.getAffiliateLoanApps(token)
        }
    }
}
