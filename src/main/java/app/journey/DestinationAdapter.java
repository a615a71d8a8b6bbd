package app.journey;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import adapter.AboutItemAdapter;
import adapter.ItemViewHolder;

import item.ListItem;

import collections.g_2;
import collections.k_2;

import items.TextItem;

import ui.binding.DebugViewItemBinding;
import ui.binding.HeaderItemBinding;

/**
 * Two row kinds: view type 0 is a header row, and every other view type is a detail row.
 */
public final class DestinationAdapter extends AboutItemAdapter<ListItem> {
    static {
        new Companion(null);
    }

    @Override // adapter.AboutItemAdapter
    public ItemViewHolder<ListItem> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ItemViewHolder<ListItem> viewHolder;
        k_2.e(viewGroup, "parent");
        // Only 0 selects the header layout. Any other value falls through to the detail layout,
        // including a type that no item declares.
        if (viewType == 0) {
            HeaderItemBinding headerBinding = HeaderItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            k_2.d(headerBinding, "inflate(\n               …rent, false\n            )");
            viewHolder = new TextViewHolder(headerBinding);
        } else {
            DebugViewItemBinding itemBinding = DebugViewItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            k_2.d(itemBinding, "inflate(\n               …rent, false\n            )");
            viewHolder = new DetailViewHolder(itemBinding);
        }
        return viewHolder;
    }

    @Override // adapter.AboutItemAdapter
    public int getItemViewType(int position) {
        // The item decides its own layout, so this must agree with the casts in bind. For example,
        // DebugItem reports 1 and is bound by DetailViewHolder.
        return getItems().get(position).getViewType();
    }

    private final class TextViewHolder extends ItemViewHolder<ListItem> {
        private final HeaderItemBinding binding;

        public TextViewHolder(HeaderItemBinding headerItemBinding) {
            super(headerItemBinding);
            k_2.e(DestinationAdapter.this, "this$0");
            k_2.e(headerItemBinding, "binding");
            this.binding = headerItemBinding;
        }

        @Override // adapter.ItemViewHolder
        public void bind(ListItem listItem) {
            k_2.e(listItem, "data");
            HeaderItemBinding headerItemBinding = this.binding;
            // Unchecked cast: an item reporting view type 0 must be a TextItem, or binding throws
            // ClassCastException.
            headerItemBinding.header.setText(((TextItem) listItem).getResId());
        }
    }

    private final class DetailViewHolder extends ItemViewHolder<ListItem> {
        private final DebugViewItemBinding binding;

        public DetailViewHolder(DebugViewItemBinding debugViewItemBinding) {
            super(debugViewItemBinding);
            k_2.e(DestinationAdapter.this, "this$0");
            k_2.e(debugViewItemBinding, "binding");
            this.binding = debugViewItemBinding;
        }

        @Override // adapter.ItemViewHolder
        public void bind(ListItem listItem) {
            k_2.e(listItem, "data");
            DebugViewItemBinding debugViewItemBinding = this.binding;
            // Unchecked cast: every item reporting a non-zero view type must be a DebugItem.
            debugViewItemBinding.nameText.setText(((DebugItem) listItem).getTitle());
            debugViewItemBinding.descriptionText.setText(((DebugItem) listItem).getData());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }
    }
}
