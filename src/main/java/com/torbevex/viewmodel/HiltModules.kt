/*
 * Declares one holder class per view model, 36 in all, each with a nested KeyModule object whose
 * provide() returns true. @JvmStatic makes provide() callable from Java as a static member of
 * KeyModule. The classes carry no state, and nothing here depends on call order; only the class
 * names and this fixed shape matter.
 */
package com.torbevex.viewmodel

// The key of each view model that the DI graph builds (ViewModelComponent lists them by class
// name); each has its slot in SingletonProviders.
class AadharInitiateViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class AadharOTPViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class AccountDisburalViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class BankAccountsViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class BankListViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class CkycViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
/**
 * ConfirmAadharViewModel's only constructor parameter is a LoanRepository, so any graph that uses
 * this key must be able to supply one.
 */
class ConfirmAadharViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
/**
 * ConfirmPANViewModel likewise takes only a LoanRepository.
 */
class ConfirmPANViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class DashboardViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class DigiLockerViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
/**
 * The name follows DigilockerStatusViewmodel exactly, lower-case v included. A holder named after
 * DigilockerStatusViewModel would not match that class.
 */
class DigilockerStatusViewmodel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class FinalDisbursalViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class LoanAggrementViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class LoanHistoryViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class LoanRejectionViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class LoanStatementDetailsViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class LoanStepViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class LoanSummaryViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
/**
 * MarkForClosureViewModel, like every view model in this package whose code is shown, needs only a
 * LoanRepository.
 */
class MarkForClosureViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class MobileNumberViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class OTPViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class PanVerificationViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class PannydropViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class PaymentSuccessViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class PermissionViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class PersonalDetailsViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class ProfileViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
/**
 * RepaymentDashboardViewModel and RepaymentSummaryViewModel are two distinct classes with separate
 * holders.
 */
class RepaymentDashboardViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class RepaymentSummaryViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class SelfieViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class SplashViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class TechnicalIssueViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class VideoKYCStatusViewmodel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class VideoKycViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
class VkycStatusViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
/**
 * A view model added to the graph gets a holder in this same form, plus its slot in
 * SingletonProviders.
 */
class WelcomeViewModel_HiltModules { object KeyModule { @JvmStatic fun provide() = true } }
