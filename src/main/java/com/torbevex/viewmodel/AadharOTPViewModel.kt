/*
 * Drives Aadhaar OTP confirmation by passing customer state lookup, OTP authentication and error
 * reporting to LoanRepository. Each method launches a coroutine in viewModelScope, marks its own
 * LiveData as loading, then stores the repository result for the UI to observe through a read-only
 * getter.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbevex.models.ConfirmAadharOTPRequest
import com.torbevex.utils.ResultWrapper
import helpers.postResponse
import kotlinx.coroutines.launch
import app.network.SharedContinuation as Loading
import app.network.LoanRepository

class AadharOTPViewModel(private val otpRepository: LoanRepository) : ViewModel() {

    /**
     * Values are typed Any. The OTP stream carries ResultWrapper(Loading) while the other two
     * carry bare Loading, so observers must tell the shapes apart.
     */
    private val _initiateAadhaarOTPResponse: MutableLiveData<Any> = MutableLiveData()
    private val _getStateResponse: MutableLiveData<Any> = MutableLiveData()
    private val _updateErrorMessageResponse: MutableLiveData<Any> = MutableLiveData()

    val getStateResponse: LiveData<Any>
        get() = this._getStateResponse

    val initiateAadhaarOTPResponse: LiveData<Any>
        get() = this._initiateAadhaarOTPResponse


    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = Loading
            val response = otpRepository.getCustomerState(requestId)
            _getStateResponse.value = response
        }
    }

    val updateErrorMessageResponse: LiveData<Any>
        get() = this._updateErrorMessageResponse


    fun initiateAadhar(token: String, confirmAadharOTPRequest:
    ConfirmAadharOTPRequest) {
        viewModelScope.launch {
            // Loading is wrapped here and the result is delivered through postResponse, matching
            // the KYC stream in AadharInitiateViewModel.
            _initiateAadhaarOTPResponse.value = ResultWrapper(Loading)
            val response = otpRepository.authenticateOkyc(token, confirmAadharOTPRequest)
            postResponse(response, _initiateAadhaarOTPResponse)
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            // If the ViewModel is cleared while the repository call is suspended, this coroutine
            // is cancelled and the LiveData stays at Loading.
            _updateErrorMessageResponse.value = Loading
            val response = otpRepository.reportWorkflowError(requestId, message)
            _updateErrorMessageResponse.value = response
        }
    }


}
