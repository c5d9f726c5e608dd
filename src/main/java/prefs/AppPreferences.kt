package prefs

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.torbevex.models.DynamicContentResponse
import com.torbevex.ui.ActivityTechnicalIssue
import com.torbevex.viewmodel.TechnicalIssueViewModel
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import providers.KeyMap

/**
 * [kind] selects what this holds. Kind 0, made from a Context, reads the app's stored preferences
 * ("AppPrefs"). Kind 24 holds an activity component's view-model keys ([value], a KeyMap) and the
 * builder of its view-model component ([holder]), and makes the activity's view-model factory.
 * Kind 15 is the technical-issue screen's view binding: [root] its layout, [button] try again.
 * Kind 22 is that screen's step after a state that ApiResultHandler calls back with the token: it
 * asks for the state again ([value] the TechnicalIssueViewModel, [holder] the screen).
 */
class AppPreferences(
    @JvmField val kind: Int,
    @JvmField val value: Any?,
    @JvmField val holder: Any?
) : (String?, Long) -> Unit {

    /**
     * Valid only for kind 15. For other kinds the cast throws.
     */
    val root: View get() = value as View

    val button: Any? get() = holder

    /**
     * Kinds other than 22 do nothing, and timeout is not read.
     */
    override fun invoke(token: String?, timeout: Long) {
        when (kind) {
            22 -> {
                // A screen that is already leaving asks for nothing more.
                val screen = holder as ActivityTechnicalIssue
                if (!screen.isFinishing && !screen.isDestroyed) (value as TechnicalIssueViewModel).getState(token)
            }
        }
    }

    /**
     * Kind 0: value is the private "AppPrefs" SharedPreferences, and holder is unused.
     */
    constructor(context: Context) : this(0, context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE), null)

    /**
     * Null when the key is absent.
     */
    fun getString(key: String): String? = (value as SharedPreferences).getString(key, null)

    fun getPreferences(): SharedPreferences = value as SharedPreferences

    /**
     * A text of the stored dynamic content ("dynamic_content", the JSON of a
     * DynamicContentResponse), e.g. getStringSave("SPLASH_SCREEN", "NBFC_NAME"); null when absent.
     */
    fun getStringSave(section: String, key: String): String? {
        val json = getString("dynamic_content") ?: return null
        // Malformed JSON throws from Gson. The null checks only cover a missing section or key.
        val content = Gson().fromJson(json, DynamicContentResponse::class.java)
        return content?.response?.get(section)?.get(key)
    }

    /**
     * View models whose class name is a key come from the graph, with their constructor
     * arguments; any other class goes to [delegate].
     */
    fun fromActivity(delegate: ViewModelProvider.Factory): ViewModelProvider.Factory =
        HiltViewModelFactory((value as KeyMap).map.keys, delegate, holder as ViewModelComponentBuilder)

    /**
     * apply writes to disk in the background. Passing a null value removes the key.
     */
    fun saveString(key: String, value: String?) {
        (this.value as SharedPreferences).edit().putString(key, value).apply()
    }

    /**
     * Written in the background with apply, like saveString.
     */
    fun saveBoolean(key: String, value: Boolean) {
        (this.value as SharedPreferences).edit().putBoolean(key, value).apply()
    }
}
