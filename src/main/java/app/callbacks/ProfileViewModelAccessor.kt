package app.callbacks

import com.torbevex.ui.ActivityProfile
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

// kind selects what is read from the activity: 0 the view model factory, 1 the view model store, otherwise the creation extras.
class ProfileViewModelAccessor(val profile: ActivityProfile, val kind: Int) : Lambda<Any>(0), Function0<Any> {
    /**
     * Each call reads the activity again, so the result reflects its current state; any kind other
     * than 0 or 1 falls through to the creation extras.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> this.profile.defaultViewModelProviderFactory
            1 -> this.profile.viewModelStore
            else -> this.profile.defaultViewModelCreationExtras
        }
    }
}
