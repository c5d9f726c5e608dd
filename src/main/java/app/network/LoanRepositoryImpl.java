/*
 * Implements the abstract repository calls by hand as Kotlin suspend functions seen from Java:
 * each takes the caller's Continuation last and returns either the COROUTINE_SUSPENDED marker or
 * the finished ApiResponse. Every override first picks its own continuation class, reusing the one
 * it was given only when that is a resumption of the same call. It then hands the old state, the
 * saved result and a lambda holding the Retrofit request to step. step maps a Response through the
 * base class's toResult and a failure through toError, so these calls answer just as the inline
 * ones in LoanRepository do.
 */
package app.network;

import com.torbevex.models.*;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;
import retrofit2.Response;

/**
 * The repository's calls as state machines over the continuation classes of this package. A call
 * enters with state 0, sends its request and marks state 1; when the request suspends, the
 * continuation later re-enters with the sign bit set (see its invokeSuspend) and the saved result
 * is the Retrofit Response or the failure.
 */
public final class LoanRepositoryImpl extends LoanRepository {

    /**
     * The instance keeps nothing but the two APIs held by the base class; each call's progress
     * lives in its own continuation, never in fields here.
     */
    public LoanRepositoryImpl(CustomerApi customerApi, AppVersionApi appVersionApi) {
        super(customerApi, appVersionApi);
    }

    /**
     * Runs one entry of a call. A negative state means the continuation is resuming, so the
     * request is not sent again and the saved result is used; any other state sends the request.
     * Trace: the first entry with state 0 invokes the lambda, Retrofit suspends and the marker
     * goes back up. On resume the state is negative, so the saved Response goes to toResult and
     * the ApiResponse is returned.
     */
    private static Object step(int state, Object saved, Function0<Object> request) {
        try {
            Object answer;
            if (state < 0) {
                // If the request failed while suspended, the saved value is a Result failure;
                // throwOnFailure rethrows its exception here, so the catches below map it exactly
                // like a failure thrown directly by the request.
                ResultKt.throwOnFailure(saved);
                answer = saved;
            } else {
                // The lambda passes the call's own continuation to Retrofit, so the answer resumes
                // that continuation rather than the caller's.
                answer = request.invoke();
                // The marker must be returned untouched. Cast to Response below, it would fail and
                // the call would end at once as an ErrorResult instead of suspending.
                if (answer == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return answer;
                }
            }
            // Both paths reach this point holding a Response, so a request that answers without
            // suspending finishes in this single entry.
            return toResult((Response<?>) answer);
        } catch (java.util.concurrent.CancellationException e) {
            throw e;
        } catch (Exception e) {
            return toError(e);
        }
    }

    /**
     * The only call sent to appVersionApi. Each override returns Object rather than ApiResponse,
     * because the same return value also carries the COROUTINE_SUSPENDED marker.
     */
    @Override
    public Object getAppVersion(Continuation completion) {
        // The given continuation is reused only when it is this call's own class with a negative
        // state, that is, when it is re-entering after a suspension. On a fresh call, the caller's
        // continuation is wrapped in a new one, which resumes the caller once the answer is ready.
        AppVersionContinuation c = completion instanceof AppVersionContinuation && ((AppVersionContinuation) completion).state < 0
                ? (AppVersionContinuation) completion : new AppVersionContinuation(this, (ContinuationImpl) completion);
        // The state is read before it is overwritten, since only the old value tells step whether
        // this entry is a resumption.
        int state = c.state;
        // Writing 1 clears the negative mark before the request goes out, so a later entry counts
        // as a resumption only if the mark is set again.
        c.state = 1;
        // c.result matters only on a resumption; on a first entry step ignores it and runs the
        // lambda instead.
        return step(state, c.result, () -> getAppVersionApi().getAppVersion(c));
    }

    /**
     * Takes no token, like submitOtp below; every other customerApi call in this class passes the
     * token first.
     */
    @Override
    public Object getDynamicContent(Continuation completion) {
        DynamicContentContinuation c = completion instanceof DynamicContentContinuation && ((DynamicContentContinuation) completion).state < 0
                ? (DynamicContentContinuation) completion : new DynamicContentContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getDynamicContent(c));
    }

    @Override
    public Object submitOtp(SubmitOTPRequest body, Continuation completion) {
        SubmitOtpContinuation c = completion instanceof SubmitOtpContinuation && ((SubmitOtpContinuation) completion).state < 0
                ? (SubmitOtpContinuation) completion : new SubmitOtpContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().submitOtp(body, c));
    }

    /**
     * step casts the saved value only to Response<?>, so the body inside is whatever Retrofit's
     * converter produced for the declared return type.
     */
    @Override
    public Object getCustomerState(String token, Continuation completion) {
        CustomerStateContinuation c = completion instanceof CustomerStateContinuation && ((CustomerStateContinuation) completion).state < 0
                ? (CustomerStateContinuation) completion : new CustomerStateContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getCustomerState(token, c));
    }

    @Override
    public Object createCustomerWorkflow(String token, Continuation completion) {
        CustomerWorkflowContinuation c = completion instanceof CustomerWorkflowContinuation && ((CustomerWorkflowContinuation) completion).state < 0
                ? (CustomerWorkflowContinuation) completion : new CustomerWorkflowContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().createCustomerWorkflow(token, c));
    }

    /**
     * Both strings are passed through as given, null included. On a resumption neither is read,
     * because the lambda is not run.
     */
    @Override
    public Object reportWorkflowError(String token, String errorStep, Continuation completion) {
        WorkflowErrorContinuation c = completion instanceof WorkflowErrorContinuation && ((WorkflowErrorContinuation) completion).state < 0
                ? (WorkflowErrorContinuation) completion : new WorkflowErrorContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().reportWorkflowError(token, errorStep, c));
    }

    @Override
    public Object getCustomerProfile(String token, Continuation completion) {
        CustomerProfileContinuation c = completion instanceof CustomerProfileContinuation && ((CustomerProfileContinuation) completion).state < 0
                ? (CustomerProfileContinuation) completion : new CustomerProfileContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getCustomerProfile(token, c));
    }

    @Override
    public Object verifyEmail(String token, String email, Continuation completion) {
        VerifyEmailContinuation c = completion instanceof VerifyEmailContinuation && ((VerifyEmailContinuation) completion).state < 0
                ? (VerifyEmailContinuation) completion : new VerifyEmailContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().verifyEmail(token, email, c));
    }

    /**
     * initialAppPermission and createCustomerApplication below send the same request type; they
     * differ only in the customerApi method and the continuation class.
     */
    @Override
    public Object initialAppPermission(String token, UpdateLocationUpdateRequest body, Continuation completion) {
        InitialAppPermissionContinuation c = completion instanceof InitialAppPermissionContinuation && ((InitialAppPermissionContinuation) completion).state < 0
                ? (InitialAppPermissionContinuation) completion : new InitialAppPermissionContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().initialAppPermission(token, body, c));
    }

    @Override
    public Object createCustomerApplication(String token, UpdateLocationUpdateRequest body, Continuation completion) {
        CreateApplicationContinuation c = completion instanceof CreateApplicationContinuation && ((CreateApplicationContinuation) completion).state < 0
                ? (CreateApplicationContinuation) completion : new CreateApplicationContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().createCustomerApplication(token, body, c));
    }

    @Override
    public Object getPersonalDetailsMeta(String token, Continuation completion) {
        PersonalDetailsMetaContinuation c = completion instanceof PersonalDetailsMetaContinuation && ((PersonalDetailsMetaContinuation) completion).state < 0
                ? (PersonalDetailsMetaContinuation) completion : new PersonalDetailsMetaContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getPersonalDetailsMeta(token, c));
    }

    @Override
    public Object savePersonalDetails(String token, FullRequest body, Continuation completion) {
        PersonalDetailsSaveContinuation c = completion instanceof PersonalDetailsSaveContinuation && ((PersonalDetailsSaveContinuation) completion).state < 0
                ? (PersonalDetailsSaveContinuation) completion : new PersonalDetailsSaveContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().savePersonalDetails(token, body, c));
    }

    /**
     * A new call needs its own continuation class whose invokeSuspend re-enters that method,
     * because the reuse test above checks the class.
     */
    @Override
    public Object initKyc(String token, FetchAadharRequest body, Continuation completion) {
        InitKycContinuation c = completion instanceof InitKycContinuation && ((InitKycContinuation) completion).state < 0
                ? (InitKycContinuation) completion : new InitKycContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().initKyc(token, body, c));
    }

    @Override
    public Object authenticateOkyc(String token, ConfirmAadharOTPRequest body, Continuation completion) {
        AuthenticateOkycContinuation c = completion instanceof AuthenticateOkycContinuation && ((AuthenticateOkycContinuation) completion).state < 0
                ? (AuthenticateOkycContinuation) completion : new AuthenticateOkycContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().authenticateOkyc(token, body, c));
    }

    @Override
    public Object confirmAadhaar(String token, ConfirmAadhaarwithOTPRequest body, Continuation completion) {
        ConfirmAadhaarContinuation c = completion instanceof ConfirmAadhaarContinuation && ((ConfirmAadhaarContinuation) completion).state < 0
                ? (ConfirmAadhaarContinuation) completion : new ConfirmAadhaarContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().confirmAadhaar(token, body, c));
    }

    @Override
    public Object fetchPan(String token, UpdatePANRequest body, Continuation completion) {
        FetchPanContinuation c = completion instanceof FetchPanContinuation && ((FetchPanContinuation) completion).state < 0
                ? (FetchPanContinuation) completion : new FetchPanContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().fetchPan(token, body, c));
    }

    @Override
    public Object confirmPan(String token, ConfirmPanRequest body, Continuation completion) {
        ConfirmPanContinuation c = completion instanceof ConfirmPanContinuation && ((ConfirmPanContinuation) completion).state < 0
                ? (ConfirmPanContinuation) completion : new ConfirmPanContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().confirmPan(token, body, c));
    }

    @Override
    public Object moveBackConfirmPan(String token, Continuation completion) {
        MoveBackConfirmPanContinuation c = completion instanceof MoveBackConfirmPanContinuation && ((MoveBackConfirmPanContinuation) completion).state < 0
                ? (MoveBackConfirmPanContinuation) completion : new MoveBackConfirmPanContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().moveBackConfirmPan(token, c));
    }

    @Override
    public Object getCkycOtp(String token, Continuation completion) {
        CkycOtpContinuation c = completion instanceof CkycOtpContinuation && ((CkycOtpContinuation) completion).state < 0
                ? (CkycOtpContinuation) completion : new CkycOtpContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getCkycOtp(token, c));
    }

    @Override
    public Object submitCkycOtp(String token, OtpVerifyRequest body, Continuation completion) {
        CkycSubmitOtpContinuation c = completion instanceof CkycSubmitOtpContinuation && ((CkycSubmitOtpContinuation) completion).state < 0
                ? (CkycSubmitOtpContinuation) completion : new CkycSubmitOtpContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().submitCkycOtp(token, body, c));
    }

    /**
     * The boolean, like the token, is read only by the lambda, so only on the first entry.
     */
    @Override
    public Object confirmDigilockerRedirect(String token, boolean isSuccessful, Continuation completion) {
        DigilockerRedirectContinuation c = completion instanceof DigilockerRedirectContinuation && ((DigilockerRedirectContinuation) completion).state < 0
                ? (DigilockerRedirectContinuation) completion : new DigilockerRedirectContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().confirmDigilockerRedirect(token, isSuccessful, c));
    }

    @Override
    public Object scoreFaceMatch(String token, FaceMatchScoreRequest body, Continuation completion) {
        FaceMatchContinuation c = completion instanceof FaceMatchContinuation && ((FaceMatchContinuation) completion).state < 0
                ? (FaceMatchContinuation) completion : new FaceMatchContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().scoreFaceMatch(token, body, c));
    }

    @Override
    public Object getBanks(String token, Continuation completion) {
        BanksContinuation c = completion instanceof BanksContinuation && ((BanksContinuation) completion).state < 0
                ? (BanksContinuation) completion : new BanksContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getBanks(token, c));
    }

    @Override
    public Object captureBankDetails(String token, AccountRequest body, Continuation completion) {
        CaptureBankContinuation c = completion instanceof CaptureBankContinuation && ((CaptureBankContinuation) completion).state < 0
                ? (CaptureBankContinuation) completion : new CaptureBankContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().captureBankDetails(token, body, c));
    }

    @Override
    public Object captureExistingBankDetails(String token, ExistingAccount body, Continuation completion) {
        CaptureExistingBankContinuation c = completion instanceof CaptureExistingBankContinuation && ((CaptureExistingBankContinuation) completion).state < 0
                ? (CaptureExistingBankContinuation) completion : new CaptureExistingBankContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().captureExistingBankDetails(token, body, c));
    }

    /**
     * Same sequence as confirmDigilockerRedirect above, with its own continuation class.
     */
    @Override
    public Object confirmVkycRedirect(String token, boolean isSuccessful, Continuation completion) {
        VkycRedirectContinuation c = completion instanceof VkycRedirectContinuation && ((VkycRedirectContinuation) completion).state < 0
                ? (VkycRedirectContinuation) completion : new VkycRedirectContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().confirmVkycRedirect(token, isSuccessful, c));
    }

    @Override
    public Object getSanctionLetter(String token, LoanSummaryRequest body, Continuation completion) {
        SanctionLetterContinuation c = completion instanceof SanctionLetterContinuation && ((SanctionLetterContinuation) completion).state < 0
                ? (SanctionLetterContinuation) completion : new SanctionLetterContinuation(this, completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getSanctionLetter(token, body, c));
    }

    @Override
    public Object getLoanAgreement(String token, Continuation completion) {
        LoanAgreementContinuation c = completion instanceof LoanAgreementContinuation && ((LoanAgreementContinuation) completion).state < 0
                ? (LoanAgreementContinuation) completion : new LoanAgreementContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getLoanAgreement(token, c));
    }

    @Override
    public Object submitDocumentOtp(String token, SubmitDocumentOTP body, Continuation completion) {
        SubmitDocumentOtpContinuation c = completion instanceof SubmitDocumentOtpContinuation && ((SubmitDocumentOtpContinuation) completion).state < 0
                ? (SubmitDocumentOtpContinuation) completion : new SubmitDocumentOtpContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().submitDocumentOtp(token, body, c));
    }

    @Override
    public Object getLoanDisbursal(String token, Continuation completion) {
        LoanDisbursalContinuation c = completion instanceof LoanDisbursalContinuation && ((LoanDisbursalContinuation) completion).state < 0
                ? (LoanDisbursalContinuation) completion : new LoanDisbursalContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getLoanDisbursal(token, c));
    }

    @Override
    public Object getLoanRepaymentDetails(String token, Continuation completion) {
        LoanRepaymentContinuation c = completion instanceof LoanRepaymentContinuation && ((LoanRepaymentContinuation) completion).state < 0
                ? (LoanRepaymentContinuation) completion : new LoanRepaymentContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getLoanRepaymentDetails(token, c));
    }

    @Override
    public Object initiatePayIn(String token, Continuation completion) {
        InitiatePayInContinuation c = completion instanceof InitiatePayInContinuation && ((InitiatePayInContinuation) completion).state < 0
                ? (InitiatePayInContinuation) completion : new InitiatePayInContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().initiatePayIn(token, c));
    }

    /**
     * As with every call here, a result produced without suspending is returned on this first
     * entry, and the continuation built for it is never resumed.
     */
    @Override
    public Object getLoanHistory(String token, LoanHistoryRequest body, Continuation completion) {
        LoanHistoryContinuation c = completion instanceof LoanHistoryContinuation && ((LoanHistoryContinuation) completion).state < 0
                ? (LoanHistoryContinuation) completion : new LoanHistoryContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getLoanHistory(token, body, c));
    }

    /**
     * loanId is passed through as given, so a null id reaches customerApi unchanged; the answer is
     * mapped by step like every other call.
     */
    @Override
    public Object getLoanDetails(String token, String loanId, Continuation completion) {
        LoanDetailsContinuation c = completion instanceof LoanDetailsContinuation && ((LoanDetailsContinuation) completion).state < 0
                ? (LoanDetailsContinuation) completion : new LoanDetailsContinuation(this, (ContinuationImpl) completion);
        int state = c.state;
        c.state = 1;
        return step(state, c.result, () -> getCustomerApi().getLoanDetails(token, loanId, c));
    }
}
