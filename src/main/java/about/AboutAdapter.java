/*
 * Builds the about screen's rows on top of AboutItemAdapter, which keeps the list and calls bind
 * for each position. This class only inflates an AboutItemBinding per row and wraps it in a
 * holder.
 */
package about;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import adapters.AboutItemAdapter;
import adapters.ItemViewHolder;

import kotlin.jvm.internal.Intrinsics;

import com.brilanex.mobile.myport.model.AboutItem;

import ui.binding.AboutItemBinding;

/**
 * Rows of the about screen: the item's title; a tap reports the item to the click listener.
 */
public final class AboutAdapter extends AboutItemAdapter<AboutItem> {
    @Override
    public ItemViewHolder<AboutItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        AboutItemBinding binding = AboutItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new AboutViewHolder(binding);
    }

    private final class AboutViewHolder extends ItemViewHolder<AboutItem> {
        private final AboutItemBinding binding;

        AboutViewHolder(AboutItemBinding binding) {
            super(binding);
            this.binding = binding;
        }

        @Override
        public void bind(AboutItem data) {
            Intrinsics.checkNotNullParameter(data, "data");
            binding.title.setText(data.getName());
            // The listener is fetched at click time, not at bind time, so a listener set after the
            // rows were bound still gets the click. Until one is set, the base class's default
            // does nothing.
            binding.getRoot().setOnClickListener(v -> getOnItemClickListener().invoke(data));
        }
    }
}
