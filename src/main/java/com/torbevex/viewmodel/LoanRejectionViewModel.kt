package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import network.Resource
import kotlinx.coroutines.launch

/**
 * Loads alternate apps for the rejection screen, publishing Loading and then the repository
 * result.
 */
class LoanRejectionViewModel(
    private val repository: LoanRepository
) : ViewModel() {

    private val _alternateAppsResponse = MutableLiveData<Resource<AlternateAppsResponse>>()
    val alternateAppsResponse: LiveData<Resource<AlternateAppsResponse>>
        get() = _alternateAppsResponse

    fun loadApps(token: String?) {
        viewModelScope.launch {
            _alternateAppsResponse.value = Resource.Loading
            // The token is passed through as nullable, so any null handling happens in the
            // repository.
            _alternateAppsResponse.value = repository.getAlternateApps(token)
        }
    }
}
