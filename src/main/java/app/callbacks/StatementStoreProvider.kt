/*
 * Returns the statement activity's default ViewModel factory (kind 0), its ViewModelStore (kind 1)
 * or its default creation extras (other kinds).
 */
package app.callbacks

import com.torbevex.ui.StatementActivity

internal class StatementStoreProvider(
  private val activity: StatementActivity,
  private val kind: Int
) : Function0<Any?> {

  override fun invoke(): Any? = when (kind) {
    0 -> activity.defaultViewModelProviderFactory
    1 -> activity.viewModelStore
    else -> activity.defaultViewModelCreationExtras
  }

}
