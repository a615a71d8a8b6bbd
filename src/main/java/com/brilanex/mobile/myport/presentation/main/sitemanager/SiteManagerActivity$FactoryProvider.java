/*
 * Supplies the activity's default ViewModelProvider.Factory on demand. It is given to the
 * ViewModelLazy that builds SitesViewModel, so the factory is looked up only when that view model
 * is first requested.
 */
package com.brilanex.mobile.myport.presentation.main.sitemanager;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SiteManagerActivity$FactoryProvider extends Lambda<ViewModelProvider.Factory>
        implements Function0<ViewModelProvider.Factory> {
    final ComponentActivity activity;

    public SiteManagerActivity$FactoryProvider(ComponentActivity componentActivity) {
        super(0);
        this.activity = componentActivity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return this.activity.getDefaultViewModelProviderFactory();
    }
}
