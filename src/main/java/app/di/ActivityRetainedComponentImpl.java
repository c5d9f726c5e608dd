/*
 * Retained component for one activity, created by SingletonComponentImpl's builder. It keeps the
 * singleton component, holds one cached retained lifecycle, and builds a new ViewModelComponent
 * each time an activity component is requested, handing it both itself and the singleton.
 */
package app.di;

import android.app.Activity;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {

    public final ActivityRetainedComponentImpl self;
    public final SingletonComponentImpl singletonComponentImpl;
    /**
     * Because of the DoubleCheck wrapper, the first RetainedLifecycleImpl is kept, so every
     * getActivityRetainedLifecycle call on this component returns that same object.
     */
    public final Provider<Object> retainedLifecycleProvider;

    public ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponentImpl) {
        this.self = this;
        this.singletonComponentImpl = singletonComponentImpl;
        // Wrapping through DoubleCheck sits between callers and the provider that creates a new
        // RetainedLifecycleImpl on each get.
        this.retainedLifecycleProvider = DoubleCheck.provider(new ViewModelComponentBuilderProvider());
    }

    /**
     * The activity component of each activity; it reaches the singleton and this retained component.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        return new ActivityComponentBuilder() {
            @Override
            public ActivityComponentBuilder activity(Activity activity) {
                // The activity argument is ignored; the component built next does not depend on
                // which activity was passed.
                return this;
            }

            @Override
            public ActivityComponent build() {
                // Each build makes a new ViewModelComponent tied to this retained component and
                // its singleton parent.
                return new ViewModelComponent(singletonComponentImpl, self);
            }
        };
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        // The provider only ever yields a RetainedLifecycleImpl, and Hilt's RetainedLifecycleImpl
        // is an ActivityRetainedLifecycle, so this cast holds.
        return (ActivityRetainedLifecycle) retainedLifecycleProvider.get();
    }
}
