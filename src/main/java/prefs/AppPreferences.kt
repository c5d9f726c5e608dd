package prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.torbevex.models.DynamicContentResponse
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import providers.KeyMap

/**
 * [kind] selects what this holds. Kind 0, made from a Context, reads the app's stored preferences
 * ("AppPrefs"). Kind 24 holds an activity component's view-model keys ([value], a KeyMap) and the
 * builder of its view-model component ([holder]), and makes the activity's view-model factory.
 */
class AppPreferences(
    @JvmField val kind: Int,
    @JvmField val value: Any?,
    @JvmField val holder: Any?
) {

    constructor(context: Context) : this(0, context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE), null)

    fun getString(key: String): String? = (value as SharedPreferences).getString(key, null)

    fun getPreferences(): SharedPreferences = value as SharedPreferences

    /**
     * A text of the stored dynamic content ("dynamic_content", the JSON of a
     * DynamicContentResponse), e.g. getStringSave("SPLASH_SCREEN", "NBFC_NAME"); null when absent.
     */
    fun getStringSave(section: String, key: String): String? {
        val json = getString("dynamic_content") ?: return null
        val content = Gson().fromJson(json, DynamicContentResponse::class.java)
        return content?.response?.get(section)?.get(key)
    }

    /**
     * View models whose class name is a key come from the graph, with their constructor
     * arguments; any other class goes to [delegate].
     */
    fun fromActivity(delegate: ViewModelProvider.Factory): ViewModelProvider.Factory =
        HiltViewModelFactory((value as KeyMap).map.keys, delegate, holder as ViewModelComponentBuilder)
}
