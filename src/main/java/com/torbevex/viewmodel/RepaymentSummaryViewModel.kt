/*
 * Starts a pay-in order, updates the customer workflow, fetches its state and reports an error,
 * all through the generic helper post. Each operation owns a private MutableLiveData that is
 * exposed read-only. The type parameter of post ties each stream to the ApiResponse type its
 * repository call returns.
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
import com.torbevex.models.PayInResponseModel
import com.torbevex.ui.PayInRequest
import kotlinx.coroutines.launch

/**
 * The repayment summary's calls: the pay-in order, the workflow, its state and an error report;
 * each LiveData gets SharedContinuation, then the repository's answer.
 */
class RepaymentSummaryViewModel(private val repository: LoanRepository) : ViewModel() {
    private val payIn = MutableLiveData<ApiResponse<PayInResponseModel>>()
    private val workflow = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    private val state = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    private val errorReport = MutableLiveData<ApiResponse<CustomerStateResponse>>()
    val getPayInResponse: LiveData<ApiResponse<PayInResponseModel>> get() = payIn
    val updateCustomerWorkFlowResponse: LiveData<ApiResponse<CustomerStateResponse>> get() = workflow
    val getStateResponse: LiveData<ApiResponse<CustomerStateResponse>> get() = state
    val updateErrorMessageResponse: LiveData<ApiResponse<CustomerStateResponse>> get() = errorReport

    /**
     * T is inferred from the target LiveData, so the lambda must return an ApiResponse of that
     * same T. SharedContinuation is assignable to ApiResponse of any T here, which lets one helper
     * serve both PayInResponseModel and CustomerStateResponse.
     */
    private fun <T> post(to: MutableLiveData<ApiResponse<T>>, call: suspend () -> ApiResponse<T>) {
        viewModelScope.launch {
            to.value = SharedContinuation
            to.value = call()
        }
    }

    /** The order is the customer's dues, which the backend knows from the token. */
    fun createPayInOrder(request: PayInRequest, token: String?) = post(payIn) { repository.initiatePayIn(token) }

    /**
     * The workflow update and the state fetch use separate streams, so calling both in a row gives
     * two distinct answers.
     */
    fun updateCustomerWorkFlow(token: String?) = post(workflow) { repository.createCustomerWorkflow(token) }

    fun getState(token: String?) = post(state) { repository.getCustomerState(token) }

    /**
     * The parameters come message first, then token, the reverse of the repository call, and are
     * swapped back here.
     */
    fun updateErrorMessageApi(message: String, token: String?) = post(errorReport) { repository.reportWorkflowError(token, message) }
}
