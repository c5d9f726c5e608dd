/*
 * Supplies one view-model component of the activity on request: branch 0 returns the default
 * factory, branch 1 the view-model store, and any other branch the default creation extras.
 */
package app.callbacks

import com.torbevex.ui.ActivityTechnicalIssue

class TechnicalIssueStoreSupplier(val issue: ActivityTechnicalIssue, val branch: Int) : Function0<Any> {
    override fun invoke(): Any {
        when(branch){
            0 -> {
                return issue.defaultViewModelProviderFactory
            }
            1 -> {
                return issue.viewModelStore
            }
            else -> {
                return issue.defaultViewModelCreationExtras
            }
        }
    }
}
