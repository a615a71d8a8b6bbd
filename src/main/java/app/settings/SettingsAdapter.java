/*
 * Renders SettingsItem rows for the settings list. onCreateViewHolder inflates one
 * ProfileSettingsItemBinding per row and gives it the adapter's current click listener. bind fills
 * in the title, the start icon and a fixed right arrow, then routes row taps back to that listener
 * with the bound item. The listener is captured when the holder is created, so a listener set on
 * the adapter later reaches only holders created afterwards.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import adapters.AboutItemAdapter;
import adapters.ItemViewHolder;

import app.extensions.ViewUtils;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import com.brilanex.mobile.myport.R;

import kotlin.Unit;

import ui.binding.ProfileSettingsItemBinding;

public final class SettingsAdapter extends AboutItemAdapter<SettingsItem> {
    @Override
    public ItemViewHolder<SettingsItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToParent is false because the RecyclerView adds the row view itself; attaching it
        // here would add it twice.
        ProfileSettingsItemBinding binding = ProfileSettingsItemBinding.inflate(
            LayoutInflater.from(parent.getContext()), parent, false
        );
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n               …      false\n            )");

        var onItemClickListener = getOnItemClickListener();
        return new SettingsItemViewHolder(binding, onItemClickListener);
    }

    private final class SettingsItemViewHolder extends ItemViewHolder<SettingsItem> {
        private final ProfileSettingsItemBinding binding;
        private final Function1<SettingsItem, Unit> onItemClickListener;

        public SettingsItemViewHolder(
            ProfileSettingsItemBinding binding,
            Function1<? super SettingsItem, Unit> onItemClickListener
        ) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
            Intrinsics.checkNotNullParameter(onItemClickListener, "onItemClickListener");

            this.binding = binding;
            // The cast narrows the wildcard type so invoke accepts a SettingsItem. A function over
            // a supertype of SettingsItem accepts any SettingsItem.
            this.onItemClickListener = (Function1<SettingsItem, Unit>) onItemClickListener;
        }

        /**
         * Passes the tapped row's item, as captured at bind time, to the listener stored in the
         * holder.
         */
        private static void onItemClick(SettingsItemViewHolder holder, SettingsItem data, View view) {
            Intrinsics.checkNotNullParameter(holder, "this$0");
            Intrinsics.checkNotNullParameter(data, "$data");
            holder.onItemClickListener.invoke(data);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void bind(SettingsItem data) {
            Intrinsics.checkNotNullParameter(data, "data");
            ProfileSettingsItemBinding binding = this.binding;

            binding.nameText.setText(data.getTitle());
            binding.startIcon.setImageDrawable(ViewUtils.getItemDrawable(this, data.getIconRes()));
            binding.endIcon.setImageDrawable(ViewUtils.getItemDrawable(this, R.drawable.ic_arrow_right));

            // A new listener is set on every bind, so a recycled row reports the item it was most
            // recently bound to.
            binding.getRoot().setOnClickListener(v -> onItemClick(this, data, v));
        }
    }
}
