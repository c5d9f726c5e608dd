/*
 * Returns one piece of the repayment activity's view model setup by kind: 0 the default provider
 * factory, 1 the view model store, any other value the default creation extras.
 */
package app.callbacks

import com.torbevex.ui.ActivityRepayment

class RepaymentViewModelSupplier(
    private val repayment: ActivityRepayment,
    private val kind: Int
) : Function0<Any> {

    override fun invoke(): Any {
        when (kind) {

            0 -> {
                return repayment.defaultViewModelProviderFactory
            }

            1 -> {
                return repayment.viewModelStore
            }

            else -> {
                return repayment.defaultViewModelCreationExtras
            }
        }
    }
}
