package app.settings;

import androidx.lifecycle.ViewModel;

import kotlin.collections.CollectionsKt;

import com.brilanex.mobile.myport.R;

import java.util.List;

public final class SettingsViewModel extends ViewModel {
    public final List<SettingsItem> getSettingsItems() {
        // A new list is built on every call; the first constructor arguments run 1 to 4 in list
        // order.
        return CollectionsKt.listOf(
            new SettingsItem(1, R.string.settings_update_profile, R.drawable.ic_update_data),
            new SettingsItem(2, R.string.reset_password, R.drawable.ic_reset_password),
            new SettingsItem(3, R.string.delete_count_title, R.drawable.ic_delete_account),
            new SettingsItem(4, R.string.nav_drawer_sign_out, R.drawable.ic_sign_out)
        );
    }
}
