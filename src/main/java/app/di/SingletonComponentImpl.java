package app.di;

import com.torbevex.utils.ComponentHolder;
import generated.GeneratedComponentMarker;
import providers.ProviderCache;
import providers.ValueProvider;
import singleton.SingletonScopeComponent;

public final class SingletonComponentImpl implements ApplicationInjector, SingletonScopeComponent, dagger.hilt.android.internal.managers.d_2, GeneratedComponentMarker {

    public final ValueProvider provider0;
    public final ValueProvider provider1;
    public final ValueProvider provider2;
    public final ValueProvider provider3;
    public final ValueProvider provider4;
    public final ValueProvider provider5;
    public final SingletonComponentImpl self;
    public final ComponentHolder appContext;

    /**
     * The application-context holder is stored before any provider is built, because each
     * SwitchingProvider receives this instance and may read its fields when invoked.
     */
    public SingletonComponentImpl(ComponentHolder appContextModule) {
        this.self = this;
        this.appContext = appContextModule;
        // Each binding is a SwitchingProvider keyed by its id 0-5 and wrapped by ProviderCache;
        // creation order does not affect the ids.
        this.provider3 = ProviderCache.wrap(new SwitchingProvider(this, 3, 0));
        this.provider2 = ProviderCache.wrap(new SwitchingProvider(this, 2, 0));
        this.provider1 = ProviderCache.wrap(new SwitchingProvider(this, 1, 0));
        this.provider5 = ProviderCache.wrap(new SwitchingProvider(this, 5, 0));
        this.provider4 = ProviderCache.wrap(new SwitchingProvider(this, 4, 0));
        this.provider0 = ProviderCache.wrap(new SwitchingProvider(this, 0, 0));
    }
}
