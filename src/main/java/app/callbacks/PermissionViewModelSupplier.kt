/*
 * Returns one piece of the permission activity's view model setup by kind: 0 the default provider
 * factory, 1 the view model store, any other value the default creation extras.
 */
package app.callbacks

import com.torbevex.ui.PermissionActivity

class PermissionViewModelSupplier(
    private val activity: PermissionActivity,
    private val kind: Int
) : Function0<Any> {

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                return activity.defaultViewModelProviderFactory
            }

            1 -> {
                return activity.viewModelStore
            }

            else -> {
                return activity.defaultViewModelCreationExtras
            }
        }
    }
}
