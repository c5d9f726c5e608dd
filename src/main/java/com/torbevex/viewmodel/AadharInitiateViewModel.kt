/*
 * Drives Aadhaar initiation by passing captcha refresh, customer state lookup, KYC initiation and
 * error reporting to LoanRepository. Each method launches a coroutine in viewModelScope, marks its
 * own LiveData as loading, then stores the repository result there. The UI observes that result
 * through a read-only getter, and the four streams share no state.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbevex.models.FetchAadharRequest
import com.torbevex.utils.ResultWrapper
import helpers.postResponse
import kotlinx.coroutines.launch
import app.network.SharedContinuation as Loading
import app.network.LoanRepository

class AadharInitiateViewModel(private val otpRepository: LoanRepository) : ViewModel() {

    /**
     * Typed Any, so observers must check whether a value is the Loading marker, a ResultWrapper or
     * a repository response before using it.
     */
    private val _initiateAadhaarResponse: MutableLiveData<Any> = MutableLiveData()
    private val _getStateResponse: MutableLiveData<Any> = MutableLiveData()
    private val _updateErrorMessageResponse: MutableLiveData<Any> = MutableLiveData()
    private val _updateRefreshCaptchaResponse: MutableLiveData<Any> = MutableLiveData()

    val getStateResponse: LiveData<Any>
        get() = this._getStateResponse

    val initiateAadhaarResponse: LiveData<Any>
        get() = this._initiateAadhaarResponse


    fun getRefereshcaptcha(requestId: String?) {
        // Each call starts an independent coroutine, so overlapping calls may finish out of order,
        // and the last one to complete sets the final value.
        viewModelScope.launch {
            _updateRefreshCaptchaResponse.value = Loading
            val response = otpRepository.refreshCaptcha(requestId)
            _updateRefreshCaptchaResponse.value = response
        }
    }

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = Loading
            val response = otpRepository.getCustomerState(requestId)
            _getStateResponse.value = response
        }
    }

    val updateErrorMessageResponse: LiveData<Any>
        get() = this._updateErrorMessageResponse

    val updateRefreshCaptchaResponse: LiveData<Any>
        get() = this._updateRefreshCaptchaResponse


    fun initiateAadhar(token: String, fetchAadharRequest:
    FetchAadharRequest) {
        viewModelScope.launch {
            // Only this stream wraps Loading in ResultWrapper, and its result goes through
            // postResponse instead of direct assignment.
            _initiateAadhaarResponse.value = ResultWrapper(Loading)
            val response = otpRepository.initKyc(token, fetchAadharRequest)
            postResponse(response, _initiateAadhaarResponse)
        }
    }
    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = Loading
            val response = otpRepository.reportWorkflowError(requestId, message)
            _updateErrorMessageResponse.value = response
        }
    }
}
