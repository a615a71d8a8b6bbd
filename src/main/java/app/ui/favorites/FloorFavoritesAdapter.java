/*
 * Shows favorite floors in a RecyclerView list, diffed with FloorEntity.DIFF_UTILS, and reports
 * taps to a listener. Each row holder inflates an elevator floor item layout, attaches its click
 * handlers once at creation, and on bind shows a filled star plus the floor's short and full
 * names. Tapping the row reports onFloorSelected and tapping the star reports onFavoriteToggled.
 * Both look the floor up from the holder's adapter position at click time, so a recycled holder
 * reports the item it now shows.
 */
package app.ui.favorites;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import recycler.BindingViewHolder;

import kotlin.jvm.internal.Intrinsics;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.FloorEntity;

import ui.binding.ElevatorFloorItemBinding;

public final class FloorFavoritesAdapter extends ListAdapter<FloorEntity, FloorFavoritesAdapter.FavoriteFloorViewHolder> {
    /**
     * Receives both callbacks for every row; set once in the constructor and checked non-null.
     */
    private final FavoriteFloorListener listener;

    public FloorFavoritesAdapter(FavoriteFloorListener onFavoriteFloorClickListener) {
        super(FloorEntity.DIFF_UTILS);
        Intrinsics.checkNotNullParameter(onFavoriteFloorClickListener, "onFavoriteFloorClickListener");
        listener = onFavoriteFloorClickListener;
    }

    @Override
    public void onBindViewHolder(FavoriteFloorViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // getItem reads the list last submitted through ListAdapter.
        Object item = getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(position)");
        viewHolder.bind((FloorEntity) item);
    }

    @Override
    public FavoriteFloorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row view itself.
        ElevatorFloorItemBinding inflate = ElevatorFloorItemBinding.inflate(from, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(LayoutInflater.f\u2026.context), parent, false)");
        return new FavoriteFloorViewHolder(inflate);
    }

    public interface FavoriteFloorListener {
        void onFavoriteToggled(FloorEntity floor);

        void onFloorSelected(FloorEntity floor);
    }

    public final class FavoriteFloorViewHolder extends BindingViewHolder<ElevatorFloorItemBinding> {
        private final ElevatorFloorItemBinding binding;

        public FavoriteFloorViewHolder(ElevatorFloorItemBinding binding) {
            super(binding);
            Intrinsics.checkNotNullParameter(FloorFavoritesAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
            // Listeners are attached here rather than in bind, so recycling a holder never stacks
            // extra listeners.
            this.bindClickListeners();
        }

        private final void bindClickListeners() {
            this.itemView.setOnClickListener(__ -> handleFloorSelected(FloorFavoritesAdapter.this, this, __));
            // floorBorder is both the favorite star icon and the toggle's tap target.
            ImageView favoriteIcon = this.binding.floorBorder;
            favoriteIcon.setOnClickListener(__ -> handleFavoriteToggle(FloorFavoritesAdapter.this, this, __));
        }

        public final void bind(FloorEntity favoriteFloor) {
            Intrinsics.checkNotNullParameter(favoriteFloor, "favoriteFloor");
            ElevatorFloorItemBinding binding = this.binding;
            // The star is always set filled, whatever the item holds.
            binding.floorBorder.setImageResource(R.drawable.ic_star_filled);
            binding.shortFloorText.setText(favoriteFloor.getShortNameOrFloor());
            // getBinding returns the same binding as the local used above.
            this.getBinding().fullFloorText.setText(favoriteFloor.getFloorName(this.itemView.getContext()));
        }

        public final ElevatorFloorItemBinding getBinding() {
            return this.binding;
        }

        private static final void handleFloorSelected(FloorFavoritesAdapter adapter, FavoriteFloorViewHolder holder, View it) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            FavoriteFloorListener listener = adapter.listener;
            // NO_POSITION means the holder is no longer bound to an item, for example after
            // removal during an update, so the tap is dropped instead of reading a wrong index.
            if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
            FloorEntity item = adapter.getItem(holder.getBindingAdapterPosition());
            Intrinsics.checkNotNullExpressionValue(item, "getItem(bindingAdapterPosition)");
            listener.onFloorSelected(item);
        }

        private static final void handleFavoriteToggle(FloorFavoritesAdapter adapter, FavoriteFloorViewHolder holder, View it) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            FavoriteFloorListener listener = adapter.listener;
            // Same position guard as row selection, for the star tap.
            if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
            FloorEntity item = adapter.getItem(holder.getBindingAdapterPosition());
            Intrinsics.checkNotNullExpressionValue(item, "getItem(bindingAdapterPosition)");
            listener.onFavoriteToggled(item);
        }
    }
}
