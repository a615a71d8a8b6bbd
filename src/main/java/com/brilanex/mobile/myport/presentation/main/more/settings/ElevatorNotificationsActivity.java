/*
 * Lets the user turn elevator notifications on or off per site and per building, then saves the
 * choices to each server. loadItems turns visible sites and their buildings into a flat JSONArray
 * of header and switch rows, which NotificationAdapter renders while reading each switch's state
 * from the in-memory subscriptions list. Toggling a switch rewrites that list through
 * setSiteSubscription or setBuildingSubscription. Save sends one DELETE-then-POST batch per server
 * and counts pending batches in operationCounter; when the last one answers, a data refresh starts
 * and its finished event closes the screen or shows an error, depending on hadError.
 */
package com.brilanex.mobile.myport.presentation.main.more.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.BuildingEntity;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.ServerEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.SubscriptionEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;
import com.brilanex.mobile.myport.presentation.custom.LinearLayoutManagerWrapper;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import java.util.ArrayList;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.cloud.ApiResponse;
import app.cloud.CloudApi;
import app.cloud.DataSyncManager;
import app.notification.AppNotifications;

import ui.UiUtils;
import logging.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElevatorNotificationsActivity extends BaseActivity {

    // --------------------------------------------------------------------
    // MARK: - Private Member Variables -
    // --------------------------------------------------------------------

    private Context         context;
    /**
     * Flat row list: a row holding "header" is a section header; any other row is a switch
     * carrying siteId, sectionIndex, text, isBuilding and, for building rows, tid.
     */
    private JSONArray       listItems;
    /**
     * Working copy of the elevator subscriptions, loaded in loadItems, edited by the switches and
     * sent on save; the adapter reads it whenever it binds a switch.
     */
    ArrayList<SubscriptionEntity>           subscriptions;
    private RecyclerView    recyclerView;
    private NotificationAdapter adapter;
    /**
     * Number of server batches still waiting for a response; the refresh starts only when it
     * reaches zero.
     */
    int                     operationCounter = 0;
    /**
     * Set by any failed response and read in finishSaving; reset at the start of each save.
     */
    private boolean         hadError;
    /**
     * Lets onDestroy unregister the receiver only while it is registered.
     */
    private boolean         receiverRegistered;

    /**
     * Forwards every received event to onNotificationEvent, which ends the save; the receiver is
     * registered only after the last save response.
     */
    AppNotificationsReceiver notificationsReceiver = new AppNotificationsReceiver((n, i, ui) -> onNotificationEvent(n, i, ui));

    private static final String TAG = "ElevatorNotificationsActivity";

    // --------------------------------------------------------------------
    // MARK: - NotificationAdapter -
    // --------------------------------------------------------------------

    public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // --------------------------------------------------------------------
        // MARK: - Private Member Variables -
        // --------------------------------------------------------------------

        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            // Reads the row index from the tag that bindItem sets just before attaching this
            // listener, then rewrites the subscriptions for the whole site or for one building; an
            // exception leaves the list unchanged.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean enabled = buttonView.isChecked();
                int position = (Integer)buttonView.getTag();

                DataHandler dh = DataHandler.getInstance();
                try {
                    JSONObject item = listItems.getJSONObject(position);
                    SiteEntity site = dh.findSiteWithId(item.optInt("siteId"));
                    boolean isBuilding = item.optBoolean("isBuilding", false);

                    // The "all buildings" row has isBuilding false and changes the site-wide
                    // subscription; building rows carry their tid.
                    if (isBuilding) {
                        long tid = item.getLong("tid");

                        // The site's buildings are passed so that turning one building off can
                        // give the other buildings their own enabled subscriptions.
                        ArrayList<BuildingEntity> buildings = DataHandler.getBuildingsWithZone(site.getSiteId());

                        setBuildingSubscription(enabled, site, tid, buildings);
                    }
                    else {
                        setSiteSubscription(enabled, site);
                    }
                }
                catch (Exception e) {
                }
            }
        };


        // --------------------------------------------------------------------
        // MARK: - ViewHolder Class
        // --------------------------------------------------------------------

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            // --------------------------------------------------------------------
            // MARK: - Private Member Variables -
            // --------------------------------------------------------------------

            TextView headerText;

            // --------------------------------------------------------------------
            // MARK: - Construction -
            // --------------------------------------------------------------------

            public HeaderViewHolder(View itemView) {
                super(itemView);

                headerText = (TextView)itemView.findViewById(R.id.tvHeader);
            }

            // --------------------------------------------------------------------
            // MARK: - Private Methods -
            // --------------------------------------------------------------------

            private void bindItem(int position) {
                // Shows the site name that loadItems stored under "header"; on a read error the
                // view keeps its previous text.
                try {
                    JSONObject item = listItems.getJSONObject(position);
                    headerText.setText(item.getString("header"));
                }
                catch (Exception e) {

                }
            }

        }

        public class SwitchViewHolder extends RecyclerView.ViewHolder {

            // --------------------------------------------------------------------
            // MARK: - Private Member Variables -
            // --------------------------------------------------------------------

            AppCompatTextView nameText;
            SwitchCompat switchView;
            AppCompatImageView startIcon;

            // --------------------------------------------------------------------
            // MARK: - Construction -
            // --------------------------------------------------------------------

            public SwitchViewHolder(View itemView) {
                super(itemView);

                // Switch rows always show the switch and hide the start icon; the row itself is
                // not clickable, so only the switch changes anything.
                nameText = (AppCompatTextView) itemView.findViewById(R.id.tvpSettingsItemName);
                switchView = (SwitchCompat) itemView.findViewById(R.id.swSettings);
                switchView.setVisibility(View.VISIBLE);
                startIcon = (AppCompatImageView) itemView.findViewById(R.id.ivSettingsStartIcon);
                startIcon.setVisibility(View.GONE);
                itemView.setClickable(false);


            }

            // --------------------------------------------------------------------
            // MARK: - Private Methods -
            // --------------------------------------------------------------------

            private void bindItem(int position) {
                // The listener is removed before setChecked, so rebinding a recycled view does not
                // fire it and rewrite subscriptions for the wrong row.
                switchView.setOnCheckedChangeListener(null);

                try {
                    JSONObject item = listItems.getJSONObject(position);
                    nameText.setText(item.getString("text"));

                    // tid stays c_entityNoId for the "all buildings" row or when isBuilding is
                    // missing, and the row then shows the site-level state.
                    long tid = DataEntity.c_entityNoId;
                    if (!item.isNull("isBuilding")) {
                        if (item.getBoolean("isBuilding")) {
                            tid = item.getLong("tid");
                        }
                    }

                    // Example: a building row with tid 5 asks isBuildingEnabled(site, 5); the "all
                    // buildings" row asks isSiteEnabled(site).
                    boolean enabled = (tid == DataEntity.c_entityNoId)
                        ? isSiteEnabled(DataHandler.getInstance().findSiteWithId(item.getInt("siteId")))
                        : isBuildingEnabled(DataHandler.getInstance().findSiteWithId(item.getInt("siteId")), tid);

                    switchView.setChecked(enabled);
                    // A row whose switch is off is drawn at half opacity and marked disabled.
                    if (switchView.isChecked()) {
                        itemView.setAlpha(1.0f);
                        itemView.setEnabled(true);
                    }
                    else {
                        itemView.setAlpha(0.5f);
                        itemView.setEnabled(false);
                    }
                    // The checkedChangeListener reads this position back as its row index.
                    switchView.setTag(position);
                    switchView.setOnCheckedChangeListener(checkedChangeListener);
                }
                catch (Exception e) {

                }

                // The view id is set to the position even when binding failed.
                itemView.setId(position);
            }

        }


        // --------------------------------------------------------------------
        // MARK: - Construction -
        // --------------------------------------------------------------------

        public NotificationAdapter() {
        }


        // --------------------------------------------------------------------
        // MARK: - RecyclerView Methods -
        // --------------------------------------------------------------------

        @Override
        public int getItemViewType(int position) {
            // A row holding "header" gives type 1 (header); any other row gives type 2 (switch),
            // and so does a row that cannot be read.
            try {
                JSONObject item = listItems.getJSONObject(position);
                return item.isNull("header") ? 2 : 1;
            } catch (Exception e) {

            }
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holder;

            // Type 2 inflates item_settings with a SwitchViewHolder; any other type inflates
            // header_item with a HeaderViewHolder.
            if (viewType == 2) {
                view = LayoutInflater.from(context).inflate(R.layout.item_settings, parent, false);
                holder = new SwitchViewHolder(view);
            }
            else {
                view = LayoutInflater.from(context).inflate(R.layout.header_item, parent, false);
                holder = new HeaderViewHolder(view);
            }

            return holder;
        }

        @Override
        public int getItemCount() {
            // listItems is filled in loadItems before the adapter is created, so it is never null
            // here.
            return listItems.length();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast follows the same view type that chose the holder in onCreateViewHolder, so
            // it always matches.
            if (getItemViewType(position) == 2) {
                ((SwitchViewHolder)holder).bindItem(position);
            }
            else {
                ((HeaderViewHolder)holder).bindItem(position);
            }
        }

        // --------------------------------------------------------------------
        // MARK: - Private Methods -
        // --------------------------------------------------------------------

        private boolean isBuildingEnabled(SiteEntity site, long buildingTid) {
            // Returns the flag of the first subscription for the site whose building id is this
            // building or the site-wide marker; false if none matches. Example: with [site-wide
            // on, building 5 off] in that order, building 5 reads on, because the site-wide entry
            // comes first.
            boolean result = false;
            for (SubscriptionEntity subscription : subscriptions) {
                boolean match = matchesSite(subscription, site);
                if (match) {
                    long buildingId = subscription.getBuildingId();
                    if ((buildingId == buildingTid) || (buildingId == DataEntity.c_entityNoBuildingId)) {
                        result = subscription.enabled();
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Walks the site's subscriptions in list order: a site-wide entry decides the result, a
         * disabled building entry found first stops the walk with false, and enabled building
         * entries are skipped. Example: [building 3 on, building 4 on] gives false, since no
         * site-wide entry exists.
         */
        private boolean isSiteEnabled(SiteEntity site) {
            boolean result = false;
            for (SubscriptionEntity subscription : subscriptions) {
                boolean match = matchesSite(subscription, site);
                if (match) {
                    if (subscription.getBuildingId() == DataEntity.c_entityNoBuildingId) {
                        result = subscription.enabled();
                        break;
                    }
                    else if (!subscription.enabled()) {
                        break;
                    }
                }
            }
            return result;
        }

    }

    // --------------------------------------------------------------------
    // MARK: - Activity Overrides -
    // --------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned below before the layout manager, toolbar and adapter use it.
        super.onCreate(savedInstanceState);

        // Setup layout
        setContentView(R.layout.activity_site_manager);

        // Track analytics
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, TAG);

        context = this;

        // Load UI
        recyclerView = (RecyclerView) findViewById(R.id.rvChooseSite);
        // Row size does not depend on content, so RecyclerView can skip relayout when items
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(context));

        // Setup custom toolbar
        setupToolbar();

        // Load data
        loadItems();
    }

    // --------------------------------------------------------------------
    // MARK: - Private Methods -
    // --------------------------------------------------------------------

    private void setSiteSubscription(boolean enabled, SiteEntity site) {
        // Removes every subscription of the site, site-wide and per building, walking backwards so
        // a removal does not shift indexes still to be visited. One site-wide subscription then
        // replaces them all, so this switch overrides per-building choices.
        for (int i = subscriptions.size() - 1;i >= 0; i--) {
            SubscriptionEntity subscription = subscriptions.get(i);
            if (matchesSite(subscription, site)) {
                subscriptions.remove(i);
            }
        }

        SubscriptionEntity subscription = new SubscriptionEntity(site, DataEntity.c_entityNoBuildingId, SubscriptionEntity.c_subscriptionTypeElevator);
        subscription.setEnabled(enabled);
        subscriptions.add(subscription);
        // Rebinds every row, so building switches follow the new site-wide entry through
        // isBuildingEnabled.
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the site-wide subscription and this building's own one, but keeps the other
     * buildings' entries, then adds one entry for this building. When turning off while a
     * site-wide entry existed, every other building of the site gets an enabled entry. Example:
     * site-wide on, buildings 1, 2 and 3; turning 2 off leaves 2 off and adds 1 and 3 as on.
     */
    private void setBuildingSubscription(boolean enabled, SiteEntity site, long tid, ArrayList<BuildingEntity> buildings) {
        boolean set = false;
        for (int i = subscriptions.size() - 1;i >= 0; i--) {
            SubscriptionEntity subscription = subscriptions.get(i);
            if (matchesSite(subscription, site)) {
                long buildingId = subscription.getData().optLong("buildingId", DataEntity.c_entityNoBuildingId);

                if ((buildingId == DataEntity.c_entityNoBuildingId) || (buildingId == tid)) {
                    subscriptions.remove(i);
                }
                // set is decided by the site-wide entry being present, whatever its own enabled
                // flag.
                if (!enabled && (buildingId == DataEntity.c_entityNoBuildingId)) {
                    set = true;
                }
            }
        }

        SubscriptionEntity subscription = new SubscriptionEntity(site, tid, SubscriptionEntity.c_subscriptionTypeElevator);
        subscription.setEnabled(enabled);
        subscriptions.add(subscription);

        if (set) {
            for (DataEntity entity: buildings) {
                BuildingEntity building = (BuildingEntity) entity;
                // Skips the building that was just toggled and any building not on this site.
                if (building.getTid() != tid && building.getSiteId() == site.getSiteId()) {
                    subscription = new SubscriptionEntity(site, building.getTid(), SubscriptionEntity.c_subscriptionTypeElevator);
                    subscription.setEnabled(true);
                    subscriptions.add(subscription);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The end button, labelled Save, starts saveSubscriptions; the start icon closes the screen
     * without saving.
     */
    private void setupToolbar() {
        CustomToolbar customToolbar = findViewById(R.id.ctChooseSiteToolbar);
        customToolbar.setTitle(getString(R.string.push_notifications_title));
        customToolbar.setOnEndButtonClickListener(view -> {
            onEndButtonClick(view);
        });
        customToolbar.setOnStartIconClickListener(view -> {
            onStartIconClick(view);
        });
        customToolbar.setEndButton(context.getString(R.string.save));
    }

    /**
     * Sites with two or more buildings get section indexes 0, 1, ... in visible order; the others
     * get -1, later changed to sectionCount, so they all come last. Example: A (3 buildings), B
     * (1), C (2) give A=0, C=1, B=2, shown as A, C, B. Each site yields a header, an "all
     * buildings" row when it has more than one building, then one row per sorted building.
     */
    private void loadItems() {
        subscriptions = DataHandler.getInstance().subscriptionsForType(SubscriptionEntity.c_subscriptionTypeElevator);
        listItems = new JSONArray();

        try {

            DataHandler dh = DataHandler.getInstance();
            JSONArray sectionList = new JSONArray();
            int sectionCount = 0;

            for (DataEntity entity : DataHandler.getInstance().visibleSites()) {
                SiteEntity site = (SiteEntity)entity;

                JSONObject item = new JSONObject();
                item.put("siteId", site.getSiteId());

                ArrayList<BuildingEntity> buildings = DataHandler.getBuildingsWithZone(site.getSiteId());

                if (buildings.size() >= 2) {
                    item.put("buildings", BuildingEntity.sort(buildings));
                    item.put("sectionIndex", sectionCount);
                    sectionCount++;
                }
                else {
                    item.put("buildings", BuildingEntity.sort(buildings));
                    item.put("sectionIndex", -1);
                }

                sectionList.put(item);
            }

            // Moves every site with fewer than two buildings into the final section, numbered
            // sectionCount.
            int itemIndex = 0;
            while (itemIndex < sectionList.length()) {
                JSONObject section = sectionList.getJSONObject(itemIndex);
                if (section.getInt("sectionIndex") == -1) {
                    section.put("sectionIndex", sectionCount);
                }

                itemIndex++;
            }

            JSONArray sectionList2 = new JSONArray();
            // The <= bound takes in that final section; within a section, sites keep their visible
            // order.
            for (int i = 0;i <= sectionCount;i++) {
                for (int k = 0;k < sectionList.length();k++) {
                    JSONObject section = sectionList.getJSONObject(k);
                    if (section.getInt("sectionIndex") == i) {
                        sectionList2.put(section);
                    }
                }
            }

            for (int i = 0;i < sectionList2.length();i++) {
                JSONObject section = sectionList2.getJSONObject(i);

                SiteEntity site = (SiteEntity) dh.findSiteWithId(section.getInt("siteId"));

                // The header is a copy, so adding "header" does not turn the switch rows into
                // headers.
                JSONObject headerItem = new JSONObject(section.toString());
                headerItem.put("header", site.getName());
                listItems.put(headerItem);

                // Read from the original section object, which still holds the list stored there
                // above.
                ArrayList<BuildingEntity> buildings = (ArrayList<BuildingEntity>)section.get("buildings");
                if (buildings.size() > 1) {
                    // The "all buildings" row reuses the section object itself; isBuilding false
                    // makes its switch act on the site-wide subscription.
                    JSONObject allItem = section;
                    allItem.put("text", getString(R.string.all_buildings));
                    allItem.put("isSite", false);
                    allItem.put("isBuilding", false);

                    listItems.put(allItem);
                }

                for (BuildingEntity building : buildings) {
                    // Each building row is a separate copy, so its text, tid and isBuilding do not
                    // overwrite the "all buildings" row.
                    JSONObject buildingItem = new JSONObject(section.toString());
                    buildingItem.put("text", building.getName());
                    buildingItem.put("isSite", false);
                    buildingItem.put("isBuilding", true);
                    buildingItem.put("tid", building.getTid());
                    listItems.put(buildingItem);
                }

            }
        }
        catch (Exception exception) {
        }

        // The adapter reads listItems and subscriptions through the activity's fields, so it is
        // created and attached only once.
        if (adapter == null) {
            adapter = new NotificationAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private boolean matchesSite(SubscriptionEntity subscription, SiteEntity site) {
        // A subscription belongs to a site only when both its siteId and its svId equal the
        // site's.
        return (subscription.getSiteId() == site.getSiteId()) && subscription.getSvId().equals(site.getSvId());
    }

    private void onEndButtonClick(View v) {
        saveSubscriptions();
    }

    private void onStartIconClick(View v) {
        finish();
    }

    /**
     * The receiver is registered only for dataUpdateFinishedEvent, so any event reaching here
     * means the refresh after saving has ended.
     */
    private void onNotificationEvent(String eventName, Intent intent, Object ui) {
        finishSaving();
    }

    private void saveSubscriptions() {
        // Cleared so an error from an earlier save attempt does not fail this one.
        hadError = false;

        // Collects the distinct servers, by server id, of the edited subscriptions. Example:
        // subscriptions on servers 7, 7 and 9 give two servers and two batches.
        ArrayList<ServerEntity> servers = new ArrayList<ServerEntity>();
        for (SubscriptionEntity subscription : subscriptions) {
            boolean isContained = false;
            for (ServerEntity server : servers) {
                if (server.getServerId() == subscription.getServer().getServerId()) {
                    isContained = true;
                    break;
                }
            }
            if (!isContained) {
                servers.add(subscription.getServer());
            }
        }

        // The counter is raised by the full batch count before any request is sent, so an early
        // response cannot bring it to zero too soon. With no subscriptions there is no progress,
        // no request and no finish.
        addOperationCounter(servers.size());
        if (servers.size() > 0) {
            UiUtils.showProgress(context, R.string.saving);
        }

        String token = DataHandler.getInstance().cloudToken();

        // Request ids keep counting across all servers' batches, so every request in one save has
        // its own id.
        int requestId = 0;
        for (ServerEntity server : servers) {
            JSONArray requestList = new JSONArray();

            // Delete ALL old subscriptions
            ArrayList<SubscriptionEntity> deleteSubscriptionsOnServer = DataHandler.getInstance().subscriptionsForTypeWithServer(server, SubscriptionEntity.c_subscriptionTypeElevator);
            // Each batch first deletes every elevator subscription that DataHandler holds for the
            // server, then posts every edited subscription on that server, so the edited list
            // replaces the stored one.
            for (SubscriptionEntity subscription : deleteSubscriptionsOnServer) {
                try {
                    JSONObject request = new JSONObject();
                    request.put("id", ++requestId);
                    request.put("verb", "DELETE");
                    request.put("name", "subscription");
                    request.put("token", token);
                    request.put("subscription", subscription.getData());
                    requestList.put(request);
                }
                catch (Exception e) {

                }
            }

            for (SubscriptionEntity subscription : subscriptions) {
                if (subscription.getServer().getServerId() == server.getServerId()) {
                    try {
                        JSONObject request = new JSONObject();
                        request.put("id", ++requestId);
                        request.put("verb", "POST");
                        request.put("name", "subscription");
                        request.put("token", token);
                        request.put("subscription", subscription.getData());
                        requestList.put(request);
                    }
                    catch (Exception e) {

                    }
                }
            }

            // One call per server; each response goes to onSaveResponse.
            CloudApi.postJson(server, requestList, (r, s) -> {
                onSaveResponse(r, s);
            });
        }
    }

    private void addOperationCounter(int operationCount) {
        operationCounter = operationCounter + operationCount;
        AppLog.log("ElevatorNotificationViewController", "ElevatorNotificationViewController::addOperationCounters counter = " + operationCounter);
    }

    /**
     * When the counter reaches zero the receiver is registered before the refresh starts, so the
     * finished event cannot arrive before anyone listens.
     */
    private void removeOperationCounter() {
        operationCounter--;
        AppLog.log("ElevatorNotificationViewController", "ElevatorNotificationViewController::removeOperationCounter counter = " + operationCounter);
        if (operationCounter == 0) {
            AppLog.log("ElevatorNotificationViewController", "ElevatorNotificationViewController::removeOperationCounter = 0");

            // All saves are done, now reload the data from the servers
            AppNotifications.registerReceiver(AppNotifications.dataUpdateFinishedEvent, this.notificationsReceiver);
            receiverRegistered = true;
            DataSyncManager.refreshData(context);
        }
    }

    private void onSaveResponse(Object response, boolean success) {
        // The counter drops before the response is checked; hadError is still set later in this
        // same call.
        removeOperationCounter();

        // A null array counts as a failed batch.
        JSONArray list = ApiResponse.asJsonArray(success, response);
        if (list == null) {
            hadError = true;
            return;
        }

        for (int i = 0;i < list.length();i++) {
            try {
                JSONObject item = list.getJSONObject(i);
                // A missing Status-Code reads as 0 and counts as an error; the first non-200 entry
                // stops the scan.
                int statusCode = item.optInt("Status-Code", 0);
                if (statusCode != 200) {
                    hadError = true;
                    break;
                }
            }
            catch (Exception e) {
                hadError = true;
                break;
            }
        }
    }

    private void finishSaving() {
        // Unregistering here stops later data updates from calling finishSaving again.
        UiUtils.hideProgress();

        AppNotifications.unregisterReceiver(this.notificationsReceiver);
        receiverRegistered = false;
        // On error the screen stays open with the edits kept, so Save can be pressed again; on
        // success it closes.
        if (hadError) {
            UiUtils.showMessage(getString(R.string.general_error_message));
        }
        else {
            finish();
        }
    }

    // --------------------------------------------------------------------
    // MARK: - Activity Overrides -
    // --------------------------------------------------------------------

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without changing the menu.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Covers leaving the screen while the refresh after saving is still running.
        if (receiverRegistered) {
            AppNotifications.unregisterReceiver(this.notificationsReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

}
