/*
 * Builds one object of the dependency graph on each call to get. Kind 0 builds the network stack
 * from the singleton component's other providers, and any other kind builds a new view model. The
 * chain goes LoanRepository from CustomerApi and AppVersionApi, both of those from Retrofit, and
 * Retrofit from the Context and OkHttpClient. So one get for the repository can draw the whole
 * stack through the component's providers. Each view model gets the repository, which is fetched
 * once before the view model switch.
 */
package app.di;

import android.content.Context;

import app.network.AppVersionApi;
import app.network.CustomerApi;
import app.network.LoanRepository;
import app.network.NetworkModule;
import com.torbevex.viewmodel.AadharInitiateViewModel;
import com.torbevex.viewmodel.AadharOTPViewModel;
import com.torbevex.viewmodel.BankAccountsViewModel;
import com.torbevex.viewmodel.BankListViewModel;
import com.torbevex.viewmodel.CkycViewModel;
import com.torbevex.viewmodel.PannydropViewModel;
import com.torbevex.viewmodel.ConfirmAadharViewModel;
import com.torbevex.viewmodel.ConfirmPANViewModel;
import com.torbevex.viewmodel.DigilockerStatusViewmodel;
import com.torbevex.viewmodel.AccountDisburalViewModel;
import com.torbevex.viewmodel.FinalDisbursalViewModel;
import com.torbevex.viewmodel.LoanAggrementViewModel;
import com.torbevex.viewmodel.LoanHistoryViewModel;
import com.torbevex.viewmodel.LoanRejectionViewModel;
import com.torbevex.viewmodel.MarkForClosureViewModel;
import com.torbevex.viewmodel.LoanStatementDetailsViewModel;
import com.torbevex.viewmodel.LoanStepViewModel;
import com.torbevex.viewmodel.LoanSummaryViewModel;
import com.torbevex.viewmodel.MobileNumberViewModel;
import com.torbevex.viewmodel.OTPViewModel;
import com.torbevex.viewmodel.PanVerificationViewModel;
import com.torbevex.viewmodel.PaymentSuccessViewModel;
import com.torbevex.viewmodel.PermissionViewModel;
import com.torbevex.viewmodel.ProfileViewModel;
import com.torbevex.viewmodel.RepaymentDashboardViewModel;
import com.torbevex.viewmodel.RepaymentSummaryViewModel;
import com.torbevex.viewmodel.PersonalDetailsViewModel;
import com.torbevex.viewmodel.SelfieViewModel;
import com.torbevex.viewmodel.SplashViewModel;
import com.torbevex.viewmodel.TechnicalIssueViewModel;
import com.torbevex.viewmodel.VideoKYCStatusViewmodel;
import com.torbevex.viewmodel.VideoKycViewModel;
import com.torbevex.viewmodel.VkycStatusViewModel;
import com.torbevex.viewmodel.WelcomeViewModel;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * One binding of the graph, chosen by {@code id}. Kind 0 are the singletons, each wrapped once by
 * DoubleCheck in SingletonComponentImpl: 0 LoanRepository, 1 CustomerApi, 2 Retrofit,
 * 3 OkHttpClient, 4 AppVersionApi, 5 the application Context. Kind 1 are the view models: id is the
 * slot of SingletonProviders, in the order of the keys in ViewModelComponent, and each get builds a
 * new view model with the singleton LoanRepository.
 */
public final class SwitchingProvider implements Provider<Object> {

    /**
     * The source of the providers that the singleton cases call, and of the repository that each
     * view model receives.
     */
    public final SingletonComponentImpl singletonComponentImpl;
    /**
     * Its meaning depends on kind. Id 0 is the LoanRepository under kind 0 but
     * AadharInitiateViewModel under any other kind.
     */
    public final int id;
    /**
     * 0 selects the singleton switch; every other value selects the view model switch.
     */
    public final int kind;

    public SwitchingProvider(SingletonComponentImpl singletonComponentImpl, int id, int kind) {
        this.singletonComponentImpl = singletonComponentImpl;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public Object get() {
        SingletonComponentImpl singleton = singletonComponentImpl;
        if (kind == 0) {
            switch (id) {
                case 0:
                    // The two APIs are asked of the component's providers, not built here, so
                    // whether they are shared is decided by those providers.
                    return NetworkModule.loanRepository((CustomerApi) singleton.customerApiProvider.get(), (AppVersionApi) singleton.appVersionApiProvider.get());
                case 1:
                    // Case 4 also takes the Retrofit from this same retrofitProvider.
                    return NetworkModule.customerApi((Retrofit) singleton.retrofitProvider.get());
                case 2:
                    // Retrofit needs the application Context (case 5) and the client (case 3),
                    // each fetched through its provider.
                    return NetworkModule.retrofit((Context) singleton.applicationContextProvider.get(), (OkHttpClient) singleton.okHttpClientProvider.get());
                case 3:
                    // The end of the chain: it takes nothing from the component.
                    return NetworkModule.okHttpClient();
                case 4:
                    return NetworkModule.appVersionApi((Retrofit) singleton.retrofitProvider.get());
                case 5:
                    // Returns the context the component already holds rather than creating one.
                    return singleton.appContext.value;
                default:
                    // An id outside 0 to 5 under kind 0 throws here instead of returning null.
                    throw new AssertionError(id);
            }
        }
        // Fetched before the switch, so it is fetched even for an id that ends in the exception
        // below.
        LoanRepository repository = (LoanRepository) singleton.loanRepositoryProvider.get();
        switch (id) {
            case 0: return new AadharInitiateViewModel(repository);
            case 1: return new AadharOTPViewModel(repository);
            case 2: return new AccountDisburalViewModel(repository);
            case 3: return new BankAccountsViewModel(repository);
            case 4: return new BankListViewModel(repository);
            case 5: return new CkycViewModel(repository);
            case 6: return new ConfirmAadharViewModel(repository);
            case 7: return new ConfirmPANViewModel(repository);
            case 10: return new DigilockerStatusViewmodel(repository);
            case 11: return new FinalDisbursalViewModel(repository);
            case 12: return new LoanAggrementViewModel(repository);
            case 13: return new LoanHistoryViewModel(repository);
            case 14: return new LoanRejectionViewModel(repository);
            case 15: return new LoanStatementDetailsViewModel(repository);
            case 16: return new LoanStepViewModel(repository);
            case 17: return new LoanSummaryViewModel(repository);
            case 18: return new MarkForClosureViewModel(repository);
            case 19: return new MobileNumberViewModel(repository);
            case 20: return new OTPViewModel(repository);
            case 21: return new PanVerificationViewModel(repository);
            case 22: return new PannydropViewModel(repository);
            case 23: return new PaymentSuccessViewModel(repository);
            case 24: return new PermissionViewModel(repository);
            case 26: return new ProfileViewModel(repository);
            case 27: return new RepaymentDashboardViewModel(repository);
            case 28: return new RepaymentSummaryViewModel(repository);
            // A switch matches by value, so this case's place after 28 does not change which id it
            // serves.
            case 25: return new PersonalDetailsViewModel(repository);
            case 29: return new SelfieViewModel(repository);
            case 30: return new SplashViewModel(repository);
            case 31: return new TechnicalIssueViewModel(repository);
            case 32: return new VideoKYCStatusViewmodel(repository);
            case 33: return new VideoKycViewModel(repository);
            case 34: return new VkycStatusViewModel(repository);
            case 35: return new WelcomeViewModel(repository);
            // Slots 8 and 9 (DashboardViewModel, DigiLockerViewModel) have no view model: nothing in
            // the app asks for them. A case is the index of its key in ViewModelComponent, which
            // SingletonProviders.getHiltViewModelMap maps to that slot.
            default:
                // Reached for slots 8 and 9 and for any id below 0 or above 35. Such an id fails
                // here instead of giving a null view model.
                throw new IllegalStateException("No view model for slot " + id);
        }
    }
}
