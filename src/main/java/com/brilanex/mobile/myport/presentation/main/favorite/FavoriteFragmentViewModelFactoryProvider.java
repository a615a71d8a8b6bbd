/*
 * Builds the view model factory on demand for FavoriteFragment's createViewModelLazy call, so
 * nothing is looked up until the view model is first read.
 */
package com.brilanex.mobile.myport.presentation.main.favorite;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Supplies the default view model factory of the activity hosting the fragment. */
public final class FavoriteFragmentViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final Fragment fragment;

    public FavoriteFragmentViewModelFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so the
        // view model must only be read while it is.
        ComponentActivity activity = this.fragment.requireActivity();
        return activity.getDefaultViewModelProviderFactory();
    }
}
