package com.brilanex.mobile.myport.presentation.main.currentfloor;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's view model store, so the view model is shared with the activity.
 */
public final class DeviceViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    final Fragment fragment;

    public DeviceViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    /**
     * requireActivity throws IllegalStateException before attach, so this runs only after attach.
     * The view model then lives as long as the activity.
     */
    @Override
    public final ViewModelStore invoke() {
        ComponentActivity activity = this.fragment.requireActivity();
        return activity.getViewModelStore();
    }
}
