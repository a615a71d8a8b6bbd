/*
 * Shows the user's favorite floors, hands a tapped floor back to the previous screen, and lets a
 * toggle remove a floor. The view binding lives from onCreateView to onDestroyView, so every
 * helper that touches views copies it into a local and checks it for null first. onViewCreated
 * wires the toolbar's back icon, attaches the lazily built adapter to the RecyclerView and then
 * observes the favorites LiveData of a view model held in the hosting activity's store. Each
 * emission, and each removal, switches between the list and the empty state view.
 */
package com.brilanex.mobile.myport.presentation.main.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.model.FloorEntity;
import com.brilanex.mobile.myport.presentation.core.fragment.BaseMainFragment;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

import ui.binding.FavoriteBinding;

import kotlin.collections.CollectionsKt;

import app.extensions.ViewUtils;

import app.ui.favorites.FloorFavoritesAdapter;

import app.favorites.FavoritesViewModel;

import favorites.FavoriteFloorsRepository;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import androidx.core.os.BundleKt;

import kotlin.jvm.internal.Reflection;

/**
 * Acts as its own adapter listener: the adapter reports taps through onFloorSelected and toggles
 * through onFavoriteToggled.
 */
public final class FavoriteFragment extends BaseMainFragment implements FloorFavoritesAdapter.FavoriteFloorListener {
    private FavoriteBinding binding;
    /**
     * Resolved on the first getViewModel call through the two providers, which supply the
     * activity's store and factory, so the view model belongs to the hosting activity and outlives
     * this fragment's view.
     */
    private final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(FavoritesViewModel.class),
            new FavoriteFragmentViewModelStoreProvider(this),
            new FavoriteFragmentViewModelFactoryProvider(this));
    private final Lazy adapterLazy;
    private boolean hasEmptyState;
    private boolean hasError;

    /**
     * Entry point for creating the fragment; create() returns a new instance with no arguments.
     */
    public static final FavoriteFragmentCompanion factory = new FavoriteFragmentCompanion(null);

    public FavoriteFragment() {
        final class AdapterFactory extends Lambda<FloorFavoritesAdapter> implements Function0<FloorFavoritesAdapter> {
            AdapterFactory() {
                super(0);
            }

            @Override
            public final FloorFavoritesAdapter invoke() {
                return new FloorFavoritesAdapter(FavoriteFragment.this);
            }
        }
        // Built in the constructor because the factory captures FavoriteFragment.this; LazyKt.lazy
        // creates the adapter once, on the first getAdapter call.
        this.adapterLazy = LazyKt.lazy(new AdapterFactory());
    }

    private final void returnFavoriteResult(FloorEntity floor) {
        // Publishes the floor on the fragment manager under the request key, so a listener
        // registered for that key gets a Bundle holding it under the result key; popping
        // afterwards brings the caller back.
        FragmentKt.setFragmentResult(this, "REQUEST_KEY_FAVORITE_FAVORITE",
                BundleKt.bundleOf(TuplesKt.to("RESULT_KEY_FAVORITE_FAVORITE", floor)));
        popBackStack();
    }

    private final void popBackStack() {
        // Pops through the activity's manager; when the fragment has no activity, nothing happens.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            if (manager != null) {
                manager.popBackStack();
            }
        }
    }

    private final FloorFavoritesAdapter getAdapter() {
        return (FloorFavoritesAdapter) adapterLazy.getValue();
    }

    private final FavoritesViewModel getViewModel() {
        return (FavoritesViewModel) viewModelLazy.getValue();
    }

    /**
     * This does nothing when the binding is null, that is, before onCreateView or after onDestroyView clears
     * it.
     */
    private final void setupToolbar() {
        final FavoriteFragment fragment = this;
        FavoriteBinding currentBinding = this.binding;
        if (currentBinding != null) {
            CustomToolbar toolbar = currentBinding.toolbar;
            if (toolbar != null) {
                toolbar.setOnStartIconClickListener(view -> onNavigationClick(fragment, view));
            }
        }
    }

    private static final void onNavigationClick(FavoriteFragment fragment, View it) {
        fragment.popBackStack();
    }

    private final void observeFavorites() {
        final FavoriteFragment fragment = this;
        // The view lifecycle owner stops updates once onDestroyView runs, and
        // getViewLifecycleOwner throws before a view exists, so this must be called from
        // onViewCreated or later.
        getViewModel().getFavorites().observe(getViewLifecycleOwner(), list -> onFavoritesChanged(fragment, list));
    }

    private static final void onFavoritesChanged(FavoriteFragment fragment, List list) {
        // A null list counts as empty: null or a zero-size list shows the empty state, while a
        // list of two floors hides the empty state, shows the list and submits both floors.
        boolean isEmpty = list != null && !list.isEmpty() ? false : true;
        if (isEmpty) {
            fragment.showEmptyState();
        } else {
            FavoriteBinding currentBinding = fragment.binding;
            if (currentBinding != null) {
                ViewUtils.hide(currentBinding.emptyState);
                ViewUtils.show(currentBinding.favoritesList);
            }
            fragment.getAdapter().submitList(list);
        }
    }

    private final void removeFavorite(FloorEntity floor) {
        // Removes the floor from the shared repository first, then updates the visible list at
        // once from the adapter's own contents.
        FavoriteFloorsRepository.INSTANCE.removeFavorite(floor);
        List<FloorEntity> currentList = getAdapter().getCurrentList();
        // A fresh mutable copy is needed because the adapter's current list is not edited in place
        // and resubmitting the same instance does not trigger a diff. remove drops only the first
        // element equal to the floor: with [A, B] and floor A, the adapter receives [B].
        List updatedList = CollectionsKt.toMutableList(currentList);
        updatedList.remove(floor);
        boolean isEmpty = updatedList.isEmpty();
        if (isEmpty) {
            this.showEmptyState();
        } else {
            this.getAdapter().submitList(updatedList);
        }
    }

    private final void setupRecyclerView() {
        RecyclerView recyclerView;
        FavoriteBinding currentBinding = this.binding;
        if (currentBinding == null) {
            recyclerView = null;
        } else {
            recyclerView = currentBinding.favoritesList;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(this.getAdapter());
        }
    }

    private final void showEmptyState() {
        FavoriteBinding currentBinding = this.binding;
        if (currentBinding != null) {
            ViewUtils.hide(currentBinding.favoritesList);
            ViewUtils.show(currentBinding.emptyState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Inflated without attaching to the container; the fragment manager adds the returned root
        // itself.
        this.binding = FavoriteBinding.inflate(layoutInflater, viewGroup, false);
        return this.binding == null ? null : this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so no helper keeps touching views that are gone; the null checks in
        // the other helpers rely on this.
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public void onFavoriteToggled(FloorEntity floor) {
        // Any toggle is handled as a removal.
        this.removeFavorite(floor);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The adapter is attached before observation starts, so the first favorites list lands on
        // an adapter already bound to the RecyclerView.
        this.setupToolbar();
        this.setupRecyclerView();
        this.observeFavorites();
    }

    @Override
    public boolean shouldShowToolbar() {
        return this.hasEmptyState;
    }

    @Override
    public boolean isToolbarEnabled() {
        return this.hasError;
    }

    @Override
    public void onFloorSelected(FloorEntity favoriteFloor) {
        // Selecting a floor ends this screen with that floor as its result.
        this.returnFavoriteResult(favoriteFloor);
    }


    public static final class FavoriteFragmentCompanion {
        private FavoriteFragmentCompanion() {
        }

        public FavoriteFragmentCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final FavoriteFragment create() {
            return new FavoriteFragment();
        }
    }
}
