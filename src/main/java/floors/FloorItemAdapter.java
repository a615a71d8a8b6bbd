package floors;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.floor2.FloorExtensionsKt;
import app.floor2.FloorItem;

import com.brilanex.mobile.myport.R;

import adapters.AboutItemAdapter;
import adapters.ItemViewHolder;

import ui.binding.ElevatorFloorItemBinding;

/**
 * Nested list of one floor row of FloorListAdapter: one line per floor, a tap hands the floor to
 * the item click listener. With change enabled, the selected floor carries a check mark.
 */
public final class FloorItemAdapter extends AboutItemAdapter<FloorItem> {
    private boolean changeEnabled;

    public final void setChangeEnabled(boolean changeEnabled) {
        this.changeEnabled = changeEnabled;
    }

    @Override
    public ItemViewHolder<FloorItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FloorItemViewHolder(ElevatorFloorItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    private final class FloorItemViewHolder extends ItemViewHolder<FloorItem> {
        private final ElevatorFloorItemBinding binding;

        FloorItemViewHolder(ElevatorFloorItemBinding binding) {
            super(binding);
            this.binding = binding;
            // The floor is read at click time, so a recycled row reports the floor it shows now.
            itemView.setOnClickListener(view -> {
                int position = getBindingAdapterPosition();
                if (position != -1) {
                    getOnItemClickListener().invoke(getItems().get(position));
                }
            });
        }

        @Override
        public void bind(FloorItem floor) {
            binding.shortFloorText.setText(FloorExtensionsKt.displayName(floor));
            binding.fullFloorText.setText(FloorExtensionsKt.localizedName(floor, itemView.getContext()));
            binding.iconEnd.setImageResource(R.drawable.ic_check);
            binding.iconEnd.setVisibility(changeEnabled && floor.isSelected() ? View.VISIBLE : View.GONE);
        }
    }
}
