package o1;

import android.content.Context;

import sync.SyncClient;

/** The app configuration the phone pushed ("/myport_config" app): read again from the phone. */
public class AppConfigManager {
    private final Context context;

    private AppConfigManager(Context context) {
        this.context = context;
    }

    public static AppConfigManager getInstance(Context context) {
        return new AppConfigManager(context.getApplicationContext());
    }

    public void refresh() {
        SyncClient.getInstance(context).send("/myport_info", "");
    }
}
