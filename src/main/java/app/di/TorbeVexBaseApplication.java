/*
 * Application base that owns the app-wide component manager. In onCreate it obtains the component
 * once, before the platform's onCreate and between the app start metrics calls. Other code reaches
 * the component through generatedComponent, which delegates to the manager.
 */
package app.di;

import android.app.Application;

import app.core.ServiceWrapper;
import com.torbevex.TorbeVexApp;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import io.sentry.android.core.performance.AppStartMetrics;

public abstract class TorbeVexBaseApplication extends Application implements GeneratedComponentManager<Object> {

    public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ServiceWrapper(21, this));
    /**
     * Set on the first onCreate, so a later onCreate call does not fetch the component again.
     */
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        // record the app start only once (the metrics start the span only when it has not started)
        AppStartMetrics.onApplicationCreate(this);
        if (!this.injected) {
            this.injected = true;
            ApplicationInjector injector = (ApplicationInjector) componentManager.generatedComponent();
            TorbeVexApp app = (TorbeVexApp) this;
        }
        super.onCreate();
        AppStartMetrics.onApplicationPostCreate(this);
    }
}
