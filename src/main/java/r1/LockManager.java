package r1;

import android.content.Context;

import com.google.android.gms.wearable.Wearable;

import util.Preferences;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;

/** The watch's lock slots ("locks-config"), as the phone put them in /lock_config. */
public class LockManager {
    private final Context context;

    private LockManager(Context context) {
        this.context = context;
    }

    public static LockManager getInstance(Context context) {
        return new LockManager(context.getApplicationContext());
    }

    /** Reads the lock slots again from the phone's /lock_config data item. */
    public void refresh() {
        Wearable.getDataClient(context).getDataItems().addOnSuccessListener(items -> {
            for (DataItem item : items) {
                if ("/lock_config".equals(item.getUri().getPath())) {
                    Preferences.getInstance(context).putString("locks-config",
                            DataMapItem.fromDataItem(item).getDataMap().getString("locks-config"));
                }
            }
            items.release();
        });
    }
}
