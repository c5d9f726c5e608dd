package app.network;

/**
 * Holds the saved result and state for getSanctionLetter; resuming passes null arguments, so
 * inputs must come from this object.
 */
public final class SanctionLetterContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final LoanRepository repository;

    /**
     * Unlike its siblings, this constructor takes a kotlin.coroutines.Continuation as the caller's continuation.
     */
    public SanctionLetterContinuation(LoanRepository loanRepository, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = loanRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.state |= Integer.MIN_VALUE;
        return this.repository.getSanctionLetter(null, null, this);
    }
}
