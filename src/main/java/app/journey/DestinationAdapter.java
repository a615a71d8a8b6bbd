/*
 * Adapter that shows ListItems as two kinds of row, chosen by each item's getViewType. Type 0
 * becomes a header row showing a string resource from a TextItem. Any other type becomes a
 * two-line row with a DebugItem's title and data. Each holder casts the item it binds, so a header
 * position must hold a TextItem and every other position a DebugItem, or bind throws
 * ClassCastException.
 */
package app.journey;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import adapters.AboutItemAdapter;
import adapters.ItemViewHolder;

import items.ListItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import items.TextItem;

import ui.binding.DebugViewItemBinding;
import ui.binding.HeaderItemBinding;

public final class DestinationAdapter extends AboutItemAdapter<ListItem> {
    static {
        new Companion(null);
    }

    @Override // adapter.AboutItemAdapter
    public ItemViewHolder<ListItem> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ItemViewHolder<ListItem> viewHolder;
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Only 0 selects the header layout; any other value gets the detail layout. Inflating with
        // attachToRoot false leaves attaching the row to the list.
        if (viewType == 0) {
            HeaderItemBinding headerBinding = HeaderItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(headerBinding, "inflate(\n               …rent, false\n            )");
            viewHolder = new TextViewHolder(headerBinding);
        } else {
            DebugViewItemBinding itemBinding = DebugViewItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(itemBinding, "inflate(\n               …rent, false\n            )");
            viewHolder = new DetailViewHolder(itemBinding);
        }
        return viewHolder;
    }

    @Override // adapter.AboutItemAdapter
    public int getItemViewType(int position) {
        // Asks the item itself, so the type that onCreateViewHolder receives matches the item
        // later bound at this position.
        return getItems().get(position).getViewType();
    }

    private final class TextViewHolder extends ItemViewHolder<ListItem> {
        private final HeaderItemBinding binding;

        public TextViewHolder(HeaderItemBinding headerItemBinding) {
            super(headerItemBinding);
            Intrinsics.checkNotNullParameter(DestinationAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(headerItemBinding, "binding");
            this.binding = headerItemBinding;
        }

        @Override // adapter.ItemViewHolder
        public void bind(ListItem listItem) {
            Intrinsics.checkNotNullParameter(listItem, "data");
            HeaderItemBinding headerItemBinding = this.binding;
            // getResId goes to setText(int), so it must name a string resource.
            headerItemBinding.header.setText(((TextItem) listItem).getResId());
        }
    }

    private final class DetailViewHolder extends ItemViewHolder<ListItem> {
        private final DebugViewItemBinding binding;

        public DetailViewHolder(DebugViewItemBinding debugViewItemBinding) {
            super(debugViewItemBinding);
            Intrinsics.checkNotNullParameter(DestinationAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(debugViewItemBinding, "binding");
            this.binding = debugViewItemBinding;
        }

        @Override // adapter.ItemViewHolder
        public void bind(ListItem listItem) {
            Intrinsics.checkNotNullParameter(listItem, "data");
            DebugViewItemBinding debugViewItemBinding = this.binding;
            debugViewItemBinding.nameText.setText(((DebugItem) listItem).getTitle());
            // Null data leaves the description empty.
            debugViewItemBinding.descriptionText.setText(((DebugItem) listItem).getData());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
