package app.network;

/**
 * Holds the saved result and state for getCustomerState; resuming passes a null argument, so
 * inputs must come from this object.
 */
public final class CustomerStateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final LoanRepository repository;

    public CustomerStateContinuation(LoanRepository loanRepository, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.repository = loanRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Saves the resumed value before re-entering, so getPendingRequest can read it once the
        // resumed flag is set.
        this.result = result;
        // sign bit marks a resumed call
        this.state |= Integer.MIN_VALUE;
        // Passes null for token. getCustomerState reuses this object and step reads the saved
        // result without sending again, so the token is never read.
        return this.repository.getCustomerState(null, this);
    }
}
