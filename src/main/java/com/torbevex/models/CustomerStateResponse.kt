package com.torbevex.models

import com.google.gson.annotations.SerializedName

/**
 * The customer's workflow state: state is WAITING_FOR_INPUT, PROCESSING, WAITING_FOR_ERROR_RECOVERY or
 * TERMINATED; module names the current step, timeout is the poll interval in milliseconds.
 */
data class CustomerStateResponse(
    @SerializedName("responseCode") val responseCode: Int?,
    @SerializedName("response") val response: StateResponse?
) {
    data class StateResponse(
        @SerializedName("data") val data: StateData?
    )
    /**
     * state holds one of the four values listed above; atrWorkflowModuleStatus is kept as the raw
     * string.
     */
    data class StateData(
        @SerializedName("state") val state: String?,
        @SerializedName("atrWorkflowModuleStatus") val atrWorkflowModuleStatus: String?,
        @SerializedName("module") val module: Module?
    )
    /**
     * Which of data's fields are filled depends on name, as listed on KYCData. error carries the
     * step's message, if any.
     */
    data class Module(
        @SerializedName("name") val name: String?,
        @SerializedName("timeout") val timeout: Long?,
        @SerializedName("data") val data: KYCData?,
        @SerializedName("error") val error: ModuleError?
    )
    data class ModuleError(
        @SerializedName("message") val message: String?
    )
}
