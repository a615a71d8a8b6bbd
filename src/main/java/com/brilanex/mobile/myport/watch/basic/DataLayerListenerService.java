/*
 * Receives phone-to-watch traffic over the Wearable data layer. Changed data items are handed to
 * SyncClient, while messages are dispatched by path to handlers that decode a UTF-8 payload. Two
 * handlers start the sonnerie or elevator screen, and one stores a safecard and announces it by
 * broadcast. The other two refresh configuration or geofence state and then notify SyncHelper.
 * Multi-field payloads separate their fields with '#', and the geofence payload is a key=value
 * pair.
 */
package com.brilanex.mobile.myport.watch.basic;

import android.content.Intent;
import android.util.Log;

import com.brilanex.mobile.myport.watch.ble.ScanBLEService;
import com.brilanex.mobile.myport.watch.elevator.WearElevatorActivity;
import com.brilanex.mobile.myport.watch.sonnerie.WearSonnerieActivity;

import java.nio.charset.StandardCharsets;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import o1.AppConfigManager;
import o1.SyncHelper;
import data.Card;
import data.CardStore;
import data.SiteManager;
import r1.LockManager;
import sync.SyncClient;

public class DataLayerListenerService extends WearableListenerService {
    private static final String TAG = DataLayerListenerService.class.getSimpleName();

    /**
     * Expects 'first#beacons'. The site id is the first field from its ninth character on, and the
     * beacons field is saved as the card under the key 'safecard'. A payload without '#' throws on
     * parms[1].
     */
    private void handleBeacons(String str) {
        String[] parms = str.split("#");
        String siteID = parms[0].substring(8);
        String beacons = parms[1];
        CardStore.getInstance(this).save(siteID, "safecard", new Card(beacons));
        Log.d(TAG, "received SAFECARD: [siteId:" + siteID + ", card:" + beacons + "]");
        Intent intent = new Intent();
        // The broadcast goes out only after the save, so receivers of ScanBLEService.ACTION_KEY
        // find the card already stored.
        intent.setAction(ScanBLEService.ACTION_KEY);
        sendBroadcast(intent);
    }

    /**
     * Expects the payload 'sitename#eventuid'. NEW_TASK is required because a service has no
     * activity task to start into. CLEAR_TOP removes activities stacked above an existing sonnerie
     * screen.
     */
    private void handleSonnerie(String str) {
        String[] parms = str.split("#");
        Intent intent = new Intent(getApplicationContext(), WearSonnerieActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sitename", parms[0]);
        intent.putExtra("eventuid", parms[1]);
        startActivity(intent);
    }

    /**
     * 'app' and 'locks' refresh their manager. Any other non-null type still triggers
     * SyncHelper.notifyUpdate, and null does nothing.
     */
    private void handleConfig(String configType) {
        Log.d(TAG, "config changes, push received [type:" + configType + "]");
        if (configType != null) {
            if (configType.equals("app")) {
                AppConfigManager.getInstance(this).refresh();
            } else if (configType.equals("locks")) {
                LockManager.getInstance(this).refresh();
            }
            SyncHelper.notifyUpdate(getApplicationContext());
        }
    }

    /**
     * Expects the payload 'carletter#tofloor'; for example, 'B#12' opens the elevator screen with
     * car B and floor 12. The flags work as in handleSonnerie.
     */
    private void handleElevator(String str) {
        String[] parms = str.split("#");
        Intent intent = new Intent(getApplicationContext(), WearElevatorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("carletter", parms[0]);
        intent.putExtra("tofloor", parms[1]);
        startActivity(intent);
    }

    /**
     * Only the key 'beacon-in-geofence' is acted on. parseBoolean treats any value other than
     * 'true', in any case, as outside.
     */
    private void handleGeofence(String str) {
        Log.d(TAG, "geofence, push received [payload:" + str + "]");
        if (str != null) {
            String[] parms = str.split("=");
            if (parms[0].equals("beacon-in-geofence")) {
                boolean inside = Boolean.parseBoolean(parms[1]);
                SiteManager.setGeofenceState(getApplicationContext(), inside);
                SyncHelper.notifyUpdate(getApplicationContext());
            }
        }
    }

    /** The phone's data items (/myport_info, /myport_sites, /myport_beacons, /lock, /sonnerie_data) as they change. */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            // Only changed items are applied; deletions are ignored.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                SyncClient.getInstance(this).apply(event.getDataItem());
            }
        }
    }

    /**
     * A new message from the phone has been received.
     * These can be of five types: beacons, sonnerie, elevator, config, geofence
     * @param messageEvent Contains path (/myport_beacons, ...) and data
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        String receivedString = new String(messageEvent.getData(), StandardCharsets.UTF_8);
        Log.d(TAG, "onMessageReceived: [data:" + receivedString + "]");
        // Unknown paths are only logged.
        if (path.equals("/start-sonnerie-activity")) {
            handleSonnerie(receivedString);
        } else if (path.equals("/start-elevator-activity")) {
            handleElevator(receivedString);
        } else if (path.equals("/myport_beacons")) {
            handleBeacons(receivedString);
        } else if (path.equals("/myport_config")) {
            handleConfig(receivedString);
        } else if (path.equals("/myport_geofence")) {
            handleGeofence(receivedString);
        }
    }
}
