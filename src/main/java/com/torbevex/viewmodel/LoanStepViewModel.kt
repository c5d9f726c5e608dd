package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import network.Resource
import kotlinx.coroutines.launch

/**
 * Each step action has its own LiveData, so a result from one call never overwrites another call's
 * state.
 */
class LoanStepViewModel(
    private val repository: LoanRepository
) : ViewModel() {

    private val _getStateResponse = MutableLiveData<Resource<StateResponse>>()
    val getStateResponse: LiveData<Resource<StateResponse>>
        get() = _getStateResponse

    /**
     * Assigning value requires the main thread, which viewModelScope uses by default.
     */
    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = Resource.Loading
            _getStateResponse.value = repository.getState(requestId)
        }
    }

    private val _updateBackFromPanResponse = MutableLiveData<Resource<StateResponse>>()
    val updateBackFromPanResponse: LiveData<Resource<StateResponse>>
        get() = _updateBackFromPanResponse

    /**
     * Separate from getState so observers can tell a back navigation result from a plain state
     * fetch.
     */
    fun updateBackFromPan(requestId: String?) {
        viewModelScope.launch {
            _updateBackFromPanResponse.value = Resource.Loading
            _updateBackFromPanResponse.value = repository.updateBackFromPan(requestId)
        }
    }

    private val _updateBackFromAadhaarResponse = MutableLiveData<Resource<StateResponse>>()
    val updateBackFromAadhaarResponse: LiveData<Resource<StateResponse>>
        get() = _updateBackFromAadhaarResponse

    fun updateBackFromAadhaar(requestId: String?) {
        viewModelScope.launch {
            _updateBackFromAadhaarResponse.value = Resource.Loading
            _updateBackFromAadhaarResponse.value = repository.updateBackFromAadhaar(requestId)
        }
    }

    private val _updateErrorMessageResponse = MutableLiveData<Resource<StateResponse>>()
    val updateErrorMessageResponse: LiveData<Resource<StateResponse>>
        get() = _updateErrorMessageResponse

    /**
     * Passes the message on unchanged; a null requestId is left to the repository.
     */
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = Resource.Loading
            _updateErrorMessageResponse.value = repository.updateErrorMessage(requestId,message)
        }
    }
}
