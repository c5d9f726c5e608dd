package app.di;

import com.torbevex.utils.ComponentHolder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

public final class SingletonComponentImpl implements ApplicationInjector, SingletonComponent, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {

    public final Provider<Object> provider0;
    public final Provider<Object> provider1;
    public final Provider<Object> provider2;
    public final Provider<Object> provider3;
    public final Provider<Object> provider4;
    public final Provider<Object> provider5;
    public final SingletonComponentImpl self;
    public final ComponentHolder appContext;

    /**
     * The application-context holder is stored before any provider is built, because each
     * SwitchingProvider receives this instance and may read its fields when invoked.
     */
    public SingletonComponentImpl(ComponentHolder appContextModule) {
        this.self = this;
        this.appContext = appContextModule;
        // Each binding is a SwitchingProvider keyed by its id 0-5 and wrapped by DoubleCheck;
        // creation order does not affect the ids.
        this.provider3 = DoubleCheck.provider(new SwitchingProvider(this, 3, 0));
        this.provider2 = DoubleCheck.provider(new SwitchingProvider(this, 2, 0));
        this.provider1 = DoubleCheck.provider(new SwitchingProvider(this, 1, 0));
        this.provider5 = DoubleCheck.provider(new SwitchingProvider(this, 5, 0));
        this.provider4 = DoubleCheck.provider(new SwitchingProvider(this, 4, 0));
        this.provider0 = DoubleCheck.provider(new SwitchingProvider(this, 0, 0));
    }

    /**
     * A new activity-retained component, one for each activity while it is retained.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return () -> new ActivityRetainedComponentImpl(self);
    }
}
