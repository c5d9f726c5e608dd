package app.di;

import components.ViewModelLevelComponent;
import generated.GeneratedComponentMarker;

/**
 * Base for the view-model-level component that holds the SingletonProviders slots.
 */
public abstract class FragmentComponentBuilderBase implements ViewModelLevelComponent, GeneratedComponentMarker {}
