package app.di;

import components.RetainedScopeState;
import providers.ValueProvider;

/**
 * Each get returns a new RetainedScopeState; caching, if any, comes from the wrapper that owns
 * this provider.
 */
public final class ViewModelComponentBuilderProvider implements ValueProvider {
    @Override
    public final Object get() {
        return new RetainedScopeState();
    }
}
