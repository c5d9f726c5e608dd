/*
 * Loads the form's option lists, checks an email address and saves the details, through the
 * repository. getMeta and verifyEmail each publish on their own LiveData, while save and getState
 * both write to saveResponse. Every call first sets SharedContinuation, then the repository's
 * answer.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.ApiResponse
import app.network.LoanRepository
import app.network.SharedContinuation
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.EmailValidationResponse
import com.torbevex.models.FullRequest
import com.torbevex.models.LoanMetaDataResponse
import kotlinx.coroutines.launch

/**
 * The personal details form: its choices, the email check and the save.
 */
class PersonalDetailsViewModel(private val repository: LoanRepository) : ViewModel() {

    private val _metaResponse = MutableLiveData<ApiResponse<LoanMetaDataResponse>>()
    val metaResponse: LiveData<ApiResponse<LoanMetaDataResponse>>
        get() = _metaResponse

    /**
     * Nothing here caches the answer, so every call asks the repository again.
     */
    fun getMeta(token: String?) {
        viewModelScope.launch {
            _metaResponse.value = SharedContinuation
            _metaResponse.value = repository.getPersonalDetailsMeta(token)
        }
    }

    private val _verifyEmailResponse = MutableLiveData<ApiResponse<EmailValidationResponse>>()
    val verifyEmailResponse: LiveData<ApiResponse<EmailValidationResponse>>
        get() = _verifyEmailResponse

    /**
     * The email goes to the repository as typed. No format check happens here.
     */
    fun verifyEmail(token: String?, email: String) {
        viewModelScope.launch {
            _verifyEmailResponse.value = SharedContinuation
            _verifyEmailResponse.value = repository.verifyEmail(token, email)
        }
    }

    private val _saveResponse = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val saveResponse: LiveData<ApiResponse<CustomerStateResponse>>
        get() = _saveResponse

    fun save(token: String?, request: FullRequest) {
        viewModelScope.launch {
            _saveResponse.value = SharedContinuation
            _saveResponse.value = repository.savePersonalDetails(token, request)
        }
    }

    /**
     * This writes to saveResponse, not to a stream of its own. An observer of saveResponse gets
     * the state fetched here just as it gets a save's answer, with the same type, so it cannot
     * tell the two apart.
     */
    fun getState(token: String?) {
        viewModelScope.launch {
            _saveResponse.value = SharedContinuation
            _saveResponse.value = repository.getCustomerState(token)
        }
    }
}
