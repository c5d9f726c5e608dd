/*
 * Sends the captured image for a face-match score, uploads it as the selfie, fetches the workflow
 * state and reports an error, each through the repository. The four calls write to four separate
 * LiveData fields typed Any, each first set to SharedContinuation and then to the repository's
 * answer. A score and a capture can therefore be pending at once without one overwriting the
 * other.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation
import com.torbevex.models.FaceMatchScoreRequest
import com.torbevex.models.SelfieScoreRequest
import kotlinx.coroutines.launch

/**
 * The selfie step: the face-match score of the captured picture, then the selfie itself, which
 * moves the workflow on. Each request publishes SharedContinuation first, then the result.
 */
class SelfieViewModel(
    private val repository: LoanRepository
) : ViewModel() {

    private val _faceMatchResponse = MutableLiveData<Any>()
    private val _captureSelfieResponse = MutableLiveData<Any>()
    private val _getStateResponse = MutableLiveData<Any>()
    private val _updateErrorMessageResponse = MutableLiveData<Any>()

    val faceMatchResponse: LiveData<Any>
        get() = _faceMatchResponse
    val captureSelfieResponse: LiveData<Any>
        get() = _captureSelfieResponse
    val getStateResponse: LiveData<Any>
        get() = _getStateResponse
    val updateErrorMessageResponse: LiveData<Any>
        get() = _updateErrorMessageResponse

    /**
     * The image travels as a String inside FaceMatchScoreRequest. captureSelfie wraps its String
     * in SelfieScoreRequest instead, so the two calls use different request types for the same
     * kind of input.
     */
    fun scoreFaceMatch(token: String?, image: String) {
        viewModelScope.launch {
            _faceMatchResponse.value = SharedContinuation
            _faceMatchResponse.value = repository.scoreFaceMatch(token, FaceMatchScoreRequest(image))
        }
    }

    fun captureSelfie(token: String?, image: String) {
        viewModelScope.launch {
            _captureSelfieResponse.value = SharedContinuation
            _captureSelfieResponse.value = repository.captureSelfie(token, SelfieScoreRequest(image))
        }
    }

    /**
     * Here the first argument is named requestId, while the first two calls name it token. Either
     * way it goes to the repository unchanged.
     */
    fun getState(requestId: String?) {
        viewModelScope.launch {
            _getStateResponse.value = SharedContinuation
            _getStateResponse.value = repository.getCustomerState(requestId)
        }
    }

    fun updateErrorMessage(requestId: String?, message: String) {
        viewModelScope.launch {
            _updateErrorMessageResponse.value = SharedContinuation
            _updateErrorMessageResponse.value = repository.reportWorkflowError(requestId, message)
        }
    }
}
