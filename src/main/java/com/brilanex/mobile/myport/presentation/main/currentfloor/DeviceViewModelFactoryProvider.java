/*
 * Lazy factory source for the FloorListViewModel property in CurrentFloorFragment, returning the
 * hosting activity's default view model factory when first invoked.
 */
package com.brilanex.mobile.myport.presentation.main.currentfloor;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's default view model factory.
 */
public final class DeviceViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final Fragment fragment;

    public DeviceViewModelFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // requireActivity throws if the fragment isn't attached, so this must only run once the
        // fragment has an activity.
        ComponentActivity activity = this.fragment.requireActivity();
        return activity.getDefaultViewModelProviderFactory();
    }
}
