package com.torbevex.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.di.ViewModelComponent
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Base of the app's activities, joined to the DI graph: the activity component comes from the
 * application's graph, and `by viewModels()` gets each of the graph's view models built with its
 * constructor arguments; other view models come from the default factory.
 */
abstract class BaseActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    /**
     * Built on first use; each activity has its own manager.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    /**
     * Set by a Hilt_ base when it injects, so injection runs once per activity.
     */
    @JvmField
    var injected = false

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Read on every access, so the component is asked for whenever a factory is needed.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ViewModelComponent).viewModelProviders()
            .fromActivity(super.defaultViewModelProviderFactory)

    /**
     * Injects from the activity component once the activity has its context, as a Hilt_ base
     * does; the screens inject no fields, so this makes the component.
     */
    protected fun injectOnContextAvailable() {
        addOnContextAvailableListener {
            // The flag keeps a repeated listener call from injecting twice.
            if (!injected) {
                injected = true
                generatedComponent()
            }
        }
    }
}
