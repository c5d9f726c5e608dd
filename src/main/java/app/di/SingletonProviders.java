/*
 * Holds one provider slot per view model and, on request, returns the slots keyed by each view
 * model's fully qualified class name. The slots are public, non-final fields, read at the moment
 * getHiltViewModelMap runs, so the map shows whatever each slot holds at that point. The key list
 * mirrors the one in ViewModelComponent.viewModelProviders, and the two lists must change
 * together.
 */
package app.di;

import androidx.lifecycle.ViewModel;
import dagger.internal.MapBuilder;
import java.util.Map;
import javax.inject.Provider;

/**
 * getHiltViewModelMap below overrides a method inherited through FragmentComponentBuilderBase.
 */
public final class SingletonProviders extends FragmentComponentBuilderBase {

    /**
     * Slots pair with the put calls below in order, slot0 with the first key and slot35 with the
     * last; renumbering a slot or reordering the puts changes which view model a class name
     * resolves to.
     */
    public SwitchingProvider slot0;
    public SwitchingProvider slot1;
    public SwitchingProvider slot2;
    public SwitchingProvider slot3;
    public SwitchingProvider slot4;
    public SwitchingProvider slot5;
    public SwitchingProvider slot6;
    public SwitchingProvider slot7;
    public SwitchingProvider slot8;
    public SwitchingProvider slot9;
    public SwitchingProvider slot10;
    public SwitchingProvider slot11;
    public SwitchingProvider slot12;
    public SwitchingProvider slot13;
    public SwitchingProvider slot14;
    public SwitchingProvider slot15;
    public SwitchingProvider slot16;
    public SwitchingProvider slot17;
    public SwitchingProvider slot18;
    public SwitchingProvider slot19;
    public SwitchingProvider slot20;
    public SwitchingProvider slot21;
    public SwitchingProvider slot22;
    public SwitchingProvider slot23;
    public SwitchingProvider slot24;
    public SwitchingProvider slot25;
    public SwitchingProvider slot26;
    public SwitchingProvider slot27;
    public SwitchingProvider slot28;
    public SwitchingProvider slot29;
    public SwitchingProvider slot30;
    public SwitchingProvider slot31;
    public SwitchingProvider slot32;
    public SwitchingProvider slot33;
    public SwitchingProvider slot34;
    public SwitchingProvider slot35;

    /**
     * The provider of each view model by class name: slot i for the i-th key of ViewModelComponent.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
        // Presized for 36 entries, the number of puts below. A fresh map is built on each call, so
        // a slot value set after one call shows up in the next.
        MapBuilder map = MapBuilder.newMapBuilder(36);
        map.put("com.torbevex.viewmodel.AadharInitiateViewModel", slot0);
        map.put("com.torbevex.viewmodel.AadharOTPViewModel", slot1);
        map.put("com.torbevex.viewmodel.AccountDisburalViewModel", slot2);
        map.put("com.torbevex.viewmodel.BankAccountsViewModel", slot3);
        map.put("com.torbevex.viewmodel.BankListViewModel", slot4);
        map.put("com.torbevex.viewmodel.CkycViewModel", slot5);
        map.put("com.torbevex.viewmodel.ConfirmAadharViewModel", slot6);
        map.put("com.torbevex.viewmodel.ConfirmPANViewModel", slot7);
        map.put("com.torbevex.viewmodel.DashboardViewModel", slot8);
        map.put("com.torbevex.viewmodel.DigiLockerViewModel", slot9);
        // Keys must match the class name exactly, case included; this one is spelled Viewmodel, as
        // is VideoKYCStatusViewmodel further down.
        map.put("com.torbevex.viewmodel.DigilockerStatusViewmodel", slot10);
        map.put("com.torbevex.viewmodel.FinalDisbursalViewModel", slot11);
        map.put("com.torbevex.viewmodel.LoanAggrementViewModel", slot12);
        map.put("com.torbevex.viewmodel.LoanHistoryViewModel", slot13);
        map.put("com.torbevex.viewmodel.LoanRejectionViewModel", slot14);
        map.put("com.torbevex.viewmodel.LoanStatementDetailsViewModel", slot15);
        map.put("com.torbevex.viewmodel.LoanStepViewModel", slot16);
        map.put("com.torbevex.viewmodel.LoanSummaryViewModel", slot17);
        map.put("com.torbevex.viewmodel.MarkForClosureViewModel", slot18);
        map.put("com.torbevex.viewmodel.MobileNumberViewModel", slot19);
        // For example, OTPViewModel is the 21st put, so its class name maps to slot20, counting
        // from zero.
        map.put("com.torbevex.viewmodel.OTPViewModel", slot20);
        map.put("com.torbevex.viewmodel.PanVerificationViewModel", slot21);
        map.put("com.torbevex.viewmodel.PannydropViewModel", slot22);
        map.put("com.torbevex.viewmodel.PaymentSuccessViewModel", slot23);
        map.put("com.torbevex.viewmodel.PermissionViewModel", slot24);
        map.put("com.torbevex.viewmodel.PersonalDetailsViewModel", slot25);
        map.put("com.torbevex.viewmodel.ProfileViewModel", slot26);
        map.put("com.torbevex.viewmodel.RepaymentDashboardViewModel", slot27);
        map.put("com.torbevex.viewmodel.RepaymentSummaryViewModel", slot28);
        map.put("com.torbevex.viewmodel.SelfieViewModel", slot29);
        map.put("com.torbevex.viewmodel.SplashViewModel", slot30);
        map.put("com.torbevex.viewmodel.TechnicalIssueViewModel", slot31);
        map.put("com.torbevex.viewmodel.VideoKYCStatusViewmodel", slot32);
        map.put("com.torbevex.viewmodel.VideoKycViewModel", slot33);
        map.put("com.torbevex.viewmodel.VkycStatusViewModel", slot34);
        map.put("com.torbevex.viewmodel.WelcomeViewModel", slot35);
        // The map holds the slot objects themselves, so any caching of view models depends on
        // those providers and not on this map.
        return map.build();
    }
}
