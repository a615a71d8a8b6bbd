package core;

import android.content.Context;

import sync.SyncClient;

/**
 * The doorbell's requests to the phone app: its data for an event ("/sonnerie_data"), and the door commands
 * ("/lock", "siteId|lockTid|command"), which the phone sends on to the cloud.
 */
public class SonnerieManager {
    private final Context context;

    private SonnerieManager(Context context) {
        this.context = context;
    }

    public static SonnerieManager getInstance(Context context) {
        return new SonnerieManager(context.getApplicationContext());
    }

    public void loadSonnerieData(String eventUid) {
        SyncClient.getInstance(context).send("/sonnerie_data", eventUid);
    }

    public void sendUnlockCommand(String siteId, String lockTid) {
        SyncClient.getInstance(context).send("/lock", siteId + "|" + lockTid + "|standard-unlock");
    }

    /** Asks for the lock's state, which the phone then reports in /lock until it is known. */
    public void sendLockCommand(String siteId, String lockTid) {
        SyncClient.getInstance(context).send("/lock", siteId + "|" + lockTid + "|lock-status");
    }
}
