package app.callbacks

import com.torbevex.ui.ActivityAccountDisbursal
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

// kind selects what is read from the activity: 0 the view model factory, 1 the view model store, otherwise the creation extras.
class DisbursalViewModelAccessor(val disbursal: ActivityAccountDisbursal, val kind: Int) : Lambda<Any>(0), Function0<Any> {
    /**
     * Reads the activity on each call rather than caching it, so every lookup sees the activity's
     * current factory, store and extras.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> this.disbursal.defaultViewModelProviderFactory
            1 -> this.disbursal.viewModelStore
            else -> this.disbursal.defaultViewModelCreationExtras
        }
    }
}
