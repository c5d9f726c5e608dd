package components;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

/**
 * The view-model component: Hilt's view-model factory takes from it the provider of each view model
 * by class name.
 */
public interface ViewModelLevelComponent extends ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {}
