/*
 * Shows locks as a tappable list through ListAdapter, which diffs each submitted list with
 * LockEntity.DIFF_UTILS and keeps the current one. Each row shows the lock's name. A tap looks up
 * the lock at the row's current position and passes it to the listener.
 */
package history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.model.LockEntity;

import kotlin.jvm.internal.Intrinsics;

import recycler.BindingViewHolder;

import ui.binding.DestinationItemBinding;

public final class LockAdapter extends ListAdapter<com.brilanex.mobile.myport.model.LockEntity, LockAdapter.LockViewHolder> {

    private final LockAdapter.OnLockClickListener onLockClickListener;

    /**
     * Holds one DestinationItemBinding and wires its click handler once, at construction.
     */
    public final class LockViewHolder extends BindingViewHolder<DestinationItemBinding> {
        private final DestinationItemBinding binding;

        public LockViewHolder(DestinationItemBinding binding) {
            super(binding);
            Intrinsics.checkNotNullParameter(LockAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
            bindClickListener();
        }

        private final void bindClickListener() {
            this.itemView.setOnClickListener((view) -> {
            	onItemClicked(LockAdapter.this, this, view);
            });
        }

        /**
         * The position is read at tap time; when it is NO_POSITION, for example while the row is
         * being removed, the tap is dropped before any lookup.
         */
        private static final void onItemClicked(LockAdapter adapter, LockAdapter.LockViewHolder holder, View it) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            LockAdapter.OnLockClickListener listener = LockAdapter.getListener(adapter);
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Reads from ListAdapter's current list, so the lock passed on matches what the row
            // shows after diffing.
            LockEntity lock = LockAdapter.getLockAt(adapter, position);
            Intrinsics.checkNotNullExpressionValue(lock, "getItem(bindingAdapterPosition)");
            listener.onLockClick(lock);
        }

        /**
         * Only the name is bound; the lock itself is looked up again on tap rather than stored.
         */
        public final void bind(com.brilanex.mobile.myport.model.LockEntity lock) {
            Intrinsics.checkNotNullParameter(lock, "lock");
            this.binding.titleText.setText(lock.getName());
        }
    }

    /**
     * Static accessors give the holder's static click handler access to getItem and the private
     * listener.
     */
    public static final LockEntity getLockAt(LockAdapter adapter, int idx) {
        return adapter.getItem(idx);
    }

    public static final LockAdapter.OnLockClickListener getListener(LockAdapter adapter) {
        return adapter.onLockClickListener;
    }

    public LockAdapter(LockAdapter.OnLockClickListener onLockClickListener) {
        // DIFF_UTILS decides item identity and content equality whenever a new list is submitted.
        super(LockEntity.DIFF_UTILS);
        Intrinsics.checkNotNullParameter(onLockClickListener, "onLockClickListener");
        this.onLockClickListener = onLockClickListener;
    }

    @Override
    public void onBindViewHolder(LockAdapter.LockViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        com.brilanex.mobile.myport.model.LockEntity item = getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(position)");
        holder.bind(item);
    }

    @Override
    public LockAdapter.LockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        DestinationItemBinding binding = DestinationItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.f….context), parent, false)");
        return new LockAdapter.LockViewHolder(binding);
    }

    /**
     * Receives the lock at the tapped row.
     */
    public interface OnLockClickListener {
        void onLockClick(com.brilanex.mobile.myport.model.LockEntity place);
    }
}
