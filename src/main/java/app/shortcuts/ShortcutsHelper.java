/*
 * Builds the app's dynamic launcher shortcuts: one unlocks the first lock saved in preferences,
 * and one starts the first saved transfer of the selected site. updateShortcuts clears all dynamic
 * shortcuts, then publishes whichever builders returned non-null, so a shortcut whose data is
 * missing disappears. Each builder catches any exception and returns null, so a failure in one
 * does not stop the other. ShortcutManager needs API level 25 (N_MR1), and TargetApi only silences
 * lint, so callers must check the version themselves.
 */
package app.shortcuts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.prefs.AppPreferences;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.SeamlessTransferTargetEntity;
import com.brilanex.mobile.myport.model.UserSettingsEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.main.door.ActivityUnlockByShortcut;
import com.brilanex.mobile.myport.presentation.main.transfer.ActivityTransferByShortcut;

import java.util.ArrayList;

public class ShortcutsHelper {
    private static final String TAG;

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static ShortcutInfo createUnlockShortcut(Context context) {
        ShortcutInfo shortcuteInfo = null;
        try {
            // Stored as "siteId:tid:lockName"
            String[] parts = AppPreferences.getInstance(context).getStringOr("first-lock-in-list", "").split(":");
            // Exactly three parts come only from exactly two colons. For example, "1:42:Front
            // door" gives site 1, tid "42" and label "Front door". A lock name containing a colon,
            // or an unset value (which splits to one empty part), builds no shortcut.
            if (parts != null && parts.length == 3) {
                // A non-numeric site id throws here. That exception, and any later in this block,
                // lands in the catch below and yields null.
                String svId = DataHandler.getInstance().findSiteWithId(Integer.parseInt(parts[0])).getSvId();
                Intent intent = new Intent(context, ActivityUnlockByShortcut.class);
                intent.setAction("android.intent.action.VIEW");
                // Together these flags start the activity in a fresh task, clearing any existing
                // task first.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("sitename", svId);
                intent.putExtra("tid", parts[1]);
                intent.putExtra("lockname", parts[2]);
                shortcuteInfo = new ShortcutInfo.Builder(context, "lock_most_used").setIntent(intent).setShortLabel(parts[2]).setLongLabel(context.getString(R.string.unlock_door) + " " + parts[2]).setDisabledMessage("DisabledMessage").setIcon(Icon.createWithResource(context, 2131230899)).build();
            }
        } catch (Exception exception) {
            Log.d(TAG, exception.getMessage());
        }
        return shortcuteInfo;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static ShortcutInfo createTransferShortcut(Context context) {
        ShortcutInfo shortcuteInfo = null;
        try {
            DataEntity dataEntity = DataHandler.getInstance().getSelectedSiteEntity();
            UserSettingsEntity userSettingsEntity = DataHandler.getInstance().getUserSettings(dataEntity.getSiteId());
            if (userSettingsEntity != null) {
                ArrayList<SeamlessTransferTargetEntity> arrayList = userSettingsEntity.getTransfers();
                // Only the first saved transfer is used; a null or empty list gives no shortcut.
                if (arrayList != null && arrayList.size() > 0) {
                    SeamlessTransferTargetEntity seamlessTransferTargetEntity = arrayList.get(0);
                    Intent intent = new Intent(context, ActivityTransferByShortcut.class);
                    Bundle bundle = new Bundle();
                    // The transfer travels as the string form of its data, alongside the selected
                    // site's id, in the intent extras.
                    bundle.putString("transfer", seamlessTransferTargetEntity.getData().toString());
                    bundle.putInt("siteid", DataHandler.getInstance().getSelectedSiteEntity().getSiteId());
                    intent.putExtras(bundle);
                    intent.setAction("android.intent.action.VIEW");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    shortcuteInfo = new ShortcutInfo.Builder(context, "transfer_last_saved").setIntent(intent).setShortLabel(seamlessTransferTargetEntity.getStartName()).setLongLabel(context.getString(R.string.transfer) + " " + seamlessTransferTargetEntity.getStartName()).setDisabledMessage("inactive").setIcon(Icon.createWithResource(context, R.drawable.transfer_tab)).build();
                }
            }
        } catch (Exception exception) {
            Log.d(TAG, exception.getMessage());
        }
        return shortcuteInfo;
    }
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void updateShortcuts(Context context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // Everything is removed first so that a shortcut whose source data is gone is not left
        // behind; an empty result then leaves no dynamic shortcuts at all.
        shortcutManager.removeAllDynamicShortcuts();
        ArrayList<ShortcutInfo> arrayList = new ArrayList<>();
        ShortcutInfo shortcutInfo = createUnlockShortcut(context);
        if (shortcutInfo != null)
            arrayList.add(shortcutInfo);
        shortcutInfo = createTransferShortcut(context);
        if (shortcutInfo != null)
            arrayList.add(shortcutInfo);
        if (arrayList.size() > 0)
            shortcutManager.addDynamicShortcuts(arrayList);
    }

    static {
        TAG = "a";
    }
}
