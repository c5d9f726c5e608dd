/*
 * Carries the inputs of a dependency-injection component. As Hilt's ViewModelComponentBuilder, it
 * also makes the component that supplies the view models. Hilt's factory calls savedStateHandle
 * and viewModelLifecycle, both of which hand back this same holder unchanged, and then calls
 * build. build reads the singleton component from value and gives every view model its own
 * switching provider. Each build returns a new set of providers; only the singleton component is
 * shared between them.
 */
package com.torbevex.utils;

import androidx.lifecycle.SavedStateHandle;

import app.di.SingletonComponentImpl;
import app.di.SingletonProviders;
import app.di.SwitchingProvider;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

/**
 * Holds the parts a component is made from; {@code kind} selects which. Kind 0 holds the
 * application for the singleton component (its Context binding). Kind 15 builds a view-model
 * component for Hilt's view-model factory: {@code value} is the singleton component, {@code other}
 * the activity-retained one.
 */
public final class ComponentHolder implements ViewModelComponentBuilder {

    /**
     * Chooses what value and other mean; the Application constructor sets 0.
     */
    public final int kind;
    public final Object value;
    public final Object other;

    /**
     * The fields stay as given; nothing here checks kind against the types of value and other.
     */
    public ComponentHolder(int kind, Object value, Object other) {
        this.kind = kind;
        this.value = value;
        this.other = other;
    }

    /**
     * A holder of the application alone: kind 0, with no second part.
     */
    public ComponentHolder(android.app.Application application) {
        this(0, application, null);
    }

    // The view models take neither the saved state handle nor the lifecycle.
    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        // Returns this so that the chained calls reach build with nothing stored.
        return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
        return this;
    }

    /**
     * A new view-model component, its 36 slots each a provider of one view model.
     */
    @Override
    public ViewModelComponent build() {
        // build presumes that value is the singleton component; on a holder made with an
        // Application the cast throws ClassCastException.
        SingletonComponentImpl singleton = (SingletonComponentImpl) value;
        SingletonProviders providers = new SingletonProviders();
        // Slot n gets the provider with id n, so slot 0 has id 0 and slot 35 has id 35; the last
        // argument is 1 for every slot.
        providers.slot0 = new SwitchingProvider(singleton, 0, 1);
        providers.slot1 = new SwitchingProvider(singleton, 1, 1);
        providers.slot2 = new SwitchingProvider(singleton, 2, 1);
        providers.slot3 = new SwitchingProvider(singleton, 3, 1);
        providers.slot4 = new SwitchingProvider(singleton, 4, 1);
        providers.slot5 = new SwitchingProvider(singleton, 5, 1);
        providers.slot6 = new SwitchingProvider(singleton, 6, 1);
        providers.slot7 = new SwitchingProvider(singleton, 7, 1);
        providers.slot8 = new SwitchingProvider(singleton, 8, 1);
        providers.slot9 = new SwitchingProvider(singleton, 9, 1);
        providers.slot10 = new SwitchingProvider(singleton, 10, 1);
        providers.slot11 = new SwitchingProvider(singleton, 11, 1);
        providers.slot12 = new SwitchingProvider(singleton, 12, 1);
        providers.slot13 = new SwitchingProvider(singleton, 13, 1);
        providers.slot14 = new SwitchingProvider(singleton, 14, 1);
        providers.slot15 = new SwitchingProvider(singleton, 15, 1);
        providers.slot16 = new SwitchingProvider(singleton, 16, 1);
        providers.slot17 = new SwitchingProvider(singleton, 17, 1);
        providers.slot18 = new SwitchingProvider(singleton, 18, 1);
        providers.slot19 = new SwitchingProvider(singleton, 19, 1);
        providers.slot20 = new SwitchingProvider(singleton, 20, 1);
        providers.slot21 = new SwitchingProvider(singleton, 21, 1);
        providers.slot22 = new SwitchingProvider(singleton, 22, 1);
        providers.slot23 = new SwitchingProvider(singleton, 23, 1);
        providers.slot24 = new SwitchingProvider(singleton, 24, 1);
        providers.slot25 = new SwitchingProvider(singleton, 25, 1);
        providers.slot26 = new SwitchingProvider(singleton, 26, 1);
        providers.slot27 = new SwitchingProvider(singleton, 27, 1);
        providers.slot28 = new SwitchingProvider(singleton, 28, 1);
        providers.slot29 = new SwitchingProvider(singleton, 29, 1);
        providers.slot30 = new SwitchingProvider(singleton, 30, 1);
        providers.slot31 = new SwitchingProvider(singleton, 31, 1);
        providers.slot32 = new SwitchingProvider(singleton, 32, 1);
        providers.slot33 = new SwitchingProvider(singleton, 33, 1);
        providers.slot34 = new SwitchingProvider(singleton, 34, 1);
        providers.slot35 = new SwitchingProvider(singleton, 35, 1);
        // The SingletonProviders object is itself returned as the ViewModelComponent.
        return providers;
    }
}
