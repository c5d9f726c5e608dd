package app.di;

import generated.GeneratedComponentMarker;
import retained.RetainedScopeComponent;

/**
 * Base for the activity-retained component, which spans the retained scope between singleton and
 * view-model levels.
 */
public abstract class ActivityRetainedComponentBase implements RetainedScopeComponent, dagger.hilt.android.internal.managers.a_2, dagger.hilt.android.internal.managers.f_2, GeneratedComponentMarker {}
