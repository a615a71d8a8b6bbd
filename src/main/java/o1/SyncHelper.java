package o1;

import android.content.Context;

import sync.SyncClient;

/** Tells the watch's parts that the phone's data changed: they are read again and "sync-action" goes out. */
public final class SyncHelper {
    private SyncHelper() {
    }

    public static void notifyUpdate(Context context) {
        SyncClient.getInstance(context).requestStatus();
    }
}
