/*
 * Supplies the activity's ViewModelStore to a ViewModelLazy, so SitesViewModel is created in, and
 * later reused from, the store belonging to that activity.
 */
package com.brilanex.mobile.myport.presentation.main.sitemanager;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SiteManagerActivity$StoreProvider extends Lambda<ViewModelStore>
        implements Function0<ViewModelStore> {
    final ComponentActivity activity;

    public SiteManagerActivity$StoreProvider(ComponentActivity componentActivity) {
        super(0);
        this.activity = componentActivity;
    }

    @Override
    public final ViewModelStore invoke() {
        // The null check that follows throws, naming viewModelStore, instead of passing a null
        // store on to the lazy holder.
        ViewModelStore viewModelStore = this.activity.getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "viewModelStore");
        return viewModelStore;
    }
}
