/*
 * Supplies one of the activity's view-model dependencies on each call: mode 0 the provider
 * factory, mode 1 the store, any other mode the creation extras.
 */
package app.callbacks

import com.torbevex.ui.DigilockerStatusActivity

class ActivityViewModelSupplier(
    private val activity: DigilockerStatusActivity,
    private val mode: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (mode) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
