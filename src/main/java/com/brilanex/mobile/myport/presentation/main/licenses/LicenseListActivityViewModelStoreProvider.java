/*
 * Gives the ViewModelLazy in LicenseListActivity the activity's own store, so LicensesViewModel is
 * kept across configuration changes.
 */
package com.brilanex.mobile.myport.presentation.main.licenses;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Supplies the activity's view model store. */
public final class LicenseListActivityViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    final ComponentActivity activity;

    public LicenseListActivityViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
        // Read only when the view model is first requested, after the activity has been created.
        return this.activity.getViewModelStore();
    }
}
