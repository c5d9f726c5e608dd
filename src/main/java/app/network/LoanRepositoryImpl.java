package app.network;

/**
 * The repository's suspend calls as state machines over the continuation classes of this package.
 */
public final class LoanRepositoryImpl extends LoanRepository {

    public LoanRepositoryImpl(CustomerApi customerApi, AppVersionApi appVersionApi) {
        super(customerApi, appVersionApi);
    }
}
