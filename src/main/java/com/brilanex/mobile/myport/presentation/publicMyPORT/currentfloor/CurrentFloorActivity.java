/*
 * Shows the floors that FloorChoiceViewModel builds from the two launch extras and returns the
 * floor the user taps. The view model's floor LiveData feeds FloorAdapter, whose rows show a check
 * icon only on the selected item. A tap first toggles that floor in the view model, which
 * refreshes the check marks through the same LiveData, and then sets the result and schedules the
 * close.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT.currentfloor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import adapters.AboutItemAdapter;
import adapters.ItemViewHolder;
import app.access.Location;
import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.floor2.FloorExtensionsKt;
import app.floor2.FloorItem;
import app.floors.FloorChoiceViewModel;
import app.floors.PublicDestinations;
import kotlin.Unit;
import ui.binding.CurrentFloorBinding;
import ui.binding.ElevatorFloorItemBinding;

/**
 * Floor picker of the public screen: lists the floors the nearby elevators start from ("floormap")
 * with the current one ("currentSelectedMyLocation") checked, and returns the chosen floor as
 * "selectedFloor".
 */
public final class CurrentFloorActivity extends BaseActivity {
    /**
     * Created with the activity, so the LiveData observer and the click listener set in onCreate
     * both reach the same instance.
     */
    private final FloorAdapter adapter = new FloorAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackFeature(Feature.PUBLIC_ELEVATOR_CALL, "Change current floor");
        CurrentFloorBinding binding = CurrentFloorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setOnStartIconClickListener(view -> finish());
        binding.floorList.setAdapter(adapter);

        // Scoped to this activity through ViewModelProvider, so a configuration change gives back
        // the same view model.
        FloorChoiceViewModel viewModel = new ViewModelProvider(this).get(FloorChoiceViewModel.class);
        // The activity is the lifecycle owner, so lists arrive only while it is started, and the
        // observer is removed when it is destroyed.
        viewModel.getFloorsLiveData().observe(this, adapter::setItems);
        // The listener is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        adapter.setOnItemClickListener(floor -> {
            // Toggling before onFloorChosen lets the new check mark show during the close delay.
            viewModel.toggleFloor(floor);
            onFloorChosen(floor);
            return Unit.INSTANCE;
        });
        Intent intent = getIntent();
        // Both extras are read as Parcelables; a missing extra comes back as null and is passed on
        // as null.
        viewModel.updateChoices((PublicDestinations) intent.getParcelableExtra("floormap"),
                (Location) intent.getParcelableExtra("currentSelectedMyLocation"));
    }

    /**
     * The result is set at once; the screen closes 250 ms later so the check mark shows.
     */
    private void onFloorChosen(FloorItem floor) {
        AnalyticsTracker.trackFeature(Feature.PUBLIC_ELEVATOR_CALL, "Choose current floor");
        setResult(RESULT_OK, new Intent().putExtra("selectedFloor", floor));
        // The Handler runs on the main looper, so finish runs on the UI thread after the delay.
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 250L);
    }

    /**
     * Supplies only the floor row holder; item storage and the click listener come from
     * AboutItemAdapter, as setItems and setOnItemClickListener show.
     */
    private static final class FloorAdapter extends AboutItemAdapter<FloorItem> {
        @Override
        public ItemViewHolder<FloorItem> onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToParent is false because the RecyclerView adds the row itself; the parent is
            // passed only for its layout params.
            return new FloorViewHolder(ElevatorFloorItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        private final class FloorViewHolder extends ItemViewHolder<FloorItem> {
            private final ElevatorFloorItemBinding binding;

            FloorViewHolder(ElevatorFloorItemBinding binding) {
                super(binding);
                this.binding = binding;
            }

            @Override
            public void bind(FloorItem floor) {
                binding.shortFloorText.setText(FloorExtensionsKt.displayName(floor));
                binding.fullFloorText.setText(FloorExtensionsKt.localizedName(floor, itemView.getContext()));
                // The check drawable is set and its visibility decided on every bind, so a
                // recycled row cannot keep the mark of the floor it showed before.
                binding.iconEnd.setImageResource(R.drawable.ic_check);
                binding.iconEnd.setVisibility(floor.isSelected() ? View.VISIBLE : View.GONE);
                // The listener is set again on each bind, so a recycled row reports the floor it
                // shows now.
                itemView.setOnClickListener(view -> getOnItemClickListener().invoke(floor));
            }
        }
    }
}
