/*
 * Each class here only registers, from its initializer, BaseActivity's one-shot listener that
 * builds the activity component. Because the listener is added at construction, it is in place
 * before ComponentActivity's onCreate dispatches context availability. So the component exists by
 * the time a subclass's own onCreate body runs.
 */
package com.torbevex.ui

// The Hilt_ bases of the screens that take their bindings from the DI graph (no Hilt processor
// runs, so they are written here); Hilt_VideokycStatusActivity and Hilt_WebViewVkyc inject through
// app.callbacks.HiltInjectCallback, in their own files.
abstract class Hilt_ActivityBankAccountDetails : SecureBaseActivity() { init { injectOnContextAvailable() } }
/**
 * Every base here is the same and abstract, so only a subclass is created; because the hook sits
 * in init, it runs whatever constructor the subclass has.
 */
abstract class Hilt_ActivityBankList : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_ActivityCKYC : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_ActivityFinalDisbursal : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_ActivityLoanRejection : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_ActivityProfile : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_ActivityRepayment : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_ActivityTechnicalIssue : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_ActivityVerifyBank : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_ActivityVideoKyc : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_ActivityVkycStatus : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_ActivityWelcome : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_BankAccountsActivity : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_MobileNumberActivity : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_OTPActivity : SecureBaseActivity() { init { injectOnContextAvailable() } }
abstract class Hilt_PermissionActivity : SecureBaseActivity() { init { injectOnContextAvailable() } }
