/*
 * Gives createViewModelLazy the activity-level store, so FavoritesViewModel is scoped to the
 * hosting activity rather than to the fragment.
 */
package com.brilanex.mobile.myport.presentation.main.favorite;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Supplies the view model store of the activity hosting the fragment. */
public final class FavoriteFragmentViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    final Fragment fragment;

    public FavoriteFragmentViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final ViewModelStore invoke() {
        // Like the factory provider, this fails with IllegalStateException when called on a
        // detached fragment.
        ComponentActivity activity = this.fragment.requireActivity();
        return activity.getViewModelStore();
    }
}
