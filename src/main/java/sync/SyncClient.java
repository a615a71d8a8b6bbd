package sync;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import data.Card;
import data.CardStore;
import data.SiteManager;
import settings.SettingsExtras;

/**
 * The watch's side of the data layer: sends requests to the phone app (messages) and takes in what the phone has
 * put for the watch (data items /myport_info, /myport_sites, /myport_beacons, /lock, /sonnerie_data). The outcome is
 * broadcast as "sync-action" (sync-status 0 done, -2 no phone), the app flags as "settings-action", a lock's state
 * and the doorbell's door and picture as "lock-action".
 */
public class SyncClient {
    private static final String TAG = SyncClient.class.getSimpleName();

    private final Context context;

    private SyncClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SyncClient getInstance(Context context) {
        return new SyncClient(context);
    }

    /** Sends a message to every connected phone; fails when none is connected. */
    public Task<Void> send(String path, String payload) {
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        return Wearable.getNodeClient(context).getConnectedNodes().onSuccessTask(nodes -> {
            if (nodes.isEmpty()) {
                throw new IllegalStateException("no phone connected");
            }
            List<Task<Integer>> sends = new ArrayList<>();
            for (Node node : nodes) {
                sends.add(Wearable.getMessageClient(context).sendMessage(node.getId(), path, data));
            }
            return Tasks.whenAll(sends);
        }).addOnFailureListener(e -> Log.w(TAG, "send " + path + " failed: " + e.getMessage()));
    }

    /** Asks the phone for the app flags, then reads every data item the phone has put. */
    public void requestStatus() {
        send("/myport_info", "")
                .onSuccessTask(ignored -> Wearable.getDataClient(context).getDataItems())
                .addOnSuccessListener(items -> {
                    apply(items);
                    broadcastSync(0);
                })
                .addOnFailureListener(e -> broadcastSync(-2));
    }

    private void apply(DataItemBuffer items) {
        try {
            for (DataItem item : items) {
                apply(item);
            }
        } finally {
            items.release();
        }
    }

    /** Takes in one data item the phone put (read on request, or handed over by the data layer as it changes). */
    public void apply(DataItem item) {
        String path = item.getUri().getPath();
        DataMap map = DataMapItem.fromDataItem(item).getDataMap();
        if ("/myport_info".equals(path)) {
            Intent intent = new Intent("settings-action").setPackage(context.getPackageName());
            intent.putExtra(SettingsExtras.SONNERIE_KEY, map.getBoolean(SettingsExtras.SONNERIE_KEY));
            intent.putExtra(SettingsExtras.ELEVATOR_KEY, map.getBoolean(SettingsExtras.ELEVATOR_KEY));
            intent.putExtra(SettingsExtras.LOCKS_KEY, map.getBoolean(SettingsExtras.LOCKS_KEY));
            context.sendBroadcast(intent);
        } else if ("/myport_sites".equals(path)) {
            SiteManager.getInstance(context).setSiteNames(map.getString("sitenames"));
        } else if ("/myport_beacons".equals(path)) {
            applyBeacons(map);
        } else if ("/lock".equals(path)) {
            context.sendBroadcast(new Intent("lock-action").setPackage(context.getPackageName())
                    .putExtra("state", map.getInt("state")));
        } else if ("/sonnerie_data".equals(path)) {
            // The doorbell's door ("siteId|lockTid|lockName", empty if the phone knows none), then its picture.
            String[] door = map.getString("snapshot_data", "").split("\\|", 3);
            if (door.length == 3) {
                context.sendBroadcast(new Intent("lock-action").setPackage(context.getPackageName()).putExtra("siteid",
                        Integer.parseInt(door[0])).putExtra("locktid", door[1]).putExtra("lockname", door[2]));
            }
            byte[] image = Base64.decode(map.getString("snapshot_img", ""), Base64.DEFAULT);
            context.sendBroadcast(new Intent("lock-action").setPackage(context.getPackageName())
                    .putExtra("image", BitmapFactory.decodeByteArray(image, 0, image.length)));
        }
    }

    private void applyBeacons(DataMap map) {
        for (String key : map.keySet()) {
            if (key.startsWith("cloudcard")) {
                CardStore.getInstance(context).save(key.substring(9), "cloudcard", new Card(map.getString(key)));
            } else if (key.startsWith("beaconinfo")) {
                SiteManager.getInstance(context).setBeacons(key.substring(10), map.getString(key));
            }
        }
        String sites = map.getString("sites");
        if (sites != null) {
            SiteManager.getInstance(context).setSiteIds(sites);
            send("/myport_beacons", "beaconinfo|" + sites);
            send("/myport_beacons", "cloudcard|" + sites);
        }
    }

    private void broadcastSync(int status) {
        context.sendBroadcast(new Intent("sync-action").setPackage(context.getPackageName()).putExtra("sync-status", status));
    }
}
