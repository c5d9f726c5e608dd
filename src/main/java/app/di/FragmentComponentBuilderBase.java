/*
 * Abstract base joining ViewModelLevelComponent with GeneratedComponent; SingletonProviders
 * extends it.
 */
package app.di;

import components.ViewModelLevelComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class FragmentComponentBuilderBase implements ViewModelLevelComponent, GeneratedComponent {}
