/*
 * Shows elevator floors in a list, one row per current-floor entity, and reports taps to a click
 * listener. Each row fills a short and a full floor label from one of two lookups chosen by
 * useFloorItems. It shows an end icon only for the selected entity, and a header with the floor
 * range when headerVisible is on. Neither setter refreshes rows already bound, so new values
 * appear only as rows are bound again.
 */
package floor.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.extensions.ViewUtils;
import app.floor.CurrentFloorEntity;
import app.floor2.FloorExtensionsKt;
import app.floor2.FloorItem;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.FloorEntity;

import recycler.BindingViewHolder;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import ui.binding.ElevatorFloorItemBinding;

public final class FloorAdapter extends ListAdapter<CurrentFloorEntity, FloorAdapter.FloorViewHolder> {
    private final OnFloorClickListener listener;
    private boolean headerVisible;
    private boolean useFloorItems;


    public interface OnFloorClickListener {
        void onFloorClick(@NotNull CurrentFloorEntity item);
    }


    public FloorAdapter(OnFloorClickListener onCurrentFloorClickListener) {
        // The entity's diff callback decides which rows rebind when a new list is submitted.
        super(CurrentFloorEntity.Companion.getDiffCallback());
        Intrinsics.checkNotNullParameter(onCurrentFloorClickListener, "onCurrentFloorClickListener");
        listener = onCurrentFloorClickListener;
    }

    @Override
    public void onBindViewHolder(@NotNull FloorViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        CurrentFloorEntity currentFloor = getItem(position);
        Intrinsics.checkNotNullExpressionValue(currentFloor, "getItem(position)");
        holder.bind(currentFloor);
    }

    @Override
    public FloorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ElevatorFloorItemBinding binding = ElevatorFloorItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.f….context), parent, false)");
        // Each holder fixes the useFloorItems value when it is created, so changing it later
        // affects only holders created afterwards.
        return new FloorViewHolder(binding, useFloorItems);
    }

    public final void setHeaderVisible(boolean isVisible) {
        headerVisible = isVisible;
    }

    public final void setUseFloorItems(boolean value) {
        useFloorItems = value;
    }

    public final class FloorViewHolder extends BindingViewHolder<ElevatorFloorItemBinding> {
        private final ElevatorFloorItemBinding binding;
        private final boolean useFloorItems;

        public FloorViewHolder(@NotNull ElevatorFloorItemBinding binding, boolean floorsAsItems) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
            useFloorItems = floorsAsItems;
            setupClickListener();
        }

        private void setupClickListener() {

            // The position is read at click time, not at bind time, so the listener gets the item
            // currently shown.
            this.itemView.setOnClickListener(view -> onItemClicked(FloorAdapter.this, this, view));
        }

        private static final void onItemClicked(FloorAdapter floorAdapter, FloorViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(floorAdapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION means the row no longer maps to an adapter item, for example after
            // removal before layout, so the tap is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            floorAdapter.listener.onFloorClick(floorAdapter.getItem(position));
        }

        public final void bind(@NotNull CurrentFloorEntity floorEntity) {
            Intrinsics.checkNotNullParameter(floorEntity, "floorEntity");

            ElevatorFloorItemBinding binding = this.binding;
            FloorAdapter adapter = FloorAdapter.this;

            if (useFloorItems) {
                // A beacon with no matching floor item leaves both labels with null text.
                FloorItem floor = FloorExtensionsKt.findFloor(floorEntity.getBeaconInfo());

                binding.shortFloorText.setText(floor == null ? null : FloorExtensionsKt.displayName(floor));
                binding.fullFloorText.setText(floor == null ? null : FloorExtensionsKt.localizedName(floor, this.itemView.getContext()));
            } else {
                FloorEntity data = FloorEntity.getFloorEntity(floorEntity.getBeaconInfo());

                if (data != null) {
                    binding.shortFloorText.setText(data.getShortNameOrFloor());
                    binding.fullFloorText.setText(data.getFloorName(this.itemView.getContext()));
                } else {
                    // Without a floor entity, the beacon's state number is shown in both labels,
                    // the full one formatted through the floor_number string.
                    String string = String.valueOf(floorEntity.getBeaconInfo().getState());

                    binding.shortFloorText.setText(string);
                    binding.fullFloorText.setText(ViewUtils.getItemStringFormatted(this, R.string.floor_number, string));
                }
            }
            // Drawable resource id
            binding.iconEnd.setImageResource(2131230948);
            View ivItemElevatorIconEnd = binding.iconEnd;
            Intrinsics.checkNotNullExpressionValue(ivItemElevatorIconEnd, "ivItemElevatorIconEnd");
            // Visibility is set on every bind because holders are reused across rows.
            ivItemElevatorIconEnd.setVisibility(floorEntity.isSelected() ? View.VISIBLE : View.GONE);

            View tvItemElevatorFlooHeader = binding.floorHeader;
            Intrinsics.checkNotNullExpressionValue(tvItemElevatorFlooHeader, "tvItemElevatorFlooHeader");
            // Reads the adapter's current flag at bind time, unlike useFloorItems.
            tvItemElevatorFlooHeader.setVisibility(adapter.headerVisible ? View.VISIBLE : View.GONE);
            // Formats the entity's floor range, first and second values, into floors_from_to; the
            // text is set even when the header is hidden.
            binding.floorHeader.setText(ViewUtils.getItemStringFormatted(this, R.string.floors_from_to, String.valueOf(floorEntity.getFloorsRange().getFirst()), String.valueOf(floorEntity.getFloorsRange().getSecond())));
        }
    }
}
