/*
 * Activity-level component that ActivityRetainedComponentImpl builds on each activity component
 * request, passing in the singleton component and itself. It stores both parents and uses them in
 * two ways. viewModelProviders builds a fresh map from each of 36 view model class names to the
 * Boolean its key module gives, wraps it in a KeyMap, and returns it with a holder of both parents
 * inside an AppPreferences. fragmentComponentBuilder hands out fragment components that keep only
 * a reference back to this object, so fragments reach the parents through it.
 */
package app.di;

import androidx.fragment.app.Fragment;

import checks.Checks;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.internal.MapBuilder;
import java.util.Map;
import prefs.AppPreferences;
import providers.KeyMap;

import com.torbevex.utils.ComponentHolder;
import com.torbevex.viewmodel.AadharInitiateViewModel_HiltModules;
import com.torbevex.viewmodel.AadharOTPViewModel_HiltModules;
import com.torbevex.viewmodel.AccountDisburalViewModel_HiltModules;
import com.torbevex.viewmodel.BankAccountsViewModel_HiltModules;
import com.torbevex.viewmodel.BankListViewModel_HiltModules;
import com.torbevex.viewmodel.CkycViewModel_HiltModules;
import com.torbevex.viewmodel.ConfirmAadharViewModel_HiltModules;
import com.torbevex.viewmodel.ConfirmPANViewModel_HiltModules;
import com.torbevex.viewmodel.DashboardViewModel_HiltModules;
import com.torbevex.viewmodel.DigiLockerViewModel_HiltModules;
import com.torbevex.viewmodel.DigilockerStatusViewmodel_HiltModules;
import com.torbevex.viewmodel.FinalDisbursalViewModel_HiltModules;
import com.torbevex.viewmodel.LoanAggrementViewModel_HiltModules;
import com.torbevex.viewmodel.LoanHistoryViewModel_HiltModules;
import com.torbevex.viewmodel.LoanRejectionViewModel_HiltModules;
import com.torbevex.viewmodel.LoanStatementDetailsViewModel_HiltModules;
import com.torbevex.viewmodel.LoanStepViewModel_HiltModules;
import com.torbevex.viewmodel.LoanSummaryViewModel_HiltModules;
import com.torbevex.viewmodel.MarkForClosureViewModel_HiltModules;
import com.torbevex.viewmodel.MobileNumberViewModel_HiltModules;
import com.torbevex.viewmodel.OTPViewModel_HiltModules;
import com.torbevex.viewmodel.PanVerificationViewModel_HiltModules;
import com.torbevex.viewmodel.PannydropViewModel_HiltModules;
import com.torbevex.viewmodel.PaymentSuccessViewModel_HiltModules;
import com.torbevex.viewmodel.PermissionViewModel_HiltModules;
import com.torbevex.viewmodel.PersonalDetailsViewModel_HiltModules;
import com.torbevex.viewmodel.ProfileViewModel_HiltModules;
import com.torbevex.viewmodel.RepaymentDashboardViewModel_HiltModules;
import com.torbevex.viewmodel.RepaymentSummaryViewModel_HiltModules;
import com.torbevex.viewmodel.SelfieViewModel_HiltModules;
import com.torbevex.viewmodel.SplashViewModel_HiltModules;
import com.torbevex.viewmodel.TechnicalIssueViewModel_HiltModules;
import com.torbevex.viewmodel.VideoKYCStatusViewmodel_HiltModules;
import com.torbevex.viewmodel.VideoKycViewModel_HiltModules;
import com.torbevex.viewmodel.VkycStatusViewModel_HiltModules;
import com.torbevex.viewmodel.WelcomeViewModel_HiltModules;

public final class ViewModelComponent extends ApplicationComponentBase {

    /**
     * Same object as this; the anonymous builder below reads it, because inside that class this
     * would mean the builder itself.
     */
    public final ViewModelComponent self = this;
    public final SingletonComponentImpl singletonComponentImpl;
    /**
     * The retained component that created this one; the same instance is passed to every activity
     * component it builds, so the holder made in viewModelProviders points at that shared retained
     * component.
     */
    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public ViewModelComponent(SingletonComponentImpl singletonC, ActivityRetainedComponentImpl activityRetainedC) {
        this.singletonComponentImpl = singletonC;
        this.activityRetainedComponentImpl = activityRetainedC;
    }

    /**
     * Builds new maps and holders on every call and caches nothing, so a caller that needs one
     * shared instance must keep the result.
     */
    public final AppPreferences viewModelProviders() {
        // Checks the literal size given to the map builder on the next line. Both read 36, one per
        // put below, so change them together when adding or removing a view model.
        Checks.checkNonNegative(36, "expectedSize");
        MapBuilder<String, Boolean> mapBuilder = MapBuilder.newMapBuilder(36);
        // Keys are fully qualified class names in alphabetical order, the same order
        // SingletonProviders uses; for example, DashboardViewModel is the ninth key here and slot8
        // there.
        mapBuilder.put("com.torbevex.viewmodel.AadharInitiateViewModel", AadharInitiateViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.AadharOTPViewModel", AadharOTPViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.AccountDisburalViewModel", AccountDisburalViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.BankAccountsViewModel", BankAccountsViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.BankListViewModel", BankListViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.CkycViewModel", CkycViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.ConfirmAadharViewModel", ConfirmAadharViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.ConfirmPANViewModel", ConfirmPANViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.DashboardViewModel", DashboardViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.DigiLockerViewModel", DigiLockerViewModel_HiltModules.KeyModule.provide());
        // Key strings must match the class name exactly, case included, so this one ends in
        // Viewmodel and not ViewModel; the same holds for VideoKYCStatusViewmodel below.
        mapBuilder.put("com.torbevex.viewmodel.DigilockerStatusViewmodel", DigilockerStatusViewmodel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.FinalDisbursalViewModel", FinalDisbursalViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.LoanAggrementViewModel", LoanAggrementViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.LoanHistoryViewModel", LoanHistoryViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.LoanRejectionViewModel", LoanRejectionViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.LoanStatementDetailsViewModel", LoanStatementDetailsViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.LoanStepViewModel", LoanStepViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.LoanSummaryViewModel", LoanSummaryViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.MarkForClosureViewModel", MarkForClosureViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.MobileNumberViewModel", MobileNumberViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.OTPViewModel", OTPViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.PanVerificationViewModel", PanVerificationViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.PannydropViewModel", PannydropViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.PaymentSuccessViewModel", PaymentSuccessViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.PermissionViewModel", PermissionViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.PersonalDetailsViewModel", PersonalDetailsViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.ProfileViewModel", ProfileViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.RepaymentDashboardViewModel", RepaymentDashboardViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.RepaymentSummaryViewModel", RepaymentSummaryViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.SelfieViewModel", SelfieViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.SplashViewModel", SplashViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.TechnicalIssueViewModel", TechnicalIssueViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.VideoKYCStatusViewmodel", VideoKYCStatusViewmodel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.VideoKycViewModel", VideoKycViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.VkycStatusViewModel", VkycStatusViewModel_HiltModules.KeyModule.provide());
        mapBuilder.put("com.torbevex.viewmodel.WelcomeViewModel", WelcomeViewModel_HiltModules.KeyModule.provide());
        Map<String, Boolean> build = mapBuilder.build();
        // The finished Boolean map is wrapped in a KeyMap, the first of the two parts passed to
        // AppPreferences below.
        KeyMap keyMap = new KeyMap(build);
        ActivityRetainedComponentImpl activityRetainedComponentImpl = this.activityRetainedComponentImpl;
        SingletonComponentImpl singletonComponentImpl = this.singletonComponentImpl;
        // The holder is given the two parents this component was built with, not new ones, so it
        // sees the same cached singleton bindings and retained lifecycle as the rest of the
        // activity.
        ComponentHolder componentHolder = new ComponentHolder(15, singletonComponentImpl, activityRetainedComponentImpl);
        // Each call returns a new AppPreferences wrapping the new key map and holder; no other
        // state of this component goes into the result.
        return new AppPreferences(24, keyMap, componentHolder);
    }

    /**
     * The fragment component of a fragment of this activity; it reaches the rest through this one.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        // Each call returns a new builder, and each build on it returns a new
        // FragmentComponentImpl; nothing is cached per fragment.
        return new FragmentComponentBuilder() {
            @Override
            public FragmentComponentBuilder fragment(Fragment fragment) {
                // The fragment argument is ignored, so every fragment of this activity gets an
                // equivalent component.
                return this;
            }

            @Override
            public FragmentComponent build() {
                // Passes self, the outer component, because this here is the builder; the fragment
                // component reaches the singleton and retained components only through it.
                return new FragmentComponentImpl(self);
            }
        };
    }
}
