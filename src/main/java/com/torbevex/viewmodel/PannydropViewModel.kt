package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation
import com.torbevex.models.AccountRequest
import com.torbevex.utils.ResultWrapper
import helpers.postResponse
import kotlinx.coroutines.launch

/**
 * Each request publishes SharedContinuation first and then the repository result, so
 * observers of a LiveData<Any> see that marker before every outcome and must tell the two apart by
 * type.
 */
class PannydropViewModel(
    private val otpRepository: LoanRepository
) : ViewModel() {

    private val _initiatePannydropResponse = MutableLiveData<Any>()
 private val _getStateResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()
    private val _getBankResponse= MutableLiveData<Any>()

    fun getBankList(token:String){
        viewModelScope.launch {
            // Assigning value runs on the main thread inside viewModelScope, so observers get the
            // marker before the suspending call starts.
            _getBankResponse.value = SharedContinuation
            _getBankResponse.value=otpRepository.getBanks(token)
        }
    }
    val getBankResponse:LiveData<Any>
        get() = _getBankResponse

    val getStateResponse: LiveData<Any>
        get() = _getStateResponse
val initiatePannydropResponse: LiveData<Any>
    get() = _initiatePannydropResponse

    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = SharedContinuation
            _getStateResponse.value = otpRepository.getCustomerState(requestId)

        }
    }

    val updateErrorMessageResponse: LiveData<Any>
        get() = _updateErrorMessageResponse

    /**
     * Unlike the other calls, the marker is wrapped in ResultWrapper, and handleResponse then
     * decides what reaches the LiveData.
     */
    fun initiatePanny(token: String, pannyRequest: AccountRequest) {
        viewModelScope.launch {
            _initiatePannydropResponse.value = ResultWrapper(SharedContinuation)
            val response = otpRepository.captureBankDetails(token, pannyRequest)
            postResponse(response, _initiatePannydropResponse)
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = SharedContinuation
            _updateErrorMessageResponse.value = otpRepository.reportWorkflowError(requestId, message)

        }

    }
}
