/*
 * Turns every backend request into an ApiResponse value, so callers branch on SuccessResult or
 * ErrorResult instead of catching exceptions; only coroutine cancellation is let through. The ten
 * calls written here go through the inline call helper. The abstract ones are implemented in Java
 * and reach the same toResult and toError through the companion's static methods, so both paths
 * map answers and failures alike. toError also reports each failure to Sentry before returning it.
 */
package app.network

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.stream.MalformedJsonException
import com.torbevex.models.*
import com.torbevex.utils.ApiException
import io.sentry.Sentry
import kotlinx.coroutines.CancellationException
import retrofit2.Response
import java.io.EOFException
import java.io.IOException

/**
 * Every backend call, each answered as SuccessResult (the body and the response headers) or
 * ErrorResult: an HTTP error carries the "message" of its JSON body and the HTTP code, an
 * unreadable body and a failed connection carry a message and no code. The token goes in the
 * xcc-auth header. The abstract calls are state machines in LoanRepositoryImpl over this
 * package's continuation classes; the rest, which have none, are written here.
 */
abstract class LoanRepository(val customerApi: CustomerApi, val appVersionApi: AppVersionApi) {

    /**
     * getAppVersion is the one call sent through appVersionApi; every other call, abstract or
     * written below, goes to customerApi.
     */
    abstract suspend fun getAppVersion(): ApiResponse<AppUpdate>
    abstract suspend fun getDynamicContent(): ApiResponse<DynamicContentResponse>
    abstract suspend fun submitOtp(body: SubmitOTPRequest?): ApiResponse<SubmitOTPResponse>
    abstract suspend fun getCustomerState(token: String?): ApiResponse<CustomerStateResponse>
    abstract suspend fun createCustomerWorkflow(token: String?): ApiResponse<CustomerStateResponse>
    abstract suspend fun reportWorkflowError(token: String?, errorStep: String?): ApiResponse<CustomerStateResponse>
    abstract suspend fun getCustomerProfile(token: String?): ApiResponse<CustomerProfileResponse>
    abstract suspend fun verifyEmail(token: String?, email: String?): ApiResponse<EmailValidationResponse>
    abstract suspend fun initialAppPermission(token: String?, body: UpdateLocationUpdateRequest?): ApiResponse<CustomerStateResponse>
    abstract suspend fun createCustomerApplication(token: String?, body: UpdateLocationUpdateRequest?): ApiResponse<CustomerStateResponse>
    abstract suspend fun getPersonalDetailsMeta(token: String?): ApiResponse<LoanMetaDataResponse>
    abstract suspend fun savePersonalDetails(token: String?, body: FullRequest?): ApiResponse<CustomerStateResponse>
    abstract suspend fun initKyc(token: String?, body: FetchAadharRequest?): ApiResponse<CustomerStateResponse>
    abstract suspend fun authenticateOkyc(token: String?, body: ConfirmAadharOTPRequest?): ApiResponse<CustomerStateResponse>
    abstract suspend fun confirmAadhaar(token: String?, body: ConfirmAadhaarwithOTPRequest?): ApiResponse<CustomerStateResponse>
    abstract suspend fun fetchPan(token: String?, body: UpdatePANRequest?): ApiResponse<CustomerStateResponse>
    abstract suspend fun confirmPan(token: String?, body: ConfirmPanRequest?): ApiResponse<CustomerStateResponse>
    abstract suspend fun moveBackConfirmPan(token: String?): ApiResponse<CustomerStateResponse>
    abstract suspend fun getCkycOtp(token: String?): ApiResponse<GetCKYCOTPResponse>
    abstract suspend fun submitCkycOtp(token: String?, body: OtpVerifyRequest?): ApiResponse<CustomerStateResponse>
    abstract suspend fun confirmDigilockerRedirect(token: String?, isSuccessful: Boolean): ApiResponse<CustomerStateResponse>
    abstract suspend fun scoreFaceMatch(token: String?, body: FaceMatchScoreRequest?): ApiResponse<FaceMatchScoreResponse>
    abstract suspend fun getBanks(token: String?): ApiResponse<BankResponse>
    abstract suspend fun captureBankDetails(token: String?, body: AccountRequest?): ApiResponse<CustomerStateResponse>
    abstract suspend fun captureExistingBankDetails(token: String?, body: ExistingAccount?): ApiResponse<CustomerStateResponse>
    abstract suspend fun confirmVkycRedirect(token: String?, isSuccessful: Boolean): ApiResponse<CustomerStateResponse>
    abstract suspend fun getSanctionLetter(token: String?, body: LoanSummaryRequest?): ApiResponse<LoanDocumentResponse>
    abstract suspend fun getLoanAgreement(token: String?): ApiResponse<LoanDocumentResponse>
    abstract suspend fun submitDocumentOtp(token: String?, body: SubmitDocumentOTP?): ApiResponse<CustomerStateResponse>
    abstract suspend fun getLoanDisbursal(token: String?): ApiResponse<LoanDisbursalResponse>
    abstract suspend fun getLoanRepaymentDetails(token: String?): ApiResponse<LoanRepaymentModel>
    abstract suspend fun initiatePayIn(token: String?): ApiResponse<PayInResponseModel>
    abstract suspend fun getLoanHistory(token: String?, body: LoanHistoryRequest?): ApiResponse<LoanHistoryResponse>
    abstract suspend fun getLoanDetails(token: String?, loanId: String?): ApiResponse<LoanDetailsResposne>

    /**
     * Each of these hands its Retrofit call to call, so its result type follows the Response type
     * that customerApi declares; initiateOtp is the only one here sent without a token.
     */
    suspend fun initiateOtp(body: MobileNumberRequest) = call { customerApi.initiateOtp(body) }
    suspend fun moveBackAuthenticateOkyc(token: String?) = call { customerApi.moveBackAuthenticateOkyc(token) }
    suspend fun refreshCaptcha(token: String?) = call { customerApi.refreshCaptcha(token) }
    suspend fun captureSelfie(token: String?, body: SelfieScoreRequest) = call { customerApi.captureSelfie(token, body) }
    suspend fun getBankAccounts(token: String?) = call { customerApi.getBankAccounts(token) }
    suspend fun getInAppUrls(token: String?) = call { customerApi.getInAppUrls(token) }
    suspend fun getAffiliateLoanApps(token: String?) = call { customerApi.getAffiliateLoanApps(token) }
    suspend fun getKeyFactStatement(token: String?, body: LoanSummaryRequest) = call { customerApi.getKeyFactStatement(token, body) }
    suspend fun acceptLoanOffer(token: String?, body: LoanSummaryRequest) = call { customerApi.acceptLoanOffer(token, body) }
    suspend fun generateDocSigningOtp(token: String?) = call { customerApi.generateDocSigningOtp(token) }

    /**
     * Because the helper is inline, the request lambda runs inside the caller's coroutine, which
     * is what lets it invoke customerApi's suspend functions.
     */
    private suspend inline fun <T> call(request: () -> Response<T>): ApiResponse<T> =
        try {
            // The request and the mapping both sit inside the try, so an exception from either one
            // becomes an ErrorResult.
            toResult(request())
        } catch (e: CancellationException) {
            // Cancellation must be rethrown before the general Exception branch; caught there, it
            // would become an ErrorResult and the cancelled coroutine would carry on as if the
            // server had answered.
            throw e
        } catch (e: Exception) {
            toError(e)
        }

    companion object {
        @JvmStatic
        fun <T> toResult(response: Response<T>): ApiResponse<T> {
            // A successful status with no body, such as 204, does not count as a success here: it
            // falls through and comes back as an ErrorResult with that code.
            val body = response.body()
            if (response.isSuccessful && body != null) return SuccessResult(body, response.headers())
            val message = try {
                // Any failure while reading the error body yields null and the fallback below.
                // That covers no error body, text that is not JSON, JSON that is not an object, or
                // a message that is JSON null or cannot be read as a string. For example, a 400
                // whose body is {"message":"Invalid OTP"} gives ErrorResult("Invalid OTP", 400).
                JsonParser.parseString(response.errorBody()?.string()).asJsonObject.get("message")?.asString
            } catch (e: Exception) {
                null
            }
            // When the body has no message, the HTTP reason phrase is used, and the fixed text
            // when that is empty as well, as it is for HTTP/2 responses. The code is always the
            // real status, unlike an ErrorResult from toError.
            return ErrorResult(message ?: response.message().ifEmpty { "Something went wrong" }, response.code())
        }

        /** A request that got no readable answer; reported as an ApiException. */
        @JvmStatic
        fun toError(e: Exception): ErrorResult {
            // These checks must come before the IOException one. MalformedJsonException and
            // EOFException are IOExceptions, so if they were tested later, a truncated or non-JSON
            // body would be reported as a lost connection.
            val unreadable = e is JsonParseException || e is MalformedJsonException || e is EOFException
            val message = when {
                unreadable -> "The server's answer could not be read"
                // Any other IOException lands here, including the 30-second connect and read
                // timeouts set on the client.
                e is IOException -> "No internet connection"
                else -> e.message ?: "Something went wrong"
            }
            // The wrapper keeps the original exception as its cause. The null code returned below
            // sets this result apart from every ErrorResult that toResult makes.
            Sentry.captureException(ApiException(message, e))
            return ErrorResult(message, null)
        }
    }
}
