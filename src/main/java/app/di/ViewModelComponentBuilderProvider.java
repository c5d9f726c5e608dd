package app.di;

import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import javax.inject.Provider;

/**
 * Each get returns a new RetainedLifecycleImpl; caching, if any, comes from the wrapper that owns
 * this provider.
 */
public final class ViewModelComponentBuilderProvider implements Provider<Object> {
    @Override
    public final Object get() {
        return new RetainedLifecycleImpl();
    }
}
