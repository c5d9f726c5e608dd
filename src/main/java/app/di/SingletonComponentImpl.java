/*
 * App-wide component that holds six memoized bindings, each a SwitchingProvider picked by id, plus
 * the ComponentHolder given at construction. It builds activity-retained components on request and
 * gives each one this instance, so lower components reach the same cached bindings.
 */
package app.di;

import com.torbevex.utils.ComponentHolder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

public final class SingletonComponentImpl implements ApplicationInjector, SingletonComponent, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {

    public final Provider<Object> loanRepositoryProvider;
    public final Provider<Object> customerApiProvider;
    public final Provider<Object> retrofitProvider;
    public final Provider<Object> okHttpClientProvider;
    public final Provider<Object> appVersionApiProvider;
    public final Provider<Object> applicationContextProvider;
    /**
     * Same object as this; the builder lambda reads it to give each retained component its parent.
     */
    public final SingletonComponentImpl self;
    /**
     * Kept exactly as passed to the constructor and not changed afterwards.
     */
    public final ComponentHolder appContext;

    public SingletonComponentImpl(ComponentHolder appContextModule) {
        this.self = this;
        this.appContext = appContextModule;
        // Each binding is a SwitchingProvider keyed by its id 0-5 and wrapped by DoubleCheck;
        // creation order does not affect the ids.
        this.okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider(this, 3, 0));
        // Through DoubleCheck, the first get of a binding creates its object and later gets return
        // that same object, also across threads.
        this.retrofitProvider = DoubleCheck.provider(new SwitchingProvider(this, 2, 0));
        this.customerApiProvider = DoubleCheck.provider(new SwitchingProvider(this, 1, 0));
        this.applicationContextProvider = DoubleCheck.provider(new SwitchingProvider(this, 5, 0));
        this.appVersionApiProvider = DoubleCheck.provider(new SwitchingProvider(this, 4, 0));
        this.loanRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(this, 0, 0));
    }

    /**
     * A new activity-retained component, one for each activity while it is retained.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Returns a new retained component on each call; all of them share this singleton and its
        // cached bindings.
        return () -> new ActivityRetainedComponentImpl(self);
    }
}
