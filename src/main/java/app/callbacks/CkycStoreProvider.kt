/*
 * Returns the CKYC activity's default ViewModel factory (kind 0), its ViewModelStore (kind 1) or
 * its default creation extras (any other kind).
 */
package app.callbacks

import com.torbevex.ui.ActivityCKYC

internal  class CkycStoreProvider(
  private val activity: ActivityCKYC,
  private val kind: Int
) : Function0<Any?> {

  override fun invoke(): Any? = when (kind) {
    0 -> activity.defaultViewModelProviderFactory
    1 -> activity.viewModelStore
    else -> activity.defaultViewModelCreationExtras
  }

}
