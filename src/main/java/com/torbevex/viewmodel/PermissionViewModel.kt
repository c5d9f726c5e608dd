package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation as Loading
import com.torbevex.models.UpdateLocationUpdateRequest
import kotlinx.coroutines.launch

/**
 * The permissions screen's calls. As in WelcomeViewModel, each call publishes Loading first and
 * then the repository result on its LiveData. [openUrl] holds a page to open until [resetUrl].
 */
class PermissionViewModel(private val repository: LoanRepository) : ViewModel() {
    /**
     * Only reset here. After [resetUrl] observers get null and must skip it, so a page already
     * opened is not opened again.
     */
    private val _openUrl = MutableLiveData<String?>()
    val openUrl: LiveData<String?>
        get() = _openUrl
    private val _getStateResponse = MutableLiveData<Any>()
    val getStateResponse: LiveData<Any>
        get() = _getStateResponse
    private val _updateCustomerLocationResponse = MutableLiveData<Any>()
    val updateCustomerLocationResponse: LiveData<Any>
        get() = _updateCustomerLocationResponse
    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    val updateErrorMessageResponse: LiveData<Any>
        get() = _updateErrorMessageResponse

    /**
     * [requestId] is passed on as the token of the state call.
     */
    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = Loading
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    /** Sends the initial app permission with the customer's location. */
    fun updateCustomerLocation(requestId: String?, request: UpdateLocationUpdateRequest) {
        viewModelScope.launch {
            _updateCustomerLocationResponse.value = Loading
            // The location goes with the initial app permission in one call. Its answer replaces
            // Loading on its own LiveData.
            _updateCustomerLocationResponse.value = repository.initialAppPermission(requestId, request)
        }
    }

    fun resetUrl() {
        _openUrl.value = null
    }
}
