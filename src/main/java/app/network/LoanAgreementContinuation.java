/*
 * Continuation for LoanRepository.getLoanAgreement. On resume it saves the value, sets the sign
 * bit of state, and calls the method again with a null token.
 */
package app.network;

public final class LoanAgreementContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    /**
     * Its other bits survive the OR below, so only the sign bit differs between a fresh call and a
     * resumed one.
     */
    public int state;
    public final LoanRepository repository;

    public LoanAgreementContinuation(LoanRepository loanRepository, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.repository = loanRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.state |= Integer.MIN_VALUE;
        return this.repository.getLoanAgreement(null, this);
    }
}
