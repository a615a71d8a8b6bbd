/*
 * Shows a live list of beacons built from app notifications. onResume creates empty collections,
 * registers four receivers and asks the navigation manager for notifications; onPause unregisters
 * them and turns skipActions off again. Status and distance messages go through upsertBeacon. It
 * finds a RideInfo by key in a map, or creates one and adds it to a list kept sorted by site id.
 * The inner adapter shares that list by reference. The message type then changes the entry, and
 * the adapter redraws. Tapping a row opens DebugDetailedViewActivity with extras taken from the
 * matching beacon record of that row's site.
 */
package com.brilanex.mobile.myport.presentation.main.technician;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.cards.AccessCard;
import androidx.core.content.ContextCompat;
import app.journey.RideInfo;
import app.navigation.NavigationManager;
import app.notification.AppNotifications;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.IBeaconEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.model.iBeaconKey;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;
import com.brilanex.mobile.myport.presentation.custom.LinearLayoutManagerWrapper;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the beacons reported through app notifications.
 */
public class TechnicianActivity extends BaseActivity {

    /**
     * Used as the label when tracking this feature in onCreate.
     */
    private static final String TAG = "TechnicianActivity";

    private RecyclerView recyclerView;
    private TechnicianAdapter adapter;
    /**
     * Replaced by a sorted copy on each new beacon, and then shared with the adapter as the same
     * object.
     */
    private ArrayList<RideInfo> items;
    AppNotificationsReceiver pingReceiver =
            new AppNotificationsReceiver(
                    (name, intent, value) -> logIgnoredPing(name, intent, value));
    AppNotificationsReceiver pongReceiver =
            new AppNotificationsReceiver(
                    (name, intent, value) -> logIgnoredPong(name, intent, value));
    /**
     * Registered for rssiDistanceChangedEvent. It applies stop, mode and removal changes to the
     * beacon named in the message.
     */
    AppNotificationsReceiver beaconUpdateReceiver =
            new AppNotificationsReceiver(
                    new AppNotificationsReceiver.NotificationCallback() {
                        @Override
                        public void onNotification(
                                String notificationName, Intent intent, Object value) {
                            try {
                                // The value must be a JSON string. Text that is not valid JSON
                                // throws JSONException, which is caught below, so the message is
                                // dropped and nothing changes.
                                JSONObject jsonObject = new JSONObject((String) value);
                                RideInfo rideInfo = upsertBeacon(jsonObject);

                                if (rideInfo == null) {
                                    return;
                                }

                                // optInt returns 0 when a key is missing. A message without a type
                                // matches no case, so it only adds the beacon if it is new and
                                // redraws.
                                int judgment = jsonObject.optInt(NavigationManager.NOTIFICATION_TYPE_KEY);
                                int distance = jsonObject.optInt(NavigationManager.RSSI_DISTANCE_KEY);

                                switch (judgment) {
                                    case 1:
                                        rideInfo.addStop(distance);
                                        break;

                                    case 2:
                                        rideInfo.removeStop(distance);
                                        break;

                                    // A new mode also stops the refresh timer, if one is running.
                                    case 3:
                                        rideInfo.setMode(distance);
                                        cancelRefreshTimer();
                                        break;

                                    // A type 4 message for an unknown key first adds the beacon in
                                    // upsertBeacon, then removes it here, so the list ends up
                                    // unchanged.
                                    case 4:
                                        removeBeacon(rideInfo);
                                        break;
                                }

                                // Redraws after every parsed message, even when the type matched
                                // no case.
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                            }
                        }
                    });
    /**
     * Registered for rssiChangedEvent. It sets each beacon's state from the reported RSSI or
     * resets it to 0.
     */
    AppNotificationsReceiver beaconStatusReceiver =
            new AppNotificationsReceiver(
                    new AppNotificationsReceiver.NotificationCallback() {
                        @Override
                        public void onNotification(
                                String notificationName, Intent intent, Object value) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) value);
                                RideInfo rideInfo = upsertBeacon(jsonObject);

                                if (rideInfo == null) {
                                    return;
                                }

                                int judgment = jsonObject.optInt(NavigationManager.NOTIFICATION_TYPE_KEY);
                                int distance = jsonObject.optInt(NavigationManager.RSSI_DISTANCE_KEY);

                                // Type 0 stores the RSSI reading as the state, and types 1 and 3
                                // reset the state to 0. A missing type also reads as 0, so it is
                                // treated as a reading; if the RSSI key is missing too, the state
                                // becomes 0.
                                switch (judgment) {
                                    case 0:
                                        int rssiReading = jsonObject.optInt(NavigationManager.RSSI_KEY);
                                        rideInfo.setState(rssiReading);
                                        break;

                                    case 1:
                                    case 3:
                                        rideInfo.setState(0);
                                        break;
                                }

                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                            }
                        }
                    });
    /**
     * Set to this activity in onCreate. The adapter uses it to inflate rows, so rows must not be
     * created before onCreate runs.
     */
    private Context context;
    private Timer refreshTimer;

    /**
     * Maps each key to a single RideInfo. It is recreated in onResume, together with items.
     */
    private Map<String, RideInfo> itemsByKey;

    private static void logIgnoredPing(String name, Intent intent, Object value) {
        try {
            JSONObject json = new JSONObject((String) value);
        } catch (JSONException e) {
        }
    }

    private static void logIgnoredPong(String name, Intent intent, Object value) {
        try {
            JSONObject json = new JSONObject((String) value);
        } catch (JSONException e) {
        }
    }

    /**
     * Returns the beacon stored under the key of the given data. A new beacon is added to the
     * list, which is then sorted by site and handed to the adapter.
     */
    private RideInfo upsertBeacon(JSONObject jsonData) {
        // Locks on the activity, the same as removeBeacon, so an add and a remove cannot
        // interleave on the map and list.
        synchronized (this) {
            String key = jsonData.optString(NavigationManager.keyKey);

            // A key not yet seen creates a RideInfo from the whole message and stores it in both
            // the map and the list.
            if (!itemsByKey.containsKey(key)) {
                RideInfo rideInfo = new RideInfo(jsonData);
                itemsByKey.put(key, rideInfo);

                items.add(rideInfo);

                // Sorts a copy by site id. List.sort is stable, so beacons of the same site keep
                // their arrival order. Example: [B(site 2), A(site 5)] plus C(site 2) gives [B, C,
                // A].
                ArrayList<RideInfo> sortedList = new ArrayList<>(items);
                sortedList.sort(Comparator.comparingInt(RideInfo::getSiteId));
                items = sortedList;

                // The adapter gets the same list object as items, so removeBeacon's later removals
                // reach it too. The lock list is empty here, so no headers are shown.
                adapter.setData(items, new ArrayList<>());
                adapter.notifyDataSetChanged();

                return rideInfo;
            } else {
                // A known key returns the stored object unchanged; the new message's fields are
                // not copied into it.
                RideInfo rideInfo = itemsByKey.get(key);
                return rideInfo;
            }
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * May return null, so every caller checks before use.
     */
    private NavigationManager getPreferences() {
        return Application.getInstance().getNavigation();
    }

    /**
     * Remove a beacon from the view.
     */
    private void removeBeacon(RideInfo match) {
        synchronized (this) {
            for (Map.Entry<String, RideInfo> entry : itemsByKey.entrySet()) {
                // Compares by identity, because each RideInfo object is stored under exactly one
                // key.
                if (entry.getValue() == match) {
                    itemsByKey.remove(entry.getKey());
                    items.remove(entry.getValue());
                    // Stops at the first match. Removing from the map and then continuing the
                    // for-each over its entrySet would throw ConcurrentModificationException.
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancel the refresh timer. This gets called when a beacon has a new mode.
     */
    private void cancelRefreshTimer() {

        // Exists so the mode-change path has its own named entry point to the timer shutdown.
        this.stopRefreshTimer();
    }

    /**
     * Stop the refresh timer, if there is one.
     */
    private void stopRefreshTimer() {

        // Clearing the field after cancel makes later calls do nothing, for example onPause after
        // a mode change.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_technician);

        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, TAG);

        this.context = this;

        // Navigation on toolbar
        CustomToolbar toolbar = findViewById(R.id.ctTechnicians);
        toolbar.setOnStartIconClickListener(view -> onBackClick(view));

        // Recycle view construction
        this.recyclerView = findViewById(R.id.listView);
        this.recyclerView.setHasFixedSize(true);
        // No adapter is attached here; onResume creates and attaches it each time the screen
        // returns.
        this.recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this.context));

        int backgroundColor = ContextCompat.getColor(this.context, R.color.backgroundPrimary);
        this.recyclerView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onPause() {

        // Undoes each registration made in onResume, so no receiver touches the adapter while the
        // activity is paused.
        AppNotifications.unregisterReceiver(this.beaconStatusReceiver);
        AppNotifications.unregisterReceiver(this.beaconUpdateReceiver);
        AppNotifications.unregisterReceiver(this.pingReceiver);
        AppNotifications.unregisterReceiver(this.pongReceiver);

        this.stopRefreshTimer();

        // Turns off the skipActions flag that onResume set to true while this screen was visible.
        if (getPreferences() != null) {
            getPreferences().skipActions(false);
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        // Fresh collections on each resume mean the list starts empty and fills again only from
        // new notifications.
        this.items = new ArrayList<>();
        this.itemsByKey = new HashMap<>();

        // Status updates come from RSSI changes, and distance updates from RSSI distance changes.
        // Ping and pong receive beacon and access notifications.
        AppNotifications.registerReceiver(NavigationManager.rssiChangedEvent, this.beaconStatusReceiver);

        AppNotifications.registerReceiver(NavigationManager.rssiDistanceChangedEvent, this.beaconUpdateReceiver);

        AppNotifications.registerReceiver(NavigationManager.beaconNotificationEvent, this.pingReceiver);

        AppNotifications.registerReceiver(NavigationManager.accessNotificationEvent, this.pongReceiver);

        // A new adapter starts with empty lists and shows nothing until the first upsertBeacon
        // call gives it data.
        this.adapter = new TechnicianAdapter();
        this.recyclerView.setAdapter(this.adapter);

        // Notifications are requested only after all four receivers are registered and the adapter
        // is attached.
        if (this.getPreferences() != null) {
            this.getPreferences().requestNotifications();
            this.getPreferences().skipActions(true);
        }

        super.onResume();
    }

    /**
     * Lays out two kinds of rows. When both beacons and other locks are present, a header sits at
     * position 0, the beacons follow, a second header sits at beacons.size() + 1, and the locks
     * come after it. Otherwise only the non-empty list is shown, with no headers.
     */
    public class TechnicianAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int viewTypeHeader = 1;
        private int viewTypeItem = 2;
        /**
         * Recomputed on each getItemCount call. bind relies on it to shift positions past the
         * first header.
         */
        private boolean hasHeaders = false;
        private ArrayList<RideInfo> beacons = new ArrayList<>();
        private ArrayList<AccessCard> otherLocks = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == viewTypeItem) {
                v =
                        LayoutInflater.from(context).inflate(R.layout.item_beacon, parent, false);
                return new BeaconViewHolder(v);
            } else {
                //inflate your layout and pass it to view holder
                v =
                        LayoutInflater.from(context).inflate(R.layout.header_item, parent, false);
                return new HeaderViewHolder(v);
            }
        }

        public void setData(ArrayList<RideInfo> beacons, ArrayList<AccessCard> otherLocks) {

            this.beacons = beacons;
            this.otherLocks = otherLocks;
        }

        @Override
        public int getItemCount() {

            // Examples: 3 beacons and 2 locks give 3 + 2 + 2 = 7 rows; 3 beacons and no locks give
            // 3; no beacons and 2 locks give 2; both empty give 0.
            this.hasHeaders = false;
            DataHandler.getInstance();
            if (beacons.size() <= 0 && otherLocks.size() <= 0) {
                return 0;
            } else {
                if (beacons.size() <= 0 && otherLocks.size() > 0) {
                    return otherLocks.size();
                } else if (beacons.size() > 0 && otherLocks.size() > 0) {
                    this.hasHeaders = true;
                    return beacons.size() + otherLocks.size() + 2;
                } else {
                    return beacons.size();
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Headers appear only when both lists are non-empty. With 3 beacons they fall at
            // positions 0 and 4.
            if (beacons.size() > 0 && otherLocks.size() > 0 && (position == 0 || position == beacons.size() + 1)) {
                return viewTypeHeader;
            }
            return viewTypeItem;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Any exception from bind is printed, and the row keeps whatever content the recycled
            // view last had.
            if (getItemViewType(position) == viewTypeItem) {
                try {
                    ((BeaconViewHolder) holder).bind(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ((HeaderViewHolder) holder).bindHeader(position);
            }
        }

        public class BeaconViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView distanceView;
            TextView closestView;
            TextView servicesView;
            TextView siteView;

            public BeaconViewHolder(View v) {

                super(v);

                this.titleView = (TextView) v.findViewById(R.id.txtTitle);
                this.distanceView = (TextView) v.findViewById(R.id.txtDistance);
                this.closestView = (TextView) v.findViewById(R.id.txtClosest);
                this.servicesView = (TextView) v.findViewById(R.id.txtServices);
                this.siteView = (TextView) v.findViewById(R.id.txtSite);

                // Makes the whole row respond to taps; the listener itself is set in bind.
                v.setClickable(true);
            }

            private void openDetails(Intent intent, View v) {
                startActivity(intent);
            }

            /**
             * Maps the adapter position to a beacon, fills the five text views, and builds the
             * intent the row opens on tap.
             */
            private void bind(int position) throws IOException, ClassNotFoundException {

                RideInfo rideInfo = null;
                // With headers, positions 1 to beacons.size() map to index position - 1. For
                // example, position 1 reads index 0 and position 3 reads index 2.
                if (hasHeaders && position <= beacons.size()) {
                    rideInfo = beacons.get(position - 1);
                } else if (hasHeaders && position > beacons.size()) {
                    // positions after the beacons belong to the other locks
                    beacons.size();
                } else if (position < beacons.size()) {
                    rideInfo = beacons.get(position);
                }

                this.titleView.setText(rideInfo.getLabel());

                this.distanceView.setText(rideInfo.getStopsText());
                // Appending an empty string turns the mode text into a String before it is set.
                this.closestView.setText(rideInfo.getModeText() + "");
                this.servicesView.setText(rideInfo.getTagsText());
                this.siteView.setText(rideInfo.getSiteName());


                /*
                 * goes into store to check debug info and if there is any
                 * at the site with the same iBeacon id then populates intent with it
                 */
                HashMap<iBeaconKey, IBeaconEntity> BeaconInfo = DataHandler.getInstance().getBeacons(rideInfo.getSiteId());
                Intent intent = new Intent(getApplicationContext(), DebugDetailedViewActivity.class);
                // Fills the extras for each record whose tid equals the row's timestamp, so a
                // later match overwrites an earlier one. With no match, the intent has no extras,
                // and the detail screen shows 0 or null values.
                for (IBeaconEntity debug : BeaconInfo.values()) {
                    if (rideInfo.getTimestamp() == debug.getTid()) {
                        // Each key must match the name DebugDetailedViewActivity reads. A value
                        // stored with a type other than the one it reads back falls back to that
                        // reader's default.
                        intent.putExtra("Site Name", rideInfo.getSiteName());
                        intent.putExtra("Tid", String.valueOf(debug.getTid()));
                        intent.putExtra("Service", rideInfo.getTagsText());
                        intent.putExtra("Zone", rideInfo.getUpdatedAt());
                        intent.putExtra("Floor", rideInfo.getState());
                        intent.putExtra("Version", debug.getVersion());
                        intent.putExtra("Hw", debug.getHw());
                        intent.putExtra("Immediate", debug.getImmediate());
                        intent.putExtra("Major", debug.getMajor());
                        intent.putExtra("Minor", debug.getMinor());
                        intent.putExtra("Uuid", debug.getUUID());
                        //Title
                        intent.putExtra("Closest", rideInfo.getModeText());
                    }
                }

                final Intent finalIntent = intent;

                // Uses the adapter position as the row view's id.
                this.itemView.setId(position);
                // Tapping the row starts the detail screen with the intent built above for this
                // bind.
                this.itemView.setOnClickListener(v -> openDetails(finalIntent, v));

            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public HeaderViewHolder(View v) {

                super(v);
                this.titleView = (TextView) v.findViewById(R.id.tvHeader);
            }


            /**
             * Position 0 gets the favourite-locks title; any other header position gets the
             * other-locks title.
             */
            private void bindHeader(int position) {

                if (position == 0) {
                    titleView.setText(getResources().getString(R.string.favorite_locks));
                } else {
                    titleView.setText(getResources().getString(R.string.other_locks));
                }

            }

        }
    }
}
