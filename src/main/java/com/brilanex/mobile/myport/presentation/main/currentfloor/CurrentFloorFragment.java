/*
 * Lists floors from a CurrentFloorViewModel in a RecyclerView and returns the one the user taps to
 * whoever listens for the "CurrentFloorFragment" fragment result. Both view models come from lazy
 * properties backed by the activity's view model store and factory, so they are shared with the
 * hosting activity and created on first access. onViewCreated wires the toolbar, sets the adapter
 * on the list and then observes the floors LiveData, pushing each emitted list into the adapter. A
 * floor tap selects it in the view model, posts siteId and beaconId, and pops the back stack 250
 * ms later.
 */
package com.brilanex.mobile.myport.presentation.main.currentfloor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.presentation.core.fragment.BaseMainFragment;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import app.floor.CurrentFloorEntity;
import app.floor.CurrentFloorViewModel;

import floors.FloorListViewModel;

import floor.ui.FloorAdapter;

import ui.binding.CurrentFloorBinding;

/**
 * Fragment for changing current floor
 *
 */
public final class CurrentFloorFragment extends BaseMainFragment implements FloorAdapter.OnFloorClickListener {

    public static final Companion Companion = new Companion(null);

    /**
     * Neither flag is assigned in this class, so both toolbar overrides below return false.
     */
    private boolean showMenu;
    private boolean showNavigationIcon;
    private final Lazy floorViewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
            Reflection.getOrCreateKotlinClass(CurrentFloorViewModel.class), new FloorViewModelStoreProvider(this),
            new FloorViewModelFactoryProvider(this));
    private final Lazy deviceViewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
            Reflection.getOrCreateKotlinClass(FloorListViewModel.class), new DeviceViewModelStoreProvider(this),
            new DeviceViewModelFactoryProvider(this));
    private final Lazy adapter;
    /**
     * Non-null only between onCreateView and onDestroyView; the null checks below skip work when
     * no view exists.
     */
    private CurrentFloorBinding binding;

    public CurrentFloorFragment() {
        // Creates the adapter lazily with this fragment as click listener
        final class AdapterProvider extends Lambda<FloorAdapter> implements Function0<FloorAdapter> {
            AdapterProvider() {
                super(0);
            }

            @Override
            public final FloorAdapter invoke() {
                return new FloorAdapter(CurrentFloorFragment.this);
            }
        }
        adapter = LazyKt.lazy(new AdapterProvider());
    }

    // Static form of Companion.newInstance() for Kotlin callers.
    public static CurrentFloorFragment newInstance() {
        return Companion.newInstance();
    }

    /**
     * Whether two or more entries share the same floor id
     */
    private final boolean hasDuplicateFloors(List<CurrentFloorEntity> list) {
        // Collects each entry's beacon state, presized to the list length; comparing with the size
        // of its set detects repeats, e.g. states 1, 2, 2 give 3 versus 2 and return true, while
        // an empty list gives 0 versus 0 and returns false.
        ArrayList floorIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator<CurrentFloorEntity> iterator = list.iterator();
        while (iterator.hasNext()) {
            floorIds.add(iterator.next().getBeaconInfo().getState());
        }
        return floorIds.size() != CollectionsKt.toSet(floorIds).size();
    }

    private CurrentFloorViewModel getFloorViewModel() {
        return (CurrentFloorViewModel) floorViewModel.getValue();
    }

    private FloorListViewModel getDeviceViewModel() {
        return (FloorListViewModel) deviceViewModel.getValue();
    }

    private void popBackStack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager it = activity.getSupportFragmentManager();
            if (it != null) {
                it.popBackStack();
            }
        }

    }

    private FloorAdapter getAdapter() {
        return (FloorAdapter) adapter.getValue();
    }

    private void observeFloors() {
        // Observes with the view lifecycle owner so the observer is removed when the view is
        // destroyed, even though the fragment instance may live on in the back stack.
        getFloorViewModel().getFloors().observe(getViewLifecycleOwner(), list -> showFloors(list));
    }

    private void showFloors(List currentFloorEntityList) {
        FloorAdapter floorAdapter = getAdapter();
        // The header appears only when states repeat, and floor item layouts are used once the
        // device view model is past its first load.
        floorAdapter.setHeaderVisible(hasDuplicateFloors(currentFloorEntityList));
        floorAdapter.setUseFloorItems(!getDeviceViewModel().isFirstLoad());
        floorAdapter.submitList(currentFloorEntityList);
        // Rebinds every row so the header and item-type flags set above also apply to rows the
        // submitted list leaves unchanged.
        floorAdapter.notifyDataSetChanged();
    }

    private final void setupRecycler() {
        CurrentFloorBinding binding = this.binding;
        RecyclerView floorList = binding == null ? null : binding.floorList;
        if (floorList != null) {
            floorList.setAdapter(getAdapter());
        }

        CurrentFloorBinding binding1 = this.binding;
        RecyclerView floorList1 = binding1 == null ? null : binding1.floorList;
        if (floorList1 != null) {
            // Item animations are off, so the full rebind in showFloors redraws rows without
            // change animations.
            floorList1.setItemAnimator(null);
        }

    }

    private final void setupToolbar() {
        CurrentFloorBinding binding = this.binding;
        if (binding != null) {
            CustomToolbar toolbar = binding.toolbar;
            if (toolbar != null) {
                // The toolbar's start icon acts as back, popping this fragment.
                toolbar.setOnStartIconClickListener(view -> popBackStack());
            }
        }

    }

    @Override
    public boolean shouldShowToolbar() {
        return this.showNavigationIcon;
    }

    @Override
    public boolean isToolbarEnabled() {
        return this.showMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        this.binding = CurrentFloorBinding.inflate(inflater, container, false);
        AnalyticsTracker.trackFeature(Feature.PRIVATE_ELEVATOR_CALL, "Change current floor");
        CurrentFloorBinding binding = this.binding;
        return binding == null ? null : binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Dropping the binding releases view references while the fragment itself may be kept on
        // the back stack.
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupToolbar();
        this.setupRecycler();
        this.observeFloors();
    }

    @Override
    public void onFloorClick(CurrentFloorEntity currentFloor) {
        this.getFloorViewModel().selectFloor(currentFloor);
        Bundle bundle = new Bundle();
        bundle.putInt("siteId", currentFloor.getBeaconInfo().getSiteId());
        // beaconId carries the beacon info's timestamp, which is what the listener receives under
        // that key.
        bundle.putLong("beaconId", currentFloor.getBeaconInfo().getTimestamp());
        FragmentKt.setFragmentResult(this, "CurrentFloorFragment", bundle);
        // The 250 ms delay keeps this screen up briefly after the tap; popBackStack does nothing
        // if the fragment has lost its activity by then.
        AnalyticsTracker.trackFeature(Feature.PRIVATE_ELEVATOR_CALL, "Choose current floor");
        (new Handler(Looper.getMainLooper())).postDelayed(() -> popBackStack(), 250L);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Takes the marker only to build the static Companion field; newInstance just constructs a
         * fragment with default flags.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final CurrentFloorFragment newInstance() {
            return new CurrentFloorFragment();
        }
    }
}
