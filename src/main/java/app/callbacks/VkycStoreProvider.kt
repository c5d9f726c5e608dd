/*
 * Returns the video KYC activity's default ViewModel factory (kind 0), its ViewModelStore (kind 1)
 * or its default creation extras (other kinds).
 */
package app.callbacks

import com.torbevex.ui.ActivityVkycStatus

internal class VkycStoreProvider(
  private val status: ActivityVkycStatus,
  private val kind: Int
) : Function0<Any?> {

  override fun invoke(): Any? = when (kind) {
    0 -> status.defaultViewModelProviderFactory
    1 -> status.viewModelStore
    else -> status.defaultViewModelCreationExtras
  }
}
