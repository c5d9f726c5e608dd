/*
 * Defines the backend HTTP calls for a lending customer journey: OTP login, KYC steps, bank
 * details, loan documents and offer acceptance, pay-in, and loan history. Each method follows the
 * Kotlin suspend convention as seen from Java: the last parameter is a Continuation and the Object
 * return is either the Response or the suspension marker. Every call except getDynamicContent,
 * initiateOtp and submitOtp sends the session token in the xcc-auth header. Paths with a leading
 * slash resolve from the host root and drop any path prefix of the base URL.
 */
package app.network;

import com.torbevex.models.AccountRequest;
import com.torbevex.models.AlternateLoanAppResponse;
import com.torbevex.models.BankResponse;
import com.torbevex.models.ConfirmAadhaarwithOTPRequest;
import com.torbevex.models.ConfirmAadharOTPRequest;
import com.torbevex.models.ConfirmPanRequest;
import com.torbevex.models.CustomerProfileResponse;
import com.torbevex.models.CustomerStateResponse;
import com.torbevex.models.DynamicContentResponse;
import com.torbevex.models.EmailValidationResponse;
import com.torbevex.models.ExistingAccount;
import com.torbevex.models.FaceMatchScoreRequest;
import com.torbevex.models.FaceMatchScoreResponse;
import com.torbevex.models.FetchAadharRequest;
import com.torbevex.models.FullRequest;
import com.torbevex.models.GetBankDetailsResponse;
import com.torbevex.models.GetCKYCOTPResponse;
import com.torbevex.models.InAppURLResponse;
import com.torbevex.models.LoanDetailsResposne;
import com.torbevex.models.LoanDisbursalResponse;
import com.torbevex.models.LoanDocumentResponse;
import com.torbevex.models.LoanHistoryRequest;
import com.torbevex.models.LoanHistoryResponse;
import com.torbevex.models.LoanMetaDataResponse;
import com.torbevex.models.LoanRepaymentModel;
import com.torbevex.models.LoanSummaryRequest;
import com.torbevex.models.MobileNumberRequest;
import com.torbevex.models.MobileNumberResponse;
import com.torbevex.models.OtpVerifyRequest;
import com.torbevex.models.PayInResponseModel;
import com.torbevex.models.SelfieScoreRequest;
import com.torbevex.models.SubmitDocumentOTP;
import com.torbevex.models.SubmitOTPRequest;
import com.torbevex.models.SubmitOTPResponse;
import com.torbevex.models.UpdateLocationUpdateRequest;
import com.torbevex.models.UpdatePANRequest;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CustomerApi {

    /**
     * Reads the customer's current workflow state, the same type that most KYC and loan step calls
     * below return.
     */
    @GET("customer/state")
    Object getCustomerState(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Sends no token, so it can run before login; the path has no leading slash, so it stays under
     * the base URL.
     */
    @GET("public-static-content/screens")
    Object getDynamicContent(
            kotlin.coroutines.Continuation<? super Response<DynamicContentResponse>> continuation
    );

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than the base
     * URL path.
     */
    @GET("/customer/profile")
    Object getCustomerProfile(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<CustomerProfileResponse>> continuation
    );

    /**
     * Fetches static metadata for the personal-details form from the static-content endpoint.
     */
    @GET("static-content/get-data/PERSONAL_DETAILS")
    Object getPersonalDetailsMeta(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<LoanMetaDataResponse>> continuation
    );

    /**
     * Posts the full personal-details form; the reply is the updated customer state.
     */
    @POST("user-kyc/personal-details")
    Object savePersonalDetails(
            @Header("xcc-auth") String token,
            @Body FullRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Starts the KYC step with a FetchAadharRequest body.
     */
    @POST("user-kyc/init-kyc")
    Object initKyc(
            @Header("xcc-auth") String token,
            @Body FetchAadharRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Sends no body; the token alone identifies the customer.
     */
    @POST("customer/create-customer-workflow")
    Object createCustomerWorkflow(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * The email travels as a query parameter, which Retrofit URL-encodes.
     */
    @GET("customer/verify-email")
    Object verifyEmail(
            @Header("xcc-auth") String token,
            @Query("email") String email,
            kotlin.coroutines.Continuation<? super Response<EmailValidationResponse>> continuation
    );

    /**
     * Uses the same UpdateLocationUpdateRequest body type as initialAppPermission, but posts it to
     * a different path.
     */
    @POST("customer/create-customer-application")
    Object createCustomerApplication(
            @Header("xcc-auth") String token,
            @Body UpdateLocationUpdateRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Submits an UpdatePANRequest to the PAN fetch step.
     */
    @POST("user-kyc/fetch-pan")
    Object fetchPan(
            @Header("xcc-auth") String token,
            @Body UpdatePANRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Posts the Aadhaar OTP confirmation request to the authenticate-okyc step.
     */
    @POST("user-kyc/authenticate-okyc")
    Object authenticateOkyc(
            @Header("xcc-auth") String token,
            @Body ConfirmAadharOTPRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Moves the workflow back from the authenticate-okyc step; it sends no body.
     */
    @POST("customer/move-back-from/authenticate-okyc")
    Object moveBackAuthenticateOkyc(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Moves the workflow back from the confirm-pan step; it sends no body.
     */
    @POST("customer/move-back-from/confirm-pan")
    Object moveBackConfirmPan(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Lists the customer's bank accounts; the leading slash means the path resolves from the host
     * root.
     */
    @GET("/customer/bank-accounts")
    Object getBankAccounts(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<GetBankDetailsResponse>> continuation
    );

    /**
     * Confirms the PAN with a ConfirmPanRequest body.
     */
    @POST("user-kyc/confirm-pan")
    Object confirmPan(
            @Header("xcc-auth") String token,
            @Body ConfirmPanRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Sends no token: it starts login by sending a mobile number, and the code that comes back is
     * checked through submitOtp.
     */
    @POST("auth/initiate-otp")
    Object initiateOtp(
            @Body MobileNumberRequest body,
            kotlin.coroutines.Continuation<? super Response<MobileNumberResponse>> continuation
    );

    /**
     * Starts a pay-in with only the token and no body.
     */
    @POST("payin/initiate")
    Object initiatePayIn(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<PayInResponseModel>> continuation
    );

    /**
     * Fetches in-app web URL content; the leading slash means the path resolves from the host
     * root.
     */
    @GET("/static-content/get-data/IN_APP_WEB_URLS")
    Object getInAppUrls(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<InAppURLResponse>> continuation
    );

    /**
     * Fetches static content listing affiliate loan apps.
     */
    @GET("static-content/get-data/AFFILIATE_MARK_LOAN_APPS")
    Object getAffiliateLoanApps(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<AlternateLoanAppResponse>> continuation
    );

    /**
     * A POST with no body; the reply is the customer state.
     */
    @POST("user-kyc/refresh-captcha")
    Object refreshCaptcha(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Submits a SelfieScoreRequest body to the selfie capture step.
     */
    @POST("user-kyc/capture-selfie")
    Object captureSelfie(
            @Header("xcc-auth") String token,
            @Body SelfieScoreRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Shares its path with captureExistingBankDetails; the two differ only in body type, an
     * AccountRequest here.
     */
    @POST("user-kyc/capture-bank-details")
    Object captureBankDetails(
            @Header("xcc-auth") String token,
            @Body AccountRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Fetches the bank list.
     */
    @GET("banks")
    Object getBanks(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<BankResponse>> continuation
    );

    /**
     * Same path as captureBankDetails, but it posts an ExistingAccount body.
     */
    @POST("user-kyc/capture-bank-details")
    Object captureExistingBankDetails(
            @Header("xcc-auth") String token,
            @Body ExistingAccount body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Retrofit renders the boolean query value as true or false.
     */
    @POST("user-kyc/vkyc-redirect-confirmation")
    Object confirmVkycRedirect(
            @Header("xcc-auth") String token,
            @Query("isSuccessful") boolean isSuccessful,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Reads the disbursal details for the current loan.
     */
    @GET("loan/get-disbursal-details")
    Object getLoanDisbursal(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<LoanDisbursalResponse>> continuation
    );

    /**
     * Asks the server to issue a signing OTP, which is then posted through submitDocumentOtp; it
     * sends no body.
     */
    @POST("loan-document/generate-doc-signing-otp")
    Object generateDocSigningOtp(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Posts a LoanSummaryRequest body, as getSanctionLetter does.
     */
    @POST("loan-document/view/KEY_FACT_STATEMENT")
    Object getKeyFactStatement(
            @Header("xcc-auth") String token,
            @Body LoanSummaryRequest body,
            kotlin.coroutines.Continuation<? super Response<LoanDocumentResponse>> continuation
    );

    /**
     * Posts a LoanSummaryRequest body to view the sanction letter.
     */
    @POST("loan-document/view/SANCTION_LETTER")
    Object getSanctionLetter(
            @Header("xcc-auth") String token,
            @Body LoanSummaryRequest body,
            kotlin.coroutines.Continuation<? super Response<LoanDocumentResponse>> continuation
    );

    /**
     * Unlike the other document views, this one sends no body.
     */
    @POST("loan-document/view/LOAN_AGREEMENT")
    Object getLoanAgreement(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<LoanDocumentResponse>> continuation
    );

    /**
     * Posts a LoanSummaryRequest body to accept the loan offer.
     */
    @POST("loan-offer/acceptance")
    Object acceptLoanOffer(
            @Header("xcc-auth") String token,
            @Body LoanSummaryRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Posts the signing OTP that generateDocSigningOtp requested.
     */
    @POST("loan-document/submit-doc-signing-otp")
    Object submitDocumentOtp(
            @Header("xcc-auth") String token,
            @Body SubmitDocumentOTP body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Despite the Java name, this calls loan/get-loan-details and parses the reply as
     * LoanRepaymentModel.
     */
    @GET("loan/get-loan-details")
    Object getLoanRepaymentDetails(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<LoanRepaymentModel>> continuation
    );

    /**
     * errorStep fills the path segment; Retrofit encodes it, so a slash becomes %2F rather than an
     * extra segment.
     */
    @POST("customer/work-flow-module-error/{errorStep}")
    Object reportWorkflowError(
            @Header("xcc-auth") String token,
            @Path("errorStep") String errorStep,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Posts an UpdateLocationUpdateRequest body to log the initial app permission.
     */
    @POST("log-app-consent/initial-app-permission")
    Object initialAppPermission(
            @Header("xcc-auth") String token,
            @Body UpdateLocationUpdateRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Same boolean query form as confirmVkycRedirect.
     */
    @POST("user-kyc/digilocker-redirect-confirmation")
    Object confirmDigilockerRedirect(
            @Header("xcc-auth") String token,
            @Query("isSuccessful") boolean isSuccessful,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Leading-slash path that resolves from the host root.
     */
    @GET("/ckyc/get-otp")
    Object getCkycOtp(
            @Header("xcc-auth") String token,
            kotlin.coroutines.Continuation<? super Response<GetCKYCOTPResponse>> continuation
    );

    /**
     * Posts an OtpVerifyRequest body to the CKYC submit step; the path resolves from the host
     * root.
     */
    @POST("/ckyc/submit-otp")
    Object submitCkycOtp(
            @Header("xcc-auth") String token,
            @Body OtpVerifyRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Posts a ConfirmAadhaarwithOTPRequest body to the confirm-aadhaar step.
     */
    @POST("user-kyc/confirm-aadhaar")
    Object confirmAadhaar(
            @Header("xcc-auth") String token,
            @Body ConfirmAadhaarwithOTPRequest body,
            kotlin.coroutines.Continuation<? super Response<CustomerStateResponse>> continuation
    );

    /**
     * Sends no token: it completes login with the OTP and returns a SubmitOTPResponse instead of
     * the customer state.
     */
    @POST("auth/submit-otp")
    Object submitOtp(
            @Body SubmitOTPRequest body,
            kotlin.coroutines.Continuation<? super Response<SubmitOTPResponse>> continuation
    );

    /**
     * Unlike the other KYC posts, this returns a FaceMatchScoreResponse.
     */
    @POST("user-kyc/face-match/score")
    Object scoreFaceMatch(
            @Header("xcc-auth") String token,
            @Body FaceMatchScoreRequest body,
            kotlin.coroutines.Continuation<? super Response<FaceMatchScoreResponse>> continuation
    );

    /**
     * The loan history filter goes in the request body.
     */
    @POST("loan/history")
    Object getLoanHistory(
            @Header("xcc-auth") String token,
            @Body LoanHistoryRequest body,
            kotlin.coroutines.Continuation<? super Response<LoanHistoryResponse>> continuation
    );

    /**
     * loanId is inserted into the path, which resolves from the host root.
     */
    @GET("/loan/history/{loanId}")
    Object getLoanDetails(
            @Header("xcc-auth") String token,
            @Path("loanId") String loanId,
            kotlin.coroutines.Continuation<? super Response<LoanDetailsResposne>> continuation
    );
}
