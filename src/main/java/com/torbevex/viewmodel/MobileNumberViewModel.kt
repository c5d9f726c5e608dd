package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.ApiResponse
import app.network.LoanRepository
import app.network.SharedContinuation as Loading
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.MobileNumberResponse
import kotlinx.coroutines.launch

/**
 * The mobile number screen's calls: the OTP request publishes Loading and then the answer on
 * otpResponse; openUrl carries a page for the screen to open.
 */
class MobileNumberViewModel(private val repository: LoanRepository) : ViewModel() {
    private val _otpResponse = MutableLiveData<ApiResponse<MobileNumberResponse>>()
    val otpResponse: LiveData<ApiResponse<MobileNumberResponse>>
        get() = _otpResponse
    private val _openUrl = MutableLiveData<String>()
    val openUrl: LiveData<String>
        get() = _openUrl

    /**
     * Asks for a sign-in OTP for [mobileNumber], given with the country code ("+919876543210"); the
     * backend takes the number and the code apart.
     */
    fun performLogin(mobileNumber: String) {
        viewModelScope.launch {
            _otpResponse.value = Loading
            // "+919876543210" is sent as number "9876543210" with code "+91". A number without the
            // prefix is sent unchanged.
            _otpResponse.value = repository.initiateOtp(
                MobileNumberRequest(mobileNumber.removePrefix(COUNTRY_CODE), COUNTRY_CODE)
            )
        }
    }

    companion object {
        /**
         * Also used by OTPViewModel when asking for the OTP again, so both requests carry the same
         * code.
         */
        const val COUNTRY_CODE = "+91"
    }
}
