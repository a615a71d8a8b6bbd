/*
 * Renders a settings list of mixed items: headers show a string resource, and setting rows show a
 * title, an optional subtitle, an icon, and either a switch, a forward arrow or nothing.
 * getItemViewType asks each item for its type, onCreateViewHolder picks the matching holder, and
 * bind fills it. Switch rows read their current value from app preferences or the data handler by
 * setting id, and a change records an analytics event and then stores the new value. Arrow rows
 * hand the whole item to the adapter's item click listener.
 */
package settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import adapters.AboutItemAdapter;
import adapters.ItemViewHolder;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.extensions.ViewUtils;
import app.prefs.AppPreferences;

import kotlin.Unit;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import items.TextItem;

import items.ListItem;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import settings2.SettingsViewModel;

import app.settings.SettingsItem;

import ui.binding.HeaderItemBinding;
import ui.binding.SettingsItemBinding;

/**
 * Lists header rows (TextItem, type 0) and setting rows (SettingsItem, any other type).
 */
public final class SettingsAdapter extends AboutItemAdapter<ListItem> {

    static {
        new Companion(null);
    }

    /**
     * View type 0 gets a header holder, and every other value gets a setting row holder, whose
     * bind then casts the item to SettingsItem.
     */
    @Override
    public ItemViewHolder<ListItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ItemViewHolder holder;
        if (viewType == 0) {
            HeaderItemBinding binding = HeaderItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n               …rent, false\n            )");
            holder = new TextViewHolder(binding);
        } else {
            SettingsItemBinding binding2 = SettingsItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            Intrinsics.checkNotNullExpressionValue(binding2, "inflate(\n               …rent, false\n            )");
            holder = new SwitchViewHolder(binding2, getOnItemClickListener());
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item itself; TextItem always returns 0, which routes it to the
        // header holder.
        return ((ListItem)getItems().get(position)).getViewType();
    }

    private final class TextViewHolder extends ItemViewHolder<ListItem> {


        private final HeaderItemBinding binding;
        public TextViewHolder(HeaderItemBinding binding) {
            super(binding);
            Intrinsics.checkNotNullParameter(SettingsAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(binding, "binding");

            this.binding = binding;
        }

        @Override
        public void bind(ListItem data) {
            Intrinsics.checkNotNullParameter(data, "data");
            // The stored id is a string resource, so setText looks up the text rather than showing
            // the number.
            binding.header.setText(((TextItem)data).getResId());
        }
    }

    private final class SwitchViewHolder extends ItemViewHolder<ListItem> {


        /**
         * Comes from the adapter when the holder is created, and is invoked with the bound item
         * when an arrow row is tapped.
         */
        private final Function1<ListItem, Unit> clickListener;

        private final SettingsItemBinding binding;


        public SwitchViewHolder(SettingsItemBinding binding, Function1<? super ListItem, Unit> onItemClickListener) {
            super(binding);
            Intrinsics.checkNotNullParameter(SettingsAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(binding, "binding");
            Intrinsics.checkNotNullParameter(onItemClickListener, "onItemClickListener");
            this.binding = binding;
            clickListener = (Function1<ListItem, Unit>) onItemClickListener;
        }

        /**
         * Maps a setting id to where its value lives. Ids 1, 4 and 5 are boolean preferences with
         * defaults false, true and false. Ids 3 and 6 ask the data handler for elevator
         * notifications and BLE navigation, and any other id falls through to the NFC actions
         * state.
         */
        private final boolean isSettingOn(int settingId, Context context) {
            SettingsViewModel.Companion companion = SettingsViewModel.Companion;
            if(settingId == 1){
                return AppPreferences.getInstance(context).getBooleanOr("settings_destination_voiceover", false);
            } else if(settingId == 3){
                return DataHandler.getInstance().isElevatorNotificationOn();
            } else if(settingId == 4){
                return AppPreferences.getInstance(context).getBooleanOr("settings_visitor_calendar_entry", true);
            } else if(settingId == 5){
                return AppPreferences.getInstance(context).getBooleanOr("visitor_composer", false);
            } else if(settingId == 6){
                return DataHandler.getInstance().isBleNavigationEnabled();
            }else {
                return DataHandler.getInstance().enableNfcActions();
            }
        }

        /**
         * Mirrors isSettingOn for ids 1 and 3 to 6 and handles NFC actions as id 7. Each branch
         * first tracks the analytics property as Enabled or Disabled, then stores the value; ids
         * outside 1 and 3 to 7 change nothing and send no event.
         */
        private final void saveSetting(boolean newSettingSelected, int settingId, Context context) {
            String value;

            if (newSettingSelected) {
                value = "Enabled";
            } else {
                value = "Disabled";
            }

            SettingsViewModel.Companion companion = SettingsViewModel.Companion;

            if(settingId == 1){
                AnalyticsTracker.trackFeatureProperty(Feature.SETTINGS, Feature.EventProperty.DESTINATION_VOICEOVER, value);
                AppPreferences.getInstance(context).setBoolean("settings_destination_voiceover", newSettingSelected);
            } else if(settingId == 3){
                AnalyticsTracker.trackFeatureProperty(Feature.SETTINGS, Feature.EventProperty.ELEVATOR_ALLOCATIONS_NOTIFICATIONS, value);
                DataHandler.getInstance().setElevatorNotification(newSettingSelected);
            } else if(settingId == 4){
                AnalyticsTracker.trackFeatureProperty(Feature.SETTINGS, Feature.EventProperty.CALENDAR, value);
                AppPreferences.getInstance(context).setBoolean("settings_visitor_calendar_entry", newSettingSelected);
            } else if(settingId == 5){
                AnalyticsTracker.trackFeatureProperty(Feature.SETTINGS, Feature.EventProperty.SHARING, value);
                AppPreferences.getInstance(context).setBoolean("visitor_composer", newSettingSelected);
            } else if(settingId == 6){
                AnalyticsTracker.trackFeatureProperty(Feature.SETTINGS, Feature.EventProperty.NAVIGATION_ALLOCATION, value);
                DataHandler.getInstance().enableBleNavigation(newSettingSelected);
            } else if(settingId == 7){
                AnalyticsTracker.trackFeatureProperty(Feature.SETTINGS, Feature.EventProperty.NFC_ACTIONS, value);
                DataHandler.getInstance().enableNfcActions(newSettingSelected);
            }
        }

        @Override
        public void bind(ListItem data) {
            Intrinsics.checkNotNullParameter(data, "data");
            SettingsItemBinding binding = this.binding;
            binding.tvpSettingsItemName.setText(((SettingsItem)data).getTitle());
            // A present subtitle is a string resource id; a null subtitle hides its line.
            Number number = ((SettingsItem)data).getSubtitle();
            if (number != null) {
                int intValue = number.intValue();
                binding.subNameText.setVisibility(View.VISIBLE);
                binding.subNameText.setText(intValue);
            } else {
                binding.subNameText.setVisibility(View.GONE);
            }

            binding.startIcon.setImageDrawable(ViewUtils.getItemDrawable(this, ((SettingsItem)data).getIconRes()));
            int type = ((SettingsItem)data).getActionType();
            // Every view that some row type changes is reset first, because a holder can be
            // rebound to an item of another action type. Without this, a plain row could keep an
            // earlier row's switch, arrow or click handler.
            binding.toggle.setVisibility(View.GONE);
            binding.endIcon.setVisibility(View.GONE);
            binding.getRoot().setOnClickListener(null);
            // Action type 0 shows the switch, 1 shows the arrow and makes the whole row clickable,
            // and any other value leaves both hidden with no click handler.
            if (type != 0) {
                if (type == 1) {
                    binding.endIcon.setVisibility(View.VISIBLE);
                    binding.endIcon.setImageDrawable(ViewUtils.getItemDrawable(this, R.drawable.ic_arrow_right));
                    SettingsAdapter.SwitchViewHolder holder = this;
                    binding.getRoot().setOnClickListener(view -> {
                        Intrinsics.checkNotNullParameter(holder, "this$0");
                        Intrinsics.checkNotNullParameter(data, "$data");
                        holder.clickListener.invoke(data);
                    });

                }
            } else {
                binding.toggle.setVisibility(View.VISIBLE);
                SwitchCompat toggle = binding.toggle;
                int settingId = ((SettingsItem)data).getSettingId();
                Context context = binding.getRoot().getContext();
                Intrinsics.checkNotNullExpressionValue(context, "root.context");
                // The old listener belongs to the item this holder showed before, so it is
                // detached before setChecked. Otherwise loading the stored state would save it
                // back under the previous item's setting id and send an extra analytics event.
                toggle.setOnCheckedChangeListener(null);
                toggle.setChecked(isSettingOn(settingId, context));
                SwitchViewHolder holder = this;
                // Only changes after binding reach here; each re-reads the setting id from the
                // bound item and saves the new checked state.
                binding.toggle.setOnCheckedChangeListener((button, z) -> {
                    int settingId1 = ((SettingsItem)data).getSettingId();
                    Context c = binding.getRoot().getContext();
                    Intrinsics.checkNotNullExpressionValue(c, "root.context");
                    holder.saveSetting(z, settingId1, c);

                });
            }
        }


    }

    public static final class Companion {
        private Companion() {
        }

        public Companion( DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
