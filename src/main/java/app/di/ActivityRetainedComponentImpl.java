package app.di;

import providers.ProviderCache;
import providers.ValueProvider;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {

    public final ActivityRetainedComponentImpl self;
    public final SingletonComponentImpl singletonComponentImpl;
    public final ValueProvider builderProvider;

    public ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponentImpl) {
        this.self = this;
        this.singletonComponentImpl = singletonComponentImpl;
        // Wrapping through ProviderCache sits between callers and the provider that creates a new
        // RetainedScopeState on each get.
        this.builderProvider = ProviderCache.wrap(new ViewModelComponentBuilderProvider());
    }
}
