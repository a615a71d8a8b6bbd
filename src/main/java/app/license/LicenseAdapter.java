/*
 * Feeds a RecyclerView list of license entries, one row per LicenseEntity, with each row showing
 * the entity's title. The ListAdapter base diffs submitted lists with LicenseEntity.DIFF_UTILS.
 * onCreateViewHolder inflates a LicenseItemBinding for each row, and onBindViewHolder hands the
 * item at the bound position to the holder's bind. Each holder installs its click handler once, in
 * its constructor. The handler looks up the row's adapter position when the click happens and
 * passes the entity at that position to the OnLicenseClickListener given to the adapter.
 */
package app.license;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.model.LicenseEntity;

import kotlin.jvm.internal.Intrinsics;

import recycler.BindingViewHolder;
import ui.binding.LicenseItemBinding;

public final class LicenseAdapter extends ListAdapter<LicenseEntity, LicenseAdapter.LicenseViewHolder> {

    /**
     * Shared by every row; set once in the constructor and never replaced.
     */
    private final OnLicenseClickListener listener;

    public LicenseAdapter(OnLicenseClickListener onLicenseClickListener) {
        super(LicenseEntity.DIFF_UTILS);
        // A null listener fails here at construction rather than later on the first click.
        Intrinsics.checkNotNullParameter(onLicenseClickListener, "onLicenseClickListener");
        this.listener = onLicenseClickListener;
    }

    /**
     * Static accessors let the holder's static click handler reach the adapter's protected getItem
     * and private listener.
     */
    public static final LicenseEntity getLicenseAt(LicenseAdapter adapter, int position) {
        return adapter.getItem(position);
    }

    public static final OnLicenseClickListener getListener(LicenseAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToParent is false because RecyclerView adds the row view itself; parent is passed
        // so the row's layout params come from it.
        LicenseItemBinding inflate = LicenseItemBinding.inflateWithGroup(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(LayoutInflater.f\u2026.context), parent, false)");
        return new LicenseViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(LicenseViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Position is valid here because RecyclerView only binds positions inside the current
        // list.
        LicenseEntity item = this.getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(position)");
        holder.bind(item);
    }

    public final class LicenseViewHolder extends BindingViewHolder<LicenseItemBinding> {

        private final LicenseItemBinding binding;

        public LicenseViewHolder(LicenseItemBinding binding) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
            // The handler reads the position at click time, not at construction, because the same
            // holder is rebound to different rows as the list scrolls.
            itemView.setOnClickListener(v -> notifyClick(LicenseAdapter.this, LicenseAdapter.LicenseViewHolder.this, v));
        }

        private static void notifyClick(LicenseAdapter adapter, LicenseAdapter.LicenseViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            OnLicenseClickListener clickListener = getListener(adapter);
            // Clicks on a row with no adapter position, such as one being removed, are dropped
            // because getItem cannot look up NO_POSITION (-1).
            if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
            LicenseEntity entity = getLicenseAt(adapter, holder.getBindingAdapterPosition());
            clickListener.onLicenseClick(entity);
        }

        public final void bind(LicenseEntity licenseEntity) {
            Intrinsics.checkNotNullParameter(licenseEntity, "licenseEntity");
            // Only the title is shown; rebinding overwrites the text that a recycled view had for
            // its previous entity.
            binding.titleText.setText(licenseEntity.getTitle());
        }
    }


    /**
     * Receives the entity of a clicked row, and is called only when that row still has a valid
     * adapter position.
     */
    public interface OnLicenseClickListener {

        void onLicenseClick(LicenseEntity license);
    }


}
