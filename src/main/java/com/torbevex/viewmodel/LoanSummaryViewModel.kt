package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation
import com.torbevex.models.LoanSummaryRequest
import kotlinx.coroutines.launch

/**
 * The loan offer's screens (the selecter and the summary): the key fact statement and the sanction
 * letter of the chosen amount and tenure, the offer's acceptance, the workflow state, and a page
 * to open. Each answer goes to its own LiveData, the loading placeholder first.
 */
class LoanSummaryViewModel(private val repository: LoanRepository) : ViewModel() {

    /**
     * Typed Any? so the loading placeholder and the repository's answer share one stream.
     */
    private val _kfaResponse = MutableLiveData<Any?>()
    private val _sanctionLetterResponse = MutableLiveData<Any?>()
    private val _acceptOfferResponse = MutableLiveData<Any?>()
    private val _getStateResponse = MutableLiveData<Any?>()
    /**
     * A new observer gets the last URL again, as LiveData replays its latest value.
     */
    private val _openUrl = MutableLiveData<String?>()

    val kfaResponse: LiveData<Any?> get() = _kfaResponse
    val sanctionLetterResponse: LiveData<Any?> get() = _sanctionLetterResponse
    val acceptOfferResponse: LiveData<Any?> get() = _acceptOfferResponse
    val getStateResponse: LiveData<Any?> get() = _getStateResponse
    val openUrl: LiveData<String?> get() = _openUrl

    /**
     * Calls are not queued: with two in flight, the one that finishes last sets the final value.
     */
    fun initiateKFA(token: String, request: LoanSummaryRequest) {
        viewModelScope.launch {
            _kfaResponse.value = SharedContinuation
            _kfaResponse.value = repository.getKeyFactStatement(token, request)
        }
    }

    /**
     * Same request as the key fact statement, so both documents are for the same amount and
     * tenure.
     */
    fun initiateSansionLetter(token: String, request: LoanSummaryRequest) {
        viewModelScope.launch {
            _sanctionLetterResponse.value = SharedContinuation
            _sanctionLetterResponse.value = repository.getSanctionLetter(token, request)
        }
    }

    /**
     * Cleared with the view model, so an answer coming after it is never published.
     */
    fun acceptLoanOffer(token: String, request: LoanSummaryRequest) {
        viewModelScope.launch {
            _acceptOfferResponse.value = SharedContinuation
            _acceptOfferResponse.value = repository.acceptLoanOffer(token, request)
        }
    }

    fun getState(token: String?) {
        viewModelScope.launch {
            _getStateResponse.value = SharedContinuation
            _getStateResponse.value = repository.getCustomerState(token)
        }
    }

    /**
     * Set directly, not launched, so the URL is published at once on the calling thread, which
     * must be the main thread.
     */
    fun setOpenUrl(url: String) {
        _openUrl.value = url
    }
}
