package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation as Loading
import kotlinx.coroutines.launch

/**
 * The profile screen's calls: the customer's profile, then the in-app web page URLs. Each
 * publishes Loading, then the repository's result, on its own LiveData.
 */
class ProfileViewModel(private val repository: LoanRepository) : ViewModel() {
    private val _getCustomerProfileResponse = MutableLiveData<Any>()
    val getCustomerProfileResponse: LiveData<Any> get() = _getCustomerProfileResponse
    private val _getInAppURLsResponse = MutableLiveData<Any>()
    val getInAppURLsResponse: LiveData<Any> get() = _getInAppURLsResponse

    /**
     * Cleared with the view model, so an answer coming after the screen is gone is never
     * published.
     */
    fun getCustomerProfile(token: String?) {
        viewModelScope.launch {
            _getCustomerProfileResponse.value = Loading
            _getCustomerProfileResponse.value = repository.getCustomerProfile(token)
        }
    }

    /**
     * On its own LiveData, so the profile's answer and the URLs never replace each other.
     */
    fun getInAppURLs(token: String?) {
        viewModelScope.launch {
            _getInAppURLsResponse.value = Loading
            _getInAppURLsResponse.value = repository.getInAppUrls(token)
        }
    }
}
