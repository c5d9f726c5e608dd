/*
 * Returns one piece of the bank account screen's view model setup, fixed by kind at construction:
 * 0 gives the provider factory, 1 the store, and any other value the creation extras.
 */
package app.callbacks

import com.torbevex.ui.ActivityBankAccountDetails

class BankAccountViewModelSupplier(
    private val details: ActivityBankAccountDetails,
    private val kind: Int
) : Function0<Any> {

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                // defaultViewModelProviderFactory
                return details.defaultViewModelProviderFactory
            }

            1 -> {
                // viewModelStore
                return details.viewModelStore
            }

            else -> {
                // defaultViewModelCreationExtras
                return details.defaultViewModelCreationExtras
            }
        }
    }
}
