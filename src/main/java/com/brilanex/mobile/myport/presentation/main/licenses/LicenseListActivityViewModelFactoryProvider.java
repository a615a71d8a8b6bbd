/*
 * Passed to the ViewModelLazy in LicenseListActivity as its factory source and called only when
 * the view model is first read.
 */
package com.brilanex.mobile.myport.presentation.main.licenses;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Supplies the activity's default view model factory. */
public final class LicenseListActivityViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final ComponentActivity activity;

    public LicenseListActivityViewModelFactoryProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // Called at most once per ViewModelLazy, since the lazy keeps the view model it creates.
        return this.activity.getDefaultViewModelProviderFactory();
    }
}
