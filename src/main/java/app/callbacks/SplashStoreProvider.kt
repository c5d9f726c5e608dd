/*
 * Returns the splash activity's default ViewModel factory (kind 0), its ViewModelStore (kind 1) or
 * its default creation extras (otherwise).
 */
package app.callbacks

import com.torbevex.ui.SplashActivity

internal class SplashStoreProvider(
  val activity: SplashActivity,
  private val kind: Int
) : Function0<Any?> {
  override fun invoke(): Any? = when (kind) {
    0 -> activity.defaultViewModelProviderFactory
    1 -> activity.viewModelStore
    else -> activity.defaultViewModelCreationExtras
  }
}
