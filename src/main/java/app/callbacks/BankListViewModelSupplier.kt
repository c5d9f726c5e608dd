package app.callbacks

import com.torbevex.ui.ActivityBankList

/** Supplies one ViewModel dependency of the bank list screen per kind (as BankAccountViewModelSupplier). */
class BankListViewModelSupplier(
    private val list: ActivityBankList,
    private val kind: Int
) : Function0<Any> {

    /**
     * Any kind other than 0 and 1 gives the creation extras.
     */
    override fun invoke(): Any = when (kind) {
        0 -> list.defaultViewModelProviderFactory
        1 -> list.viewModelStore
        else -> list.defaultViewModelCreationExtras
    }
}
