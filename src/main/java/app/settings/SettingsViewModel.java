/*
 * Supplies the fixed list of four settings rows (update profile, reset password, delete account
 * and sign out), each with an id, an icon and a title resource. A new list is built on every call,
 * and the model keeps no state between calls.
 */
package app.settings;

import androidx.lifecycle.ViewModel;

import kotlin.collections.CollectionsKt;

import com.brilanex.mobile.myport.R;

import java.util.List;

public final class SettingsViewModel extends ViewModel {
    public final List<SettingsItem> getSettingsItems() {
        return CollectionsKt.listOf(
            new SettingsItem(1, R.drawable.ic_update_data, R.string.settings_update_profile, null, 1),
            new SettingsItem(2, R.drawable.ic_reset_password, R.string.reset_password, null, 1),
            new SettingsItem(3, R.drawable.ic_delete_account, R.string.delete_count_title, null, 1),
            new SettingsItem(4, R.drawable.ic_sign_out, R.string.nav_drawer_sign_out, null, 1)
        );
    }
}
