/*
 * Supplies the fixed rows of a settings screen: TextItem section headers, each followed by
 * SettingsItem rows. Each SettingsItem is built from a number, an icon drawable, a title string,
 * an optional subtitle string and a final 0 or 1.
 */
package settings2;

import androidx.lifecycle.ViewModel;

import com.brilanex.mobile.myport.R;

import kotlin.collections.CollectionsKt;

import items.TextItem;

import java.util.List;

import items.ListItem;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.settings.SettingsItem;

public final class SettingsViewModel extends ViewModel {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public final List<ListItem> getSettingsItems() {
        // List order is display order. A new list with new items is built on every call.
        return CollectionsKt.listOf(new TextItem(R.string.general), new SettingsItem(0, R.drawable.ic_enable_call_center, R.string.enable_call_center, null, 1), new SettingsItem(1, R.drawable.ic_destination_voiceover, R.string.public_settings_destination_voiceover, null, 0), new TextItem(R.string.notifications), new SettingsItem(2, R.drawable.ic_push_notifications, R.string.push_notifications_title, R.string.notifications_per_site, 1), new SettingsItem(3, R.drawable.ic_nearby_elevators, R.string.settings_nearby_elevators, R.string.settings_nearby_elevators_subtitle, 0), new TextItem(R.string.visitor), new SettingsItem(4, R.drawable.ic_settings_visitor_calendar, R.string.settings_visitor_calendar_entry_title, null, 0), new SettingsItem(5, R.drawable.ic_settings_sharing_dialog, R.string.visitor_composer, null, 0), new TextItem(R.string.doors), new SettingsItem(6, R.drawable.ic_settings_sort_by, R.string.sort_by, null, 1), new TextItem(R.string.navigation), new SettingsItem(6, R.drawable.ic_settings_bluetooth, R.string.ble_navigation, null, 0), new SettingsItem(7, R.drawable.ic_settings_nfc, R.string.nfc_actions, null, 0));
    }
}
