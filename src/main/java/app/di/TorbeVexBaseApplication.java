package app.di;

import android.app.Application;
import android.os.SystemClock;

import app.core.ServiceWrapper;
import com.torbevex.TorbeVexApp;
import generated.GeneratedComponentSource;

public abstract class TorbeVexBaseApplication extends Application implements GeneratedComponentSource {

    /**
     * Created with the field initializer, so generatedComponent is usable before onCreate runs.
     */
    public final dagger.hilt.android.internal.managers.g_2 componentManager = new dagger.hilt.android.internal.managers.g_2(new ServiceWrapper(21, this));
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return componentManager.b();
    }

    @Override
    public void onCreate() {
        io.sentry.android.core.performance.f_2 sharedMetrics = io.sentry.android.core.performance.f_2.m0;
        long uptimeMillis = SystemClock.uptimeMillis();
        io.sentry.android.core.performance.f_2 metrics = io.sentry.android.core.performance.f_2.b();
        io.sentry.android.core.performance.g_2 startSpan = metrics.b0;
        // record the app start only once
        if (startSpan.Z == 0L) {
            startSpan.d(uptimeMillis);
            metrics.g(this);
        }
        // The flag makes injection happen once even if onCreate runs again.
        if (!this.injected) {
            this.injected = true;
            ApplicationInjector injector = (ApplicationInjector) componentManager.b();
            TorbeVexApp app = (TorbeVexApp) this;
        }
        // Super runs after the start timestamp and component setup, so both exist before anything
        // the superclass onCreate triggers.
        super.onCreate();
        // Called after super.onCreate, once base application setup is complete.
        io.sentry.android.core.performance.f_2.c(this);
    }
}
