/*
 * Central coordinator for the app process. onCreate sets up logging, the data singletons,
 * event-bus receivers and activity tracking, and it creates the pending lists that every
 * notification path relies on. Session events (log in, log out, no sites, site change, data update
 * finished) arrive through AppNotifications receivers and lead to push registration, cloud refresh
 * or the login and info screens. Remote and local notification payloads are queued while the app
 * is in the background and replayed by processPendingNotifications once it returns to the
 * foreground. Elevator calls go to CloudApi, and the result opens or updates AllocationActivity,
 * or posts a system notification when the app is in the background.
 */
package com.brilanex.mobile.myport;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.ElevatorTravelEntity;
import com.brilanex.mobile.myport.model.FloorEntity;
import com.brilanex.mobile.myport.model.ServerEntity;
import com.brilanex.mobile.myport.model.SipSettingsEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.authorization.login.ActivityInfo;
import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity;
import com.brilanex.mobile.myport.presentation.authorization.onboarding.OnboardingActivity;
import com.brilanex.mobile.myport.presentation.authorization.whatsnew.WhatsNewActivity;
import com.brilanex.mobile.myport.presentation.main.MainActivity;
import com.brilanex.mobile.myport.presentation.main.allocation.AllocationActivity;
import com.brilanex.mobile.myport.presentation.main.ble.BadgeOverlayActivity;
import com.brilanex.mobile.myport.presentation.main.lockedsite.ActivityLockedSite;
import com.brilanex.mobile.myport.presentation.main.sip.SipCallActivity;
import com.brilanex.mobile.myport.presentation.main.sonnerie.SonnerieActivity;
import com.brilanex.mobile.myport.presentation.wear.WearNotificationService;
import com.brilanex.mobile.myport.model.Allocation;
import com.brilanex.mobile.myport.util.ble.BluetoothReceiver;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import logging.AppLog;

import logoutput.LogOutput;

import ui.UiUtils;

import app.cloud.CloudApi;
import app.cloud.DataSyncManager;

import org.json.JSONObject;

import app.navigation.NavigationManager;

import app.history2.ActionHistoryManager;

import app.lifecycle.ActivityLifecycleTracker;
import app.lifecycle.AppStateManager;

import app.model.TransferArgs;
import app.notification.AppNotifications;
import com.google.android.gms.common.GoogleApiAvailability;
import app.prefs.AppPreferences;
import app.sip2.SipClient;
import feedback.SpeechFeedback;

public class Application extends android.app.Application
        implements ActivityLifecycleTracker.ForegroundListener {

    /**
     * Log tag shared by every AppLog and Log call in this class.
     */
    public static final String TAG = Application.class.getSimpleName();
    /**
     * Set in onCreate and returned by getInstance(); it stays null until the process has created
     * the Application.
     */
    private static Application instance;
    /**
     * Application context captured in onCreate; also used as the base for intents that start
     * activities from outside an activity.
     */
    private static Context appContext;
    /**
     * Starts true so the first foreground event after creation is ignored by
     * handleWillEnterForeground; nothing in this class sets it back to true.
     */
    private boolean skipNextForeground = true;
    /**
     * Cloud cards that arrived before a NavigationManager existed. It is null when nothing is
     * queued and is reset to null after a flush.
     */
    private ArrayList<JSONObject> pendingCloudCards;
    /**
     * Remote payloads kept while the app is in the background. processPendingNotifications replays
     * them in the foreground.
     */
    private ArrayList<Map> pendingRemoteNotifications;
    /**
     * Local notification payloads waiting for the foreground. Entries are removed early by
     * removeLocalNotification when they expire or are cancelled.
     */
    private ArrayList<Map> pendingLocalNotifications;
    /**
     * Guards startApplication so its receivers are registered only once per process.
     */
    public boolean started = false;
    /**
     * One-shot destination receivers keyed by a random request id, so each one can be found and
     * unregistered after its reply.
     */
    Map<String, AppNotificationsReceiver> elevatorDestinationReceivers;
    /**
     * Created lazily by ensureNavigation, which only startNavigation calls; it is null until
     * navigation has been started once.
     */
    private NavigationManager navigation;
    /**
     * Number of polls done by retryBadgeOverlay. Every exit path resets it to zero so the next run
     * starts fresh.
     */
    private int badgeRetryCount = 0;
    /**
     * Keeps the list of live activities; isActivityShown, getCurrentActivity and hasSingleActivity
     * read it.
     */
    private ActivityLifecycleTracker activityTracker;
    /**
     * Time of the last cloud refresh, set by updateCloudData; scheduleCloudUpdate uses it to
     * throttle refreshes.
     */
    private Date lastCloudUpdate;

    static {
        // Loads the native pjsua2 SIP library once, when the class is initialised, so it is in
        // place before any instance exists.
        System.loadLibrary("pjsua2");
    }

    /**
     * Receives the floor and zone the user picks in AllocationActivity when
     * chooseElevatorDestination was opened with useCallback true.
     */
    public interface ElevatorDestinationCallback {
        void onDestinationChosen(long floor, long zone);
    }

    /**
     * Runs on a worker thread started by initializePushService. It reads the Firebase token,
     * stores it in DataHandler, then registers it with every server. Any failure is only logged as
     * a warning, so the app keeps running without a token.
     */
    private static void fetchDeviceToken() {
        try {
            String deviceToken = FirebaseInstanceId.getInstance().getToken();
            DataHandler.getInstance().setDeviceToken(deviceToken);
            CloudApi.registerDeviceOnAllServers(deviceToken, null);

        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * True when the tracker holds zero or one activity.
     */
    public boolean hasSingleActivity() {
        return activityTracker.getActivities().size() <= 1;
    }

    // MARK: - App Events

    AppNotificationsReceiver initCloudReceiver = new AppNotificationsReceiver(this::onCloudInitRequested);
    /**
     * Registered in onCreate for propertyChangedEvent, so DataHandler property changes reach
     * onDataChanged.
     */
    AppNotificationsReceiver dataChangeReceiver = new AppNotificationsReceiver(this::onDataChanged);

    /**
     * Acts only on broadcasts whose "sender" extra is DataHandler's simple name. jsData must be a
     * JSON string with a "name" field. Navigation is started before pending cloud cards are
     * flushed, because flushPendingCloudCards does nothing while navigation is null. Malformed
     * payloads are silently ignored.
     */
    private void onDataChanged(String something, Intent intent, Object jsData) {
        String propertyName = "";
        if (intent.hasExtra("sender") &&
                intent.getExtras().getString("sender").equals(DataHandler.class.getSimpleName())) {
            try {
                JSONObject userInfo = new JSONObject((String) jsData);
                try {
                    propertyName = userInfo.optString("name", "");
                    userInfo.opt("value");
                } catch (Exception e) {
                }
                if (AppNotifications.enableNavigationEvent.equals(propertyName)) {
                    startNavigation();
                    flushPendingCloudCards();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Registered for dataUpdateFinishedEvent in startApplication, so push registration runs after
     * each data update finishes.
     */
    private void onCloudInitRequested(String something, Intent intent, Object jsData) {
        initializeCloudOnBroadcast();
    }

    private void onDidEnterBackground(String something, Intent intent, Object jsData) {
        handleDidEnterBackground();
    }

    private void onWillEnterForeground(String something, Intent intent, Object jsData) {
        handleWillEnterForeground();
    }

    /**
     * Stops and restarts navigation so it picks up the current beacon databases and site
     * visibility.
     */
    private void onNavigationRefresh(String something, Intent intent, Object jsData) {
        stopNavigation();
        startNavigation();
    }


    // MARK: - Web services

    private void sendElevatorTravel(long tid, long from, long to, int zoneId, boolean predefined, int siteId) {
        // The cloud reply is handled by elevatorCallCallback.
        new CloudApi().callElevator(tid, from, to, zoneId, predefined, siteId, elevatorCallCallback);
    }

    /**
     * Handles replies of type "elevatorCall" only. A call counts as successful only when the
     * transport succeeded and the data's "succeeded" flag is true. siteId, tid and fromFloor come
     * from the request echo, and optInt/optLong default them to 0. On failure it plays an error
     * sound, shows the "result" text or a fallback string, and records a Failed history entry. On
     * success it records the transfer and then shows the allocation. A missing key such as
     * "allocation" throws and is only printed.
     */
    CloudApi.DetailedCallback elevatorCallCallback = new CloudApi.DetailedCallback() {
        @Override
        public void onResult(Object data, boolean success,
                                  String type, JSONObject response) {
            try {
                JSONObject jsData = (JSONObject) data;
                if ("elevatorCall".equals(type)) {
                    // The progress indicator is hidden before the outcome is known, so it closes
                    // on both success and failure.
                    UiUtils.hideProgress();
                    boolean isSuccess = success && jsData.getBoolean("succeeded");
                    int siteId = response.optInt("siteId");
                    long timestamp = response.optLong("tid");
                    int floor = response.optInt("fromFloor");
                    // Read once here, so a screen opened after this point still gets a fresh
                    // launch instead of an update event.
                    boolean isAllocationShown = isActivityShown(AllocationActivity.class.getSimpleName());
                    long timestampSelectedBuilding = DataHandler.getInstance().getSelectedBuilding();
                    if (!isSuccess) {
                        String message = jsData.optString("result", "");
                        if (message.isEmpty()) {
                            message = getString(R.string.callElevator_failed);
                        }
                        SpeechFeedback.getInstance().playErrorFeedback();
                        showElevatorError(message);
                        ActionHistoryManager.getInstance().recordAction(
                                new TransferArgs(TransferArgs.TransferType.Elevator, TransferArgs.TransferState.Failed, siteId,
                                        timestamp, floor, timestampSelectedBuilding));
                    } else {
                        ActionHistoryManager.getInstance().recordAction(
                                new TransferArgs(TransferArgs.TransferType.Elevator, TransferArgs.TransferState.Succeeded, siteId,
                                        timestamp, floor, timestampSelectedBuilding));
                        JSONObject jsAnsw = ((JSONObject) data);
                        // A preselected call made while in the background becomes a system
                        // notification; every other success opens or updates the allocation
                        // screen.
                        if (jsAnsw.optBoolean("preselected", false) && AppStateManager.getInstance().isInBackground()) {
                            AppNotifications.getInstance().showElevatorOrderedNotification(
                                    jsAnsw.getString("allocation"), siteId,
                                    jsAnsw.getInt("car"),
                                    jsAnsw.getInt("fromFloor"),
                                    jsAnsw.getInt("toFloor"), null, true);
                        } else {
                            launchAllocationActivity(jsAnsw.getString("allocation"), jsAnsw.getInt("car"),
                                    jsAnsw.getInt("fromFloor"),
                                    jsAnsw.getInt("toFloor"), siteId, isAllocationShown, null, true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the first SIP settings entry stored for the server's id, or null when there is none.
     * A null server also ends here, because the NullPointerException from getServerId() is caught.
     */
    private SipSettingsEntity findSipSettings(final ServerEntity selectedServer) {
        try {
            ArrayList settings = DataHandler.getInstance().getObjectsForKey(
                    DataHandler.DATA_TYPE_SIP_SETTINGS, selectedServer.getServerId());
            if (settings != null && settings.size() > 0) {
                return (SipSettingsEntity) settings.get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    // MARK: - Notifications

    public void addPendingLocalNotification(Map notificationData) {
        // Queued until processPendingNotifications runs in the foreground; onCreate must have
        // created the list first.
        pendingLocalNotifications.add(notificationData);
    }

    /**
     * Removes every entry equal to the given map. Map.equals compares contents, so a separate copy
     * of the same payload also matches.
     */
    public void removePendingRemoteNotification(Map notificationData) {
        Iterator<Map> iterator = pendingRemoteNotifications.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(notificationData)) {
                iterator.remove();
            }
        }
    }

    /**
     * Shows an allocation pushed by the server if it is at most 60 seconds old and complete.
     * Example: a timestamp of 10:00:00 with now at 10:01:30 gives 90 s, so it is logged as
     * obsolete and dropped. Each rejection path picks its own log message and falls through to the
     * single log at the end; only a shown allocation returns early.
     */
    private void doAllocationNotification(Map notificationData) {
        if (notificationData == null) {
            return;
        }
        DateFormat notificationDateFormat = new SimpleDateFormat(UiUtils.DATE_FORMAT);
        notificationDateFormat.setTimeZone(TimeZone.getDefault());
        String ts = (String) notificationData.get("timeStamp");
        Date nowDate = new Date();
        String skipLogMess = "Application::doAllocationRemoteNotification missed";
        long now;
        long timestamp;
        try {
            // On API 26+ the timestamp is parsed as an ISO local date-time and treated as UTC.
            // Older versions parse it with UiUtils.DATE_FORMAT in the device's default time zone.
            if (Build.VERSION.SDK_INT >= 26) {
                LocalDateTime timestampDate = LocalDateTime.parse(ts);
                now = nowDate.getTime();
                timestamp = timestampDate.toInstant(ZoneOffset.ofTotalSeconds(0)).toEpochMilli();
            } else {
                Date timestampDate = notificationDateFormat.parse(ts);
                now = nowDate.getTime();
                timestamp = timestampDate.getTime();
            }
        } catch (Exception e) {
            // entry not in correct format
            AppLog.log(TAG, skipLogMess);
            return;
        }
        // Integer division gives whole seconds, so 60.9 s still counts as 60 and is accepted.
        long elapsedTime = (now - timestamp) / 1000;
        if (elapsedTime > 60) {
            skipLogMess = "Application::doAllocationRemoteNotification obsolete";
        } else {
            int entityNoCar = DataEntity.c_entityNoCar;
            long entityNoFloor = DataEntity.c_entityNoFloor;
            // String.valueOf lets these fields arrive as strings or numbers. A missing field
            // becomes the no-car or no-floor sentinel, which the check below rejects. A
            // non-numeric value throws NumberFormatException, which is not caught in this method.
            int car = notificationData.containsKey("car") ? Integer.parseInt(String.valueOf(notificationData.get("car"))) : entityNoCar;
            long start = notificationData.containsKey("start") ? Long.parseLong(String.valueOf(notificationData.get("start"))) : entityNoFloor;
            long destination = notificationData.containsKey("destination") ? Long.parseLong(String.valueOf(notificationData.get("destination"))) : entityNoFloor;
            String portName = notificationData.containsKey("siteid") ? String.valueOf(notificationData.get("siteid")) : "";
            String allocation = notificationData.containsKey("allocation") ? (String) notificationData.get("allocation") : "";
            // The cast requires a Boolean value; a string "true" would throw ClassCastException.
            boolean isFavourite = notificationData.containsKey("addFavouriteIcon") ? (boolean) notificationData.get("addFavouriteIcon") : false;
            if (entityNoCar != car && entityNoFloor != start && entityNoFloor != destination && !allocation.isEmpty()) {
                // "siteid" holds the site's svid, which is matched to a known site.
                DataEntity siteEntity = DataHandler.getInstance().findSiteWithSvid(portName);
                if (siteEntity != null) {
                    // The allocation screen is not opened over an active SIP call, but the watch
                    // is still told about the allocation.
                    if (!getCurrentActivityName().contains(SipCallActivity.class.getSimpleName())) {
                        launchAllocation(allocation, car, start, destination, siteEntity.getSiteId(), notificationData, isFavourite);
                    }
                    // The watch shows the allocation too.
                    startService(new Intent(this, WearNotificationService.class).setAction("action-elevator-event")
                            .putExtra("allocation", new Allocation(allocation, String.valueOf(destination))));
                    return;
                } else {
                    skipLogMess = "Application::doAllocationRemoteNotification site unknown";
                }
            } else {
                skipLogMess = "Application::doAllocationRemoteNotification bad payload";
            }
        }
        AppLog.log(TAG, skipLogMess);
    }

    /**
     * Dispatches a fetched notification by its "type"; types other than the two handled here are
     * ignored.
     */
    private void handleCloudNotification(JSONObject portNot, Map userInfo) {
        try {
            String type = portNot.optString("type", "");
            if ("missedVisitorCall".equals(type)) {
                onMissedVisitorCall(portNot);
            } else if ("sonnerie".equals(type)) {
                showSonnerie(portNot, userInfo);
            }
        } catch (Exception e) {
        }
    }

    private void onMissedVisitorCall(JSONObject portNot) {

    }

    // MARK: - Entities

    public void sendElevatorTravelAsync(final long tid, final long from, final long to,
                                        final int zoneId, final boolean predefined, final int siteId) {
        // The cloud call runs on a new thread so the caller, often the main thread, is not blocked
        // by network work.
        new Thread(() -> sendElevatorTravel(tid, from, to, zoneId, predefined, siteId)).start();
    }

    /**
     * If the site has a predefined trip from this floor, the call goes straight to its destination
     * and is marked predefined. Otherwise the user is asked to choose, and the zone argument is
     * used only on that path.
     */
    public void requestPredefinedTravel(final long tid, final long from, final long zone, final int siteId) {
        // have we been told where to go?
        ElevatorTravelEntity travel = DataHandler.getInstance().findPreDefinedElevatorTravel(from, siteId);
        if (travel != null) {
            FloorEntity destination = travel.getTo();

            sendElevatorTravelAsync(tid, from, destination.getFloor(), destination.getZoneId(),
                    true, siteId);
        } else {
            requestElevatorTravel(tid, from, zone, siteId);
        }
    }

    /**
     * In the foreground it opens the chooser screen; in the background it posts a notification the
     * user can tap to choose.
     */
    private void requestElevatorTravel(long tid, long from, long zone, int siteId) {
        if (AppStateManager.getInstance().isInForeground()) {
            openDestinationChooser(tid, from, zone, siteId);
        } else {
            AppNotifications.getInstance().showChooseDestinationNotification(tid, siteId, from, zone);
        }
    }

    /**
     * Polls SipClient until its call data carries a real site id, then ends the call and stops
     * SIP. Because the counter is post-incremented, counts 0 through 20 keep polling and the 22nd
     * invocation gives up, so there are at most 21 polls. A missing SipClient stops polling at
     * once.
     */
    private void retryBadgeOverlay() {
        SipClient sip = SipClient.getInstance();
        if (sip == null) {
            badgeRetryCount = 0;

            return;
        }
        if (badgeRetryCount++ > 20) {
            badgeRetryCount = 0;

            return;
        }
        if (sip.callData != null && sip.callData.mSiteId != DataEntity.c_entityNoSiteId) {
            sip.terminateCall();
            sip.stopSip();
            badgeRetryCount = 0;
        } else {
            scheduleBadgeRetry();

        }
    }

    public void scheduleBadgeRetry() {
        // Each poll is re-posted to the main looper 500 ms later, so polling runs on the UI thread
        // without blocking it.
        new Handler(Looper.getMainLooper()).postDelayed(this::retryBadgeOverlay, 500);
    }

    /**
     * Flushes pending user settings for each stored site. An exception on any site, or a missing
     * site list, stops the loop for the remaining sites.
     */
    private void storePendingUserSettings() {
        DataHandler dataHandler = DataHandler.getInstance();
        try {
            ArrayList<SiteEntity> sites = (ArrayList<SiteEntity>) dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_SITES);
            for (SiteEntity site : sites) {
                dataHandler.getUserSettings(site.getSiteId()).doPendingStore();
            }
        } catch (Exception e) {
        }
    }

    private void onLoggedOut(String something, Intent intent, Object jsData) {
        reinitializeLogin(jsData);
    }

    private void onShowInfoRequest(String something, Intent intent, Object jsData) {
        showInfoActivity();
    }

    private void onShowLockedSiteRequest(String something, Intent intent, Object jsData) {
        showLockedSite();
    }

    private void onSessionStart(String something, Intent intent, Object jsData) {
        startSession(jsData);
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Skips the launch when an info screen is already tracked, so it is never stacked twice.
     */
    private void showInfoActivity() {
        AppLog.log(TAG, "Application::showInfoActivity");
        if (isActivityShown("ActivityInfo")) {
            AppLog.log(TAG, "Application::showInfoActivity already shown");
            return;
        }
        ActivityInfo.Companion.start(this);
    }

    /**
     * Runs on each foreground return after the first. Without a cloud token it goes to login; with
     * one it flushes user settings, replays queued notifications and maybe refreshes cloud data.
     * Elevator notifications are cancelled in both cases because the user is now in the app.
     */
    private void resumeSession() {
        if (!DataHandler.getInstance().hasCloudToken()) {
            showLogin();
        } else {
            storePendingUserSettings();
            processPendingNotifications();
            scheduleCloudUpdate();
        }
        AppNotifications appNotifications = AppNotifications.getInstance();
        appNotifications.cancelElevatorNotifications();
    }

    /**
     * Runs after a cloud login. It registers for push, refreshes data, removes the login-required
     * notification and replays notifications queued while logged out.
     */
    private void startSession(Object jsData) {
        initializeCloud();
        updateCloudData();
        AppNotifications.getInstance().cancelLoginNotification();
        processPendingNotifications();
    }

    private void reinitializeLogin(Object jsData) {
        initializeCloud();
        showLogin();
    }

    /**
     * Opens the ring screen for a door event, with the whole event JSON in the "data" extra. It
     * also feeds the watch: the door is stored as "siteId|tid|name" and the picture in
     * preferences, and the watch service is started with the site name. On Android 9+ in the
     * background, the screen is delivered through a call notification.
     */
    private void showSonnerie(JSONObject params, Map userInfo) {
        Intent intent = new Intent(getApplicationContext(), SonnerieActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", params.toString());
        // The watch rings too, with the site's name.
        DataEntity site = DataHandler.getInstance().findSiteWithSvid(params.optString("siteId"));
        // Kept for the watch, which asks for the event's door and picture (WearListenerService.handleSonnerieData).
        String door = "";
        // An unknown site or lock, or a missing nested key, leaves door empty, because the
        // NullPointerException or JSONException is caught.
        try {
            DataEntity lock = DataHandler.getInstance().findLock(params.getJSONObject("data").getJSONObject("location")
                    .getJSONObject("lock").getLong("tid"), site.getSiteId());
            door = lock.getSiteId() + "|" + lock.getTid() + "|" + lock.getName();
        } catch (Exception e) {
        }
        AppPreferences.getInstance(this).setString("snapshot_data", door);
        AppPreferences.getInstance(this).setString("snapshot_img", params.optString("picture"));
        startService(new Intent(this, WearNotificationService.class).setAction("action-sonnerie-event")
                .putExtra("sitename", site != null ? site.getName() : params.optString("siteId"))
                .putExtra("timestamp", System.currentTimeMillis()));
        if (AppStateManager.getInstance().isInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AppNotifications.getInstance().showCallNotification(intent, userInfo);
        } else {
            if (isActivityShown("SonnerieActivity")) {
                AppLog.log(TAG, "Application::showSonnerie skip, already shown");
            }
            startActivity(intent);
        }
    }

    /**
     * Opens the destination chooser, or updates it if it is already shown, with useCallback true.
     * It then registers a receiver under a random request id for the
     * "chooseElevatorDesinationCallback" reply. The first reply parses floor and zone, calls the
     * callback and removes the receiver. If parsing throws, the receiver stays registered.
     */
    public void chooseElevatorDestination(long tid, long from, long to, int siteId,
                                          final ElevatorDestinationCallback callback) {
        if (isActivityShown(AllocationActivity.class.getSimpleName())) {
            try {
                JSONObject jsData = new JSONObject();
                jsData.put("tid", tid);
                jsData.put("elevatorMode", false);
                jsData.put("siteId", siteId);
                jsData.put("floor", from);
                jsData.put("zone", to);
                jsData.put("useCallback", true);

                AppNotifications.sendEvent("updateUseElevatorData", jsData);
            } catch (Exception e) {
            }
        } else {
            Context context = appContext;
            Intent intent = new Intent(context, AllocationActivity.class);
            intent.putExtra("tid", tid);
            intent.putExtra("elevatorMode", false);
            intent.putExtra("siteId", siteId);
            intent.putExtra("floor", from);
            intent.putExtra("zone", to);
            intent.putExtra("useCallback", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // A fresh id per request keeps concurrent choosers from removing each other's receivers.
        final String requestId = UUID.randomUUID().toString();
        AppNotificationsReceiver receiver = new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback() {
            @Override
            public void onNotification(String something, Intent intent, Object jsData) {
                AppLog.log(TAG, "Application::showElevatorDestinations chooseElevatorDesinationCallback");
                try {
                    if (jsData != null) {
                        JSONObject jsNotData = new JSONObject((String) jsData);
                        callback.onDestinationChosen(jsNotData.getInt("floor"),
                                jsNotData.getLong("zone"));
                    }
                    removeElevatorDestinationReceiver(requestId);
                } catch (Exception e) {
                }
            }
        });
        elevatorDestinationReceivers.put(requestId, receiver);
        AppNotifications.registerReceiver("chooseElevatorDesinationCallback", receiver);
    }

    /**
     * Unregisters and forgets the receiver for one request id. The break right after removing is
     * required: going on iterating the HashMap after a removal would throw
     * ConcurrentModificationException.
     */
    private void removeElevatorDestinationReceiver(String requestId) {
        AppLog.log(TAG, "Application::removeElevatorDestinationCallbackReceivers");
        for (Map.Entry<String, AppNotificationsReceiver> receiverData : elevatorDestinationReceivers.entrySet()) {
            if (requestId.equals(receiverData.getKey())) {
                unregisterReceiver(receiverData.getValue());
                elevatorDestinationReceivers.remove(receiverData.getKey());

                break;
            }
        }
    }

    /**
     * In the background only a notification is posted and the callback is not kept. In the
     * foreground the chooser opens with the callback attached.
     */
    public void sendElevatorTravelCallback(long tid, long from, long to, int siteId, ElevatorDestinationCallback callback) {
        if (AppStateManager.getInstance().isInBackground()) {
            AppNotifications.getInstance().showElevatorDestinationNotification(tid, from, to, siteId);
        } else {
            chooseElevatorDestination(tid, from, to, siteId, callback);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Builds a card event from the payload, with "expiredMinutes" defaulting to 30 and the type
     * fixed to "safe". Without navigation the card is queued for flushPendingCloudCards, which
     * sends only the event and shows no badge. With navigation the event is sent and the badge
     * overlay opens at once.
     */
    private void showCloudCard(Map notificationData) {
        AppLog.log(TAG, "Application::onNavigationCloudCardRemoteNotification");
        String card = (String) notificationData.get("card");
        String portName = (String) notificationData.get("siteid");
        String siteAlert = (String) notificationData.get("alert");
        int expiresIn = notificationData.containsKey("expiredMinutes")
                ? Integer.parseInt(String.valueOf(notificationData.get("expiredMinutes")))
                : 30;
        JSONObject cardData = new JSONObject();
        try {
            cardData.put("card", card);
            cardData.put("siteid", portName);
            cardData.put("alert", siteAlert);
            cardData.put("expiredMinutes", expiresIn);
            cardData.put("type", "safe");
        } catch (Exception ex) {
        }
        if (navigation == null) {
            if (pendingCloudCards == null) {
                pendingCloudCards = new ArrayList<>();
            }
            pendingCloudCards.add(cardData);
        } else {
            AppNotifications.sendEventFrom(AppNotifications.cloudCardEvent, "", cardData);
            showBadge(portName, expiresIn);
        }
    }

    /**
     * Sends each queued card once, then drops the list so no card is sent twice; it waits while
     * navigation is absent.
     */
    private void flushPendingCloudCards() {
        ArrayList<JSONObject> cards = pendingCloudCards;
        if (cards != null && navigation != null) {
            for (JSONObject card : cards) {
                AppNotifications.sendEvent(AppNotifications.cloudCardEvent, card);
            }
            pendingCloudCards = null;
        }
    }

    /**
     * Does nothing in the background, so queued items wait for the next foreground return. Each
     * list is swapped for a fresh one before its loop, because doRemoteNotification removes from
     * the field list. Iterating the same list it removes from would throw
     * ConcurrentModificationException, and the swap also keeps items re-queued during replay for
     * the next run.
     */
    private void processPendingNotifications() {
        AppLog.log(TAG, "Application::processPendingNotifications");
        if (pendingRemoteNotifications.size() == 0 &&
                pendingLocalNotifications.size() == 0) {
            return;
        }
        if (AppStateManager.getInstance().isInBackground()) {
            return;
        }
        ArrayList<Map> items = pendingRemoteNotifications;
        pendingRemoteNotifications = new ArrayList<>();
        for (Map item : items) {
            doRemoteNotification(item);
        }

        items = pendingLocalNotifications;
        pendingLocalNotifications = new ArrayList<>();
        for (Map item : items) {
            doLocalNotification(item);
        }
    }

    // MARK: - Initialization

    private NavigationManager ensureNavigation() {
        if (navigation == null) {
            navigation = new NavigationManager();
        }
        return navigation;
    }

    /**
     * Registers the session receivers once per process; later calls return at once. It then saves
     * the background mode and asks DataHandler to notify now, which can trigger the receivers
     * registered just above.
     */
    public void startApplication() {
        if (started) {
            return;
        }
        started = true;
        AppLog.log(TAG, "Application::startApplication");
        AppNotifications.registerReceiver(AppNotifications.dataUpdateFinishedEvent, initCloudReceiver);
        AppNotifications.registerReceiver(AppNotifications.cloudLoggedInEvent,
                new AppNotificationsReceiver((something, intent, jsData) -> onSessionStart(something, intent, jsData)));
        AppNotifications.registerReceiver(AppNotifications.cloudLoggedOutEvent,
                new AppNotificationsReceiver((something, intent, jsData) -> onLoggedOut(something, intent, jsData)));
        AppNotifications.registerReceiver(AppNotifications.cloudNoSitesEvent,
                new AppNotificationsReceiver((something, intent, jsData) -> onShowInfoRequest(something, intent, jsData)));
        AppNotifications.registerReceiver(AppNotifications.appSiteChangedEvent,
                new AppNotificationsReceiver((something, intent, jsData) -> onShowLockedSiteRequest(something, intent, jsData)));
        AppStateManager.getInstance().saveBackgroundMode();
        DataHandler.getInstance().notifyNow();
    }

    /**
     * When DataHandler allows navigation, it starts the manager with the cloud-card beacon
     * database and the iBeacon list. Then it sets each visible site's beacon database, passing an
     * empty string for locked sites so their beacons are suppressed. An exception stops the site
     * loop and is printed. When navigation is not allowed, it stops any running navigation
     * instead.
     */
    public void startNavigation() {
        AppLog.log(TAG, "Application::startNavigation");
        NavigationManager navigation = ensureNavigation();
        DataHandler dataHandler = DataHandler.getInstance();
        if (dataHandler.shouldStartNavigation()) {
            navigation.start(dataHandler.beaconDbCloudCards(), dataHandler.iBeacons(), true);
            try {
                for (SiteEntity site : dataHandler.visibleSites()) {
                    String currentBeaconDb = "";
                    if (SiteEntity.VisibilityLocked == site.visibility()) {
                        AppLog.log(TAG, "Application::startNavigation supress beacon database " + site.getSiteId() + " : " + site.getSvId());
                    } else {
                        currentBeaconDb = dataHandler.beaconDb(site.getSiteId());
                    }
                    navigation.setSiteValue(currentBeaconDb, site.getSiteId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppLog.log(TAG, "Application::startNavigation shouldNotStart");
            stopNavigation();
        }
    }

    /**
     * A no-op before navigation was ever created. The manager object is kept, so getNavigation
     * still returns it after stopping.
     */
    public void stopNavigation() {
        AppLog.log(TAG, "Application::stopNavigation");
        NavigationManager navigation = this.navigation;
        if (navigation == null) {
            return;
        }
        navigation.stop();
    }

    /**
     * Push registration is attempted only when a cloud token is stored.
     */
    private void initializeCloud() {
        AppLog.log(TAG, "Application::initializeCloud");
        String token = DataHandler.getInstance().cloudToken();
        if (!token.isEmpty()) {
            initializeCloudOnBroadcast();
        }
    }

    private void initializeCloudOnBroadcast() {
        initializePushService();
    }

    /**
     * lastCloudUpdate is set before the refresh starts, so scheduleCloudUpdate throttles even if
     * the refresh later fails. Progress is shown only when no site is visible yet and the info
     * screen is not open.
     */
    private void updateCloudData() {
        AppLog.log(TAG, "Application::updateCloudData");
        DataHandler dataHandler = DataHandler.getInstance();
        if (dataHandler.hasCloudToken()) {
            lastCloudUpdate = new Date();
            boolean showProgress = !dataHandler.hasVisibleSite() && !isActivityShown("ActivityInfo");
            DataSyncManager.refreshDataWithMode(getApplicationContext(), showProgress);
        }
    }

    /**
     * Posted to the main looper. With a visible site, it refreshes only when a previous update
     * exists and is at least 7200 s old; for example, 3600 s since the last update skips. With no
     * visible site it always refreshes, and with a visible site but no recorded update it never
     * does.
     */
    private void scheduleCloudUpdate() {
        AppLog.log(TAG, "Application::updateCloudDataRegular");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (DataHandler.getInstance().hasVisibleSite()) {
                if (lastCloudUpdate == null) {
                    return;
                }
                if ((new Date().getTime() - lastCloudUpdate.getTime()) / 1000 < 7200) {
                    return;
                }
            }
            updateCloudData();
        });
    }

    /**
     * Entry point for push payloads. If MainActivity does not exist yet, the app is started and
     * marked as in the background, so the payload takes the background path. Payloads that have
     * any value equal to "sipRecipient" go to the SIP handler in every state. Other actions are
     * queued once and handled as system notifications in the background, or taken off the queue
     * and shown in-app in the foreground.
     */
    public void doRemoteNotification(Map notificationData) {
        if (notificationData == null) {
            AppLog.log(TAG, "Application::doRemoteNotification notificationData = null");
            return;
        }

        if (MainActivity.getInstance() == null) {
            AppLog.log(TAG, "Application::doRemoteNotification start Application");
            startApplication();
            AppStateManager.getInstance().setInBackground(true);
        }
        if (notificationData.size() > 0 && notificationData.containsKey("action")) {
            String action = (String) notificationData.get("action");
            if (notificationData.containsValue("sipRecipient")) scheduleSipCallNotification(notificationData);
            else {
                if (AppStateManager.getInstance().isInBackground()) {
                    // contains uses Map.equals, so an identical payload that is delivered again is
                    // queued only once.
                    if (pendingRemoteNotifications.contains(notificationData)) {
                        AppLog.log(TAG, "Application::doRemoteNotification already pending");
                    } else {
                        pendingRemoteNotifications.add(notificationData);
                    }
                    if ("notification".equals(action)) {
                        handlePortNotification(notificationData);
                    } else if ("cloudcard".equals(action)) {
                        AppNotifications.getInstance().showCloudCardNotification(notificationData);
                    } else if ("allocation".equals(action)) {
                        doAllocationNotification(notificationData);
                    }
                    return;
                }
                // In the foreground the payload is being handled now, so it must not be replayed
                // later.
                pendingRemoteNotifications.remove(notificationData);
                if ("notification".equals(action)) {
                    handlePortNotification(notificationData);
                } else if ("cloudcard".equals(action)) {
                    showCloudCard(notificationData);
                } else if ("allocation".equals(action)) {
                    doAllocationNotification(notificationData);
                }
            }
        }
    }

    /**
     * Handles a tapped or replayed local notification. "timeout" is an absolute epoch-millisecond
     * Long; once it has passed, the entry is dropped from the queue by its "notificationId". The
     * casts below need boxed Long or Integer values; any other numeric type throws
     * ClassCastException. A missing or empty "type" is only logged.
     */
    public void doLocalNotification(Map notificationData) {
        if (notificationData == null) {
            return;
        }
        if (notificationData.containsKey("timeout")) {
            long timestamp = System.currentTimeMillis();
            long expiresAt = (Long) notificationData.get("timeout");
            if (timestamp > expiresAt) {
                removeLocalNotification((Integer) notificationData.get("notificationId"));
                return;
            }
        }
        if (notificationData.containsKey("type") && !notificationData.get("type").equals("")) {
            AppLog.log(TAG, "Application::doLocalNotification type = " + notificationData.get("type"));
            if ("chooseDestination".equals(notificationData.get("type"))) {
                openDestinationChooser((Long) notificationData.get("tid"),
                        (Long) notificationData.get("floor"),
                        (Long) notificationData.get("zone"),
                        (Integer) notificationData.get("siteId"));
                return;
            } else if ("askElevatorDestination".equals(notificationData.get("type"))) {
                // The chosen floor and zone are passed to navigation.callElevator along with the
                // original floor, site and tid from the payload.
                chooseElevatorDestination((Long) notificationData.get("tid"),
                        (Long) notificationData.get("floor"),
                        (Long) notificationData.get("zone"),
                        (Integer) notificationData.get("siteId"),
                        new ElevatorDestinationCallback() {
                            @Override
                            public void onDestinationChosen(long from, long to) {
                                navigation.callElevator(from, to,
                                        (Long) notificationData.get("floor"),
                                        (Integer) notificationData.get("siteId"),
                                        (Long) notificationData.get("tid"));
                            }
                        });
            } else if ("elevatorOrdered".equals(notificationData.get("type"))) {
                return;
            } else if ("loginRequired".equals(notificationData.get("type")) &&
                    !DataHandler.getInstance().hasCloudToken()) {
                showLogin();
            }
            return;
        }
        AppLog.log(TAG, "Application::doLocalNotification has no type");
    }

    /**
     * Walks backwards so removing by index does not skip the element after each removed one. Every
     * entry with that id is removed.
     */
    public void removeLocalNotification(int notificationId) {
        for (int index = pendingLocalNotifications.size() - 1; index >= 0; index--) {
            Map info = pendingLocalNotifications.get(index);
            if ((Integer) info.get("notificationId") == notificationId) {
                pendingLocalNotifications.remove(index);
            }
        }
    }

    /**
     * Needs a non-empty "id" and a "server" JSON string with a non-empty "name"; otherwise it
     * returns, and only invalid server JSON returns without a log line. The server is matched by
     * name. The full notification is then fetched from the cloud and dispatched by type, with the
     * original payload passed along as userInfo.
     */
    private void handlePortNotification(Map notificationData) {
        if (notificationData == null) {
            return;
        }
        String notificationId = "";
        if (notificationData.containsKey("id")) {
            notificationId = (String) notificationData.get("id");
        }
        if (notificationId.isEmpty()) {
            AppLog.log(TAG, "Application::portNotification skip");
            return;
        }
        String portName = "";
        if (notificationData.containsKey("server")) {
            try {
                JSONObject server = new JSONObject((String) notificationData.get("server"));
                portName = server.getString("name");
            } catch (Exception ex) {
                return;
            }
        }
        if (portName.isEmpty()) {
            AppLog.log(TAG, "Application::portNotification skip");
            return;
        }
        ServerEntity server = DataHandler.getInstance().serverWithName(portName);
        if (server == null) {
            AppLog.log(TAG, "Application::portNotification server was not found");
            return;
        }
        CloudApi.fetchNotification(server, notificationId, new CloudApi.ResultCallback() {
            @Override
            public void onResult(Object data, boolean success) {
                if (success) {
                    handleCloudNotification((JSONObject) data, notificationData);
                }
            }
        });
    }

    /**
     * Opens the badge overlay for the site svid, with the expiry in minutes.
     */
    public void showBadge(String portName, int expiresIn) {
        AppLog.log(TAG, "Application::showBadge");
        Intent intent = new Intent(getApplicationContext(), BadgeOverlayActivity.class);
        intent.putExtra("svId", portName);
        intent.putExtra("expiration", expiresIn);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Cancels elevator notifications and stops navigation.
     */
    public void handleTerminate() {
        AppLog.log(TAG, "Application::applicationWillTerminate");
        AppNotifications appNotifications = AppNotifications.getInstance();
        appNotifications.cancelElevatorNotifications();
        stopNavigation();
    }

    private void handleDidEnterBackground() {
    }

    /**
     * Ignores the first foreground event after creation. On later ones, if the info screen is on
     * top, data is refreshed with progress. resumeSession is posted to the main looper so it runs
     * after the current event dispatch.
     */
    private void handleWillEnterForeground() {
        AppLog.log(TAG, "Application::applicationWillEnterForeground");
        if (skipNextForeground) {
            skipNextForeground = false;
            return;
        }
        if (getCurrentActivity() != null && getCurrentActivity().getComponentName().getClassName().equals(ActivityInfo.class.getName()))
            DataSyncManager.refreshDataWithMode(getApplicationContext(), true);
        new Handler(Looper.getMainLooper()).post(this::resumeSession);
    }

    /**
     * Opens the locked-site screen only when the selected site is locked and that screen is not
     * already tracked.
     */
    private void showLockedSite() {
        if (isActivityShown("ActivityLockedSite"))
            return;
        SiteEntity selectedSiteEntity = DataHandler.getInstance().getSelectedSiteEntity();
        if (selectedSiteEntity != null && SiteEntity.VisibilityLocked == selectedSiteEntity.visibility()) {
            Intent intent = new Intent(getApplicationContext(), ActivityLockedSite.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void showMainActivity() {
        AppLog.log(TAG, "Application::showMainActivity");

        if (isActivityShown("MainActivity")) {
            AppLog.log(TAG, "Application::showMainActivity already shown");
            return;
        }
        MainActivity.start(this);
    }

    /**
     * Checks at call time whether the allocation screen is shown, then delegates to
     * launchAllocationActivity.
     */
    public void launchAllocation(final String allocation, final int destinationCard,
                                 final long fromFloor, final long toFloor, final int siteId,
                                 Map notificationData, boolean addFavouriteIcon) {
        launchAllocationActivity(allocation, destinationCard, fromFloor, toFloor, siteId,
                isActivityShown(AllocationActivity.class.getSimpleName()), notificationData, addFavouriteIcon);
    }

    /**
     * Takes one of three paths. If the screen is shown, an update event is sent with elevatorMode
     * true. If the app is in the background, an elevator-ordered notification is posted. Otherwise
     * AllocationActivity is started. Callers pass destinationId as the car number, which travels
     * under the "elevatorId" key.
     */
    public void launchAllocationActivity(String allocation, int destinationId, long from,
                                          long to, int siteId, boolean isAllocationShown, Map notificationData,
                                          boolean addFavouriteIcon) {
        if (isAllocationShown) {
            try {
                JSONObject jsData = new JSONObject();
                jsData.put("allocation", allocation);
                jsData.put("elevatorId", destinationId);
                jsData.put("floor", from);
                jsData.put("to", to);
                jsData.put("siteId", siteId);
                jsData.put("useCallback", false);
                jsData.put("elevatorMode", true);
                jsData.put("addFavouriteIcon", addFavouriteIcon);

                AppNotifications.sendEvent("updateUseElevatorData", jsData);
            } catch (Exception e) {
            }
        } else {
            if (AppStateManager.getInstance().isInBackground()) {
                AppNotifications.getInstance().showElevatorOrderedNotification(allocation,
                        siteId, destinationId,
                        from, to, notificationData, addFavouriteIcon);
            } else {
                Context context = appContext;
                Intent intent = new Intent(context, AllocationActivity.class);
                intent.putExtra("allocation", allocation);
                intent.putExtra("elevatorId", destinationId);
                intent.putExtra("elevatorMode", true);
                intent.putExtra("siteId", siteId);
                intent.putExtra("floor", from);
                intent.putExtra("to", to);
                intent.putExtra("useCallback", false);
                intent.putExtra("addFavouriteIcon", addFavouriteIcon);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Works like chooseElevatorDestination, but with useCallback false and no reply receiver, so
     * the screen handles the choice itself.
     */
    private void openDestinationChooser(long tid, long from, long to, int siteId) {
        if (isActivityShown(AllocationActivity.class.getSimpleName())) {
            try {
                JSONObject jsData = new JSONObject();
                jsData.put("tid", tid);
                jsData.put("elevatorMode", false);
                jsData.put("siteId", siteId);
                jsData.put("floor", from);
                jsData.put("zone", to);
                jsData.put("useCallback", false);

                AppNotifications.sendEvent("updateUseElevatorData", jsData);
            } catch (Exception e) {
            }
        } else {
            Context context = appContext;
            Intent intent = new Intent(context, AllocationActivity.class);
            intent.putExtra("tid", tid);
            intent.putExtra("elevatorMode", false);
            intent.putExtra("siteId", siteId);
            intent.putExtra("floor", from);
            intent.putExtra("zone", to);
            intent.putExtra("useCallback", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Asks the servers to drop this device asynchronously, then resets the layout and clears the
     * token. Login is shown even if that reset throws.
     */
    public void logout() {
        AppLog.log(TAG, "Application::logout");
        CloudApi.removeDeviceAsync(null);
        try {
            UiUtils.resetLayout();
            DataHandler.getInstance().clearCloudToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLogin();
    }

    /**
     * In the background it also posts a login-required notification. The login screen opens only
     * when none is tracked and neither onboarding nor what's new is on top. All five preference
     * flags must also match: not logged in, guest prompt not shown, and legal notice, onboarding
     * and public onboarding all shown. Otherwise nothing opens.
     */
    private void showLogin() {
        AppLog.log(TAG, "Application::logIn");

        if (AppStateManager.getInstance().isInBackground()) {
            AppNotifications.getInstance().showLoginRequiredNotification(appContext);
        }
        if (isActivityShown("LoginActivity")) {
            AppLog.log(TAG, "Application::logIn already shown");
        } else if (getCurrentActivityName().contains(OnboardingActivity.class.getSimpleName()) ||
                getCurrentActivityName().contains(WhatsNewActivity.class.getSimpleName())) {
            AppLog.log(TAG, "Application::need to show onboarding or what's new first");
        } else {

            if (!AppPreferences.getInstance(this).getBoolean("IS_LOGGED")
                    && !AppPreferences.getInstance(this).getBoolean("WAS_CONTINUE_AS_GUEST_SHOWN")
                    && AppPreferences.getInstance(this).getBoolean("WAS_LEGAL_NOTICE_SHOWN")
                    && AppPreferences.getInstance(this).getBoolean("WAS_ONBOARDING_SHOWN")
                    && AppPreferences.getInstance(this).getBoolean("WAS_PUBLIC_ONBOARDING_SHOWN")) {
                LoginActivity.start(this.getApplicationContext());
            }
        }
    }

    /**
     * With the allocation screen open, the message goes to it as an event; otherwise it appears as
     * a general message.
     */
    public void showElevatorError(String message) {
        if (isActivityShown(AllocationActivity.class.getSimpleName())) {
            try {
                JSONObject jsData = new JSONObject();
                jsData.put("message", message);
                AppNotifications.sendEvent("elevatorAllocationFailed", jsData);
            } catch (Exception e) {
            }
        } else {
            UiUtils.showMessage(message);
        }
    }

    /**
     * Initialises Firebase, then fetches the token on a worker thread only when Play services
     * reports 0 (ConnectionResult.SUCCESS).
     */
    private void initializePushService() {
        FirebaseApp.initializeApp(this);
        Context context = getApplicationContext();
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
            new Thread(() -> fetchDeviceToken()).start();
        } else {
            Log.w(TAG, "GooglePlayServices is not Available");
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and appContext are set first, so getInstance() and getAppContext() are valid
        // for all the setup that follows.
        instance = this;
        appContext = getApplicationContext();
        AppLog.init(appContext, 600, new LogOutput(appContext));
        AppLog.setLevel(2);

        DataHandler.createInstance(appContext);
        AppNotifications.getInstance();
        AppStateManager.getInstance();
        SpeechFeedback.getInstance();

        AppLog.log(TAG, "Application::onCreate");

        // Data changes and the foreground/background events that onForeground and onBackground
        // broadcast are routed through the event bus to the handlers above.
        AppNotifications.registerReceiver(AppNotifications.propertyChangedEvent, dataChangeReceiver);
        AppNotifications.registerReceiver("applicationDidEnterBackground", new AppNotificationsReceiver((something, intent, jsData) -> onDidEnterBackground(something, intent, jsData)));
        AppNotifications.registerReceiver("applicationWillEnterForeground", new AppNotificationsReceiver((something, intent, jsData) -> onWillEnterForeground(something, intent, jsData)));

        // The notification lists and the receiver map must exist before any notification handling,
        // because those methods use them without null checks.
        pendingRemoteNotifications = new ArrayList<>();
        pendingLocalNotifications = new ArrayList<>();
        elevatorDestinationReceivers = new HashMap<>();

        // Register for broadcasts on BluetoothAdapter state change
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(new BluetoothReceiver(), filter);

        pendingRemoteNotifications = new ArrayList<>();
        pendingLocalNotifications = new ArrayList<>();
        elevatorDestinationReceivers = new HashMap<>();
        // The tracker reports foreground and background changes back to this object through
        // ForegroundListener, and it records activities for isActivityShown.
        activityTracker = new ActivityLifecycleTracker(this);
        activityTracker.context = appContext;

        this.registerComponentCallbacks(activityTracker);
        this.registerActivityLifecycleCallbacks(activityTracker);
        AppNotifications.registerReceiver(AppNotifications.updateBleNavigationEvent,
                new AppNotificationsReceiver((something, intent, jsData) -> onNavigationRefresh(something, intent, jsData)));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        handleTerminate();

    }

    /**
     * Matches by substring of the class name, so a short name matches every tracked activity whose
     * class name contains it. Returns false when no activity is tracked.
     */
    public Boolean isActivityShown(String activityName) {
        for (Activity activity : activityTracker.getActivities()) {
            if (activity.getComponentName().getClassName().contains(activityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the tracker's top activity, or null if the tracker throws.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        try {
            currentActivity = activityTracker.getTopActivity();
            return currentActivity;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns an empty string when there is no activity, so callers' contains checks are then
     * false.
     */
    public String getCurrentActivityName() {
        Activity activity = getCurrentActivity();
        String className = "";
        if (activity != null) className = activity.getComponentName().getClassName();
        return className;
    }

    @Override
    public void onForeground() {
        // The state change is rebroadcast as an event, so it reaches onWillEnterForeground through
        // the receiver registered in onCreate.
        AppNotifications.sendEvent("applicationWillEnterForeground", Boolean.TRUE);
    }

    @Override
    public void onBackground() {
        AppNotifications.sendEvent("applicationDidEnterBackground", Boolean.TRUE);
    }

    public NavigationManager getNavigation() {
        return navigation;
    }

    private void scheduleSipCallNotification(Map info) {
        // Posted so the activity start or notification happens on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> showSipCallFromNotification(info));
    }

    /**
     * Finds the server named in the payload's "server" JSON; if several match, the last one wins.
     * "at" is epoch seconds, and calls older than 15 s are dropped: at=1000 and now=1016 gives 16,
     * so it returns. Without SIP settings for that server, including an unknown server, nothing is
     * shown. On Android 9+ in the background it posts a call notification; otherwise it starts
     * SipCallActivity directly.
     */
    private void showSipCallFromNotification(Map info) {
        try {
            JSONObject serverData = new JSONObject((String) info.get("server"));
            String serverName = serverData.optString("name", "");
            ServerEntity selectedServer = null;
            ArrayList<ServerEntity> servers = (ArrayList<ServerEntity>)
                    DataHandler.getInstance().getObjectsForKey(DataHandler.DATA_TYPE_SERVERS);
            for (ServerEntity server : servers) {
                if (server.getName().equals(serverName)) {
                    selectedServer = server;
                }
            }
            long at = Long.parseLong((String) info.get("at"));
            long now = System.currentTimeMillis() / 1000;
            if (now - at > 15) {
                return;
            }
            SipSettingsEntity sipSettings = findSipSettings(selectedServer);
            if (sipSettings != null) {
                Intent intent = new Intent(getApplicationContext(), SipCallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("startedFrom", "notification");
                intent.putExtra("credentials", sipSettings.getData().toString());
                if (AppStateManager.getInstance().isInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    AppNotifications.getInstance().showSipCallNotification(intent);
                } else startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
