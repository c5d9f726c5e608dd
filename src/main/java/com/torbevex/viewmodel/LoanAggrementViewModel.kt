/*
 * Backs the loan-agreement screen: it fetches the agreement letter, requests and submits a
 * document-signing OTP, reads customer state and reports workflow errors through LoanRepository.
 * Each method launches a coroutine on viewModelScope and writes to its own private
 * MutableLiveData, exposed read-only as LiveData<Any?>. generateOTP and initiateAggrementLetter
 * set a ResultWrapper around SharedContinuation and pass the response to postResponse. getState,
 * submitOTP and updateErrorMessage instead write the bare SharedContinuation and then the raw
 * result. Observers therefore meet two different in-progress shapes, depending on which LiveData
 * they watch.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation
import com.torbevex.models.SubmitDocumentOTP
import helpers.postResponse
import com.torbevex.utils.ResultWrapper
import kotlinx.coroutines.launch

class LoanAggrementViewModel(private val otpRepository: LoanRepository) : ViewModel() {

    private val _initiateOTPResponse = MutableLiveData<Any?>()
    private val _submitOTPResponse = MutableLiveData<Any?>()
    private val _getStateResponse = MutableLiveData<Any?>()
    private val _updateErrorMessageResponse = MutableLiveData<Any?>()
    private val _initiateAggrementLetterResponse = MutableLiveData<Any?>()

    fun generateOTP(token: String) {
        viewModelScope.launch {
            // The repository call is awaited before the wrapped marker is set. Observers see
            // nothing until the response is back, then the marker and whatever postResponse
            // writes, one right after the other.
            val data = otpRepository.generateDocSigningOtp(token)
            _initiateOTPResponse.value = ResultWrapper(SharedContinuation)
            // hands the repository response over to the LiveData
            postResponse(data, _initiateOTPResponse)
        }
    }

    fun initiateAggrementLetter(token: String) {
        viewModelScope.launch {
            val data = otpRepository.getLoanAgreement(token)
            _initiateAggrementLetterResponse.value = ResultWrapper(SharedContinuation)
            postResponse(data, _initiateAggrementLetterResponse)
        }
    }

    val getStateResponse: LiveData<Any?>
        get() = _getStateResponse
    val initiateAggrementLetterResponse: LiveData<Any?>
        get() = _initiateAggrementLetterResponse
    val initiateOTPResponse: LiveData<Any?>
        get() = _initiateOTPResponse

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = SharedContinuation
            _getStateResponse.value = otpRepository.getCustomerState(requestId)
        }
    }

    /**
     * token and submitOTPRequest go to the repository unchanged; nothing here checks them.
     */
    fun submitOTP(token: String, submitOTPRequest: SubmitDocumentOTP) {
        viewModelScope.launch {
            _submitOTPResponse.value = SharedContinuation
            _submitOTPResponse.value = otpRepository.submitDocumentOtp(token, submitOTPRequest)
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = SharedContinuation
            _updateErrorMessageResponse.value =
                otpRepository.reportWorkflowError(requestId, message)
        }
    }

    val submitOTPResponse: LiveData<Any?>
        get() = _submitOTPResponse

    val updateErrorMessageResponse: LiveData<Any?>
        get() = _updateErrorMessageResponse
}
