/*
 * Fetches the repayment details, starts a pay-in, updates the customer workflow, fetches its state
 * and reports an error, each through the helper post. The five fields are public MutableLiveData
 * typed Any, so they hold the placeholder and any repository answer alike.
 */
package com.torbevex.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.LoanRepository
import app.network.SharedContinuation
import kotlinx.coroutines.launch

/**
 * The repayment dashboard's calls: the loan and its dues, the pay-in order, the workflow and its
 * state, and an error report; each LiveData gets SharedContinuation, then the repository's answer.
 */
class RepaymentDashboardViewModel(private val repository: LoanRepository) : ViewModel() {
    val getCustomerRepaymentResponse = MutableLiveData<Any>()
    val getPayInResponse = MutableLiveData<Any>()
    val updateCustomerWorkFlowResponse = MutableLiveData<Any>()
    val stateResponse = MutableLiveData<Any>()
    val updateErrorMessageResponse = MutableLiveData<Any>()

    /**
     * Launches in viewModelScope and writes SharedContinuation, then whatever call returns.
     * Because call is a suspend lambda, the repository work runs inside the coroutine.
     */
    private fun post(to: MutableLiveData<Any>, call: suspend () -> Any) {
        viewModelScope.launch {
            to.value = SharedContinuation
            to.value = call()
        }
    }

    fun getLoanRepaymentDetails(token: String?) = post(getCustomerRepaymentResponse) { repository.getLoanRepaymentDetails(token) }

    /**
     * The method and the field share the name getPayInResponse. Kotlin allows this because one is
     * a function and the other a property.
     */
    fun getPayInResponse(token: String?) = post(getPayInResponse) { repository.initiatePayIn(token) }

    fun updateCustomerWorkFlow(token: String?) = post(updateCustomerWorkFlowResponse) { repository.createCustomerWorkflow(token) }

    fun getState(token: String?) = post(stateResponse) { repository.getCustomerState(token) }

    fun updateErrorMessage(token: String?, message: String) =
        post(updateErrorMessageResponse) { repository.reportWorkflowError(token, message) }
}
