/*
 * Supplies the activity's default ViewModelProvider.Factory to ViewModelLazy, which calls it only
 * when the view model is first requested.
 */
package com.brilanex.mobile.myport.presentation.main.more.about;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StoreFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final ComponentActivity activity;

    public StoreFactoryProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // Read at call time, so the factory belongs to the activity's current state, not to the
        // moment of construction.
        return activity.getDefaultViewModelProviderFactory();
    }
}
