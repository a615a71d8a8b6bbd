/*
 * Broadcasts in-app events as intents limited to the app's package and posts local notifications
 * for elevator, call, card, login and timed messages. Static helpers build an intent whose action
 * is the event name, with optional data and sender extras, and send it through the singleton's
 * application context; the post variants first hop to the main looper. JSON property events pack
 * name, value, siteId and entityId into one propertyChanged broadcast, which dispatchJsonEvent
 * unpacks for a callback. Notification methods build an activity intent, often record its extras
 * with an expiry in the application's pending list, cancel the previous notification with the same
 * ID and post a new one. getInstance must run before any static helper, because getContext reads
 * the singleton.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity;
import com.brilanex.mobile.myport.presentation.custom.NotificationActivity;
import com.brilanex.mobile.myport.presentation.main.allocation.AllocationActivity;
import com.brilanex.mobile.myport.presentation.main.ble.BadgeOverlayActivity;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;
import com.brilanex.mobile.myport.util.notification.SipNotificationReceiver;

import feedback.SpeechFeedback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import logging.AppLog;

import org.json.JSONObject;

// Shows local notifications and broadcasts app events.
public class AppNotifications {
    /**
     * Each event string is a broadcast action. Senders pass it as eventName and receivers register
     * for the same string through registerReceiver, so both sides must use the identical value.
     */
    public static String actionHistoryChangedEvent = "actionHistoryChanged";
    public static String appSiteChangedEvent = "appSiteChanged";
    public static String beaconDbEvent = "beaconDb";
    public static String beaconsStoppedEvent = "beaconsStopped";
    public static String bleStateEvent = "BleState";
    public static String callHistoryChangedEvent = "callHistoryChanged";
    public static String clearIsFavoriteEvent = "clearIsFavorite";
    public static String cloudCardClearEvent = "cloudCardClear";
    public static String cloudCardEvent = "cloudCard";
    public static String cloudLoggedInEvent = "cloudLogedIn";
    public static String cloudLoggedOutEvent = "cloudLogedOut";
    public static String cloudNoSitesEvent = "cloudNoSites";
    public static String dataUpdateFinishedEvent = "dataUpdateFinished";
    public static String enableNavigationEvent = "enableNavigation";
    public static String hasFavoriteDoorEvent = "hasFavoriteDoor";
    /**
     * Singleton created lazily by getInstance. The static helpers read its context, so getInstance
     * must have run before any of them.
     */
    public static AppNotifications instance = null;
    public static String isFavoriteEvent = "isFavorite";
    /**
     * Serves both as the notification channel ID and as the builder's channel.
     */
    public static String localNotificationsChannel = "localNotifications";
    public static String missedCallsChangedEvent = "missedCallsChanged";
    public static String propertyChangedEvent = "propertyChanged";
    public static String showDisclaimerEvent = "showDisclaimer";
    public static String updateBleNavigationEvent = "updateBleNavigation";
    public static String visitorCallEvent = "VisitorCall";
    /**
     * Application context captured when the singleton is constructed. It is used for broadcasts,
     * pending intents and system services.
     */
    public Context context = Application.getAppContext();

    // Receives the fields of a JSON property event.
    public interface EventCallback {
        /**
         * Called by dispatchJsonEvent with the fields that sendJsonEvent packed, or their defaults
         * when a field is absent.
         */
        void onEvent(String eventName, int siteId, long entityId, Object object);
    }

    public static void postDataOnMainThread(final String event, final int siteId, final long entityId, final String sender, final Object obj) {
        // Posting to the main looper defers the send until the main thread runs it. Callers on any
        // thread therefore never block, and the broadcast always goes out from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppNotifications.sendJsonEvent(event, siteId, entityId, sender, obj);
            }
        });
    }

    public static void postEventNoEntity(String event, String sender, Object obj) {
        // Uses the no-site and no-entity constants, which dispatchJsonEvent also falls back to.
        postDataOnMainThread(event, DataEntity.c_entityNoSiteId, DataEntity.c_entityNoId, sender, obj);
    }

    public static void unregisterReceiver(AppNotificationsReceiver receiver) {
        // Exceptions are discarded, so unregistering a receiver that was never registered, or was
        // already removed, does nothing.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (Exception exception) {
        }
    }

    public static void registerReceiver(String event, AppNotificationsReceiver receiver) {
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(receiver, createIntentFilter(event), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, createIntentFilter(event));
        }
    }

    public static Intent createEventIntent(String eventName, Object obj, String sender) {
        Intent intent = new Intent();
        intent.setAction(eventName);
        // Limiting the intent to the app's own package keeps the broadcast inside the app.
        intent.setPackage(getContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (obj != null) {
            // JSON objects travel as their string form, since JSONObject is not Serializable. Any
            // other non-null object must be Serializable, or the cast throws ClassCastException.
            if (obj instanceof JSONObject) {
                intent.putExtra("data", obj.toString());
            } else {
                intent.putExtra("data", (Serializable) obj);
            }
        }
        // sender must not be null. An empty sender adds no extra, which is how sendEvent and
        // hideBadge send without a sender.
        if (!sender.isEmpty()) {
            intent.putExtra("sender", sender);
        }
        return intent;
    }

    public static IntentFilter createIntentFilter(String event) {
        // The filter matches only this one action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(event);
        return intentFilter;
    }

    // Timeout is given in seconds; 0 means no timeout.
    private void queueNotification(int id, Bundle bundle, long timeout) {
        // Flattens the bundle into a map next to the notification ID and hands it to the
        // application's pending list. Example: id 5002 with timeout 21 at time T stores a timeout
        // of T + 21000 ms, while a timeout of 0 stores no timeout key. The multiplication runs in
        // long because timeout is long.
        Map notificationData = new HashMap();
        notificationData.put("notificationId", Integer.valueOf(id));
        for (String key : bundle.keySet()) {
            notificationData.put(key, bundle.get(key));
        }
        if (timeout > 0) {
            notificationData.put("timeout", Long.valueOf(System.currentTimeMillis() + (1000 * timeout)));
        }
        Application.getInstance().addPendingLocalNotification(notificationData);
    }

    private void createNotificationChannel() {
        // Channels exist from API 26 on. Creating the channel again with the same ID does not add
        // a second one, so buildNotification can call this every time.
        if (Build.VERSION.SDK_INT >= 26) {
            CharSequence name = Application.getAppContext().getString(R.string.general);
            NotificationChannel channel = new NotificationChannel(localNotificationsChannel, name, NotificationManager.IMPORTANCE_HIGH);
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    public static AppNotifications getInstance() {
        if (instance == null) {
            instance = new AppNotifications();
        }
        return instance;
    }

    public static Context getContext() {
        return instance.context;
    }

    public static void dispatchJsonEvent(JSONObject event, EventCallback callback) {
        // Unpacks a propertyChanged payload. A missing name becomes an empty string, a missing
        // siteId or entityId becomes the no-site or no-entity constant, and a missing value
        // arrives as null.
        callback.onEvent(event.optString("name", ""), event.optInt("siteId", DataEntity.c_entityNoSiteId), event.optLong("entityId", DataEntity.c_entityNoId), event.opt("value"));
    }

    public static void hideBadge() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Sends the hideBadge action with no data and no sender, on the main thread.
                AppNotifications.getContext().sendBroadcast(AppNotifications.createEventIntent("hideBadge", null, ""));
            }
        });
    }

    public static void sendEvent(String eventName, Object obj) {
        getContext().sendBroadcast(createEventIntent(eventName, obj, ""));
    }

    public static void sendEventFrom(String eventName, String sender, Object obj) {
        // Logs every sender-tagged broadcast under the tag AppNotification before sending it.
        Log.d("AppNotification", "send post " + eventName + "from " + sender);
        getContext().sendBroadcast(createEventIntent(eventName, obj, sender));
    }

    public static void postEvent(final String eventName, final Object obj) {
        // Same deferral as postDataOnMainThread, but the object goes out as it is instead of
        // wrapped in a propertyChanged JSON.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppNotifications.sendEvent(eventName, obj);
            }
        });
    }

    public static void sendJsonEvent(String eventName, int siteId, long entityId, String sender, Object value) {
        // Failures while building or sending the JSON are caught and dropped, so the caller gets
        // no error and no broadcast goes out.
        try {
            // Every property change travels under the single propertyChanged action, and the real
            // event name sits in the name field. Example: isFavorite, siteId 3, entityId 42, value
            // true gives an object with those four fields. JSONObject.put with a null value
            // removes the key, so a null value reaches dispatchJsonEvent as null.
            JSONObject event = new JSONObject();
            event.put("name", eventName);
            event.put("value", value);
            event.put("siteId", siteId);
            event.put("entityId", entityId);
            sendEventFrom(propertyChangedEvent, sender, event);
        } catch (Exception exception) {
        }
    }

    public static void sendJsonEventNoEntity(String eventName, String sender, Object value) {
        sendJsonEvent(eventName, DataEntity.c_entityNoSiteId, DataEntity.c_entityNoId, sender, value);
    }

    public void showSipCallNotification(Intent i) {
        // Defaults to an empty string when the intent carries no credentials. getExtras must not
        // be null here.
        String credentials = "";
        if (i.getExtras().containsKey("credentials")) {
            AppLog.info("AppNotifications", "AppNotifications::sipCallNotification has credentials");
            credentials = i.getExtras().getString("credentials");
        }
        try {
            // Fires a broadcast to the SIP receiver at once instead of showing a notification.
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras on each call.
            PendingIntent.getBroadcast(context, 0, SipNotificationReceiver.newIntent(context, credentials), PendingIntent.FLAG_UPDATE_CURRENT).send();
        } catch (PendingIntent.CanceledException ex) {
            AppLog.error("AppNotifications", ex.toString());
        }
    }

    public void showCallNotification(Intent i, Map params) {
        // Records the call with a 61-second expiry, matching the 61000 ms timeout set on the
        // notification below.
        queueNotification(5006, i.getExtras(), 61);
        NotificationManager mNotifyMgr = getNotificationManager();
        // Cancelling first removes any earlier call notification with the same ID before the new
        // one is posted.
        mNotifyMgr.cancel(5006);
        // The whole params map travels in the intent as one JSON string extra.
        i.putExtra("notificationData", new JSONObject(params).toString());
        PendingIntent pendingintent = PendingIntent.getActivity(context, newRequestCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        String alert = context.getText(R.string.sonnerie_title).toString();
        // An alert in params replaces the default title text and must be a String.
        if (params.containsKey("alert")) {
            alert = (String) params.get("alert");
        }
        NotificationCompat.Builder mBuilder = buildNotification(alert, R.drawable.elevator);
        mBuilder.setContentIntent(pendingintent);
        mBuilder.setTimeoutAfter(61000L);
        mNotifyMgr.notify(5006, mBuilder.build());
    }

    // Request code from the lower 28 bits of the current time.
    public int newRequestCode() {
        // Masking keeps the result non-negative. Codes repeat every 2^28 ms, about 74.6 hours.
        return (int) (System.currentTimeMillis() & 0xfffffffL);
    }

    public void showElevatorDestinationNotification(long allocationId, long toFloorId, long fromFloorId, int siteId) {
        // Does nothing when elevator notifications are turned off in the data handler.
        if (!DataHandler.getInstance().isElevatorNotificationOn()) {
            return;
        }
        Intent i = new Intent(context, AllocationActivity.class);
        i.putExtra("type", "askElevatorDestination");
        // Here floor carries the destination floor and zone carries the origin floor.
        i.putExtra("tid", allocationId);
        i.putExtra("siteId", siteId);
        i.putExtra("floor", toFloorId);
        i.putExtra("zone", fromFloorId);
        i.putExtra("elevatorMode", false);
        i.putExtra("useCallback", false);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The 21-second expiry matches setTimeoutAfter(21000) below. ID 5002 is shared with
        // showChooseDestinationNotification, so either notification replaces the other.
        queueNotification(5002, i.getExtras(), 21L);
        NotificationManager mNotifyMgr = getNotificationManager();
        mNotifyMgr.cancel(5002);
        // A fresh request code on each call keeps earlier pending intents distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite them.
        PendingIntent pendingintent = PendingIntent.getActivity(context, newRequestCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        String alert = context.getText(R.string.elevator_choose_floor).toString();
        NotificationCompat.Builder mBuilder = buildNotification(alert, R.drawable.elevator);
        mBuilder.setContentIntent(pendingintent);
        mBuilder.setTimeoutAfter(21000L);
        mNotifyMgr.notify(5002, mBuilder.build());
    }

    public void showChooseDestinationNotification(long allocationId, int siteId, long fromFloorId, long zone) {
        if (!DataHandler.getInstance().isElevatorNotificationOn()) {
            return;
        }
        Intent i = new Intent(context, AllocationActivity.class);
        // Same flow as showElevatorDestinationNotification, but floor holds the origin floor, zone
        // holds the given zone, and elevatorMode is not set.
        i.putExtra("type", "chooseDestination");
        i.putExtra("tid", allocationId);
        i.putExtra("siteId", siteId);
        i.putExtra("floor", fromFloorId);
        i.putExtra("zone", zone);
        i.putExtra("useCallback", false);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        queueNotification(5002, i.getExtras(), 21L);
        NotificationManager mNotifyMgr = getNotificationManager();
        mNotifyMgr.cancel(5002);
        PendingIntent pendingintent = PendingIntent.getActivity(context, newRequestCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        String alert = context.getText(R.string.elevator_choose_floor).toString();
        NotificationCompat.Builder mBuilder = buildNotification(alert, R.drawable.elevator);
        mBuilder.setContentIntent(pendingintent);
        mBuilder.setTimeoutAfter(21000L);
        mNotifyMgr.notify(5002, mBuilder.build());
    }

    public void showCloudCardNotification(Map params) {
        // siteid and alert are read as Strings.
        String svId = (String) params.get("siteid");
        String message = (String) params.get("alert");
        int lExpiration = 0;
        // expiredMinutes may be a number or a numeric string, because it is parsed from its string
        // form. A non-numeric value throws NumberFormatException; an absent one leaves 0.
        if (params.containsKey("expiredMinutes")) {
            lExpiration = Integer.parseInt(String.valueOf(params.get("expiredMinutes")));
        }
        Intent i = new Intent(context, BadgeOverlayActivity.class);
        i.putExtra("type", "cloudcard");
        i.putExtra("svId", svId);
        i.putExtra("expiration", lExpiration);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationManager mNotifyMgr = getNotificationManager();
        // This notification is neither queued nor given a timeout, so it stays until dismissed or
        // replaced under ID 5004.
        mNotifyMgr.cancel(5004);
        PendingIntent pendingintent = PendingIntent.getActivity(context, newRequestCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = buildNotification(message, R.drawable.icon_badge_white);
        mBuilder.setContentIntent(pendingintent);
        mNotifyMgr.notify(5004, mBuilder.build());
    }

    public NotificationCompat.Builder buildNotification(String text, int smallImageResId) {
        // Every notification gets this look: the launcher image as large icon, the given small
        // icon, a fixed title, expandable big text, high priority, a green light and a short
        // vibration. Auto-cancel is off, so a tap does not remove it. Light, vibration and
        // priority act only below API 26; from 26 on, the channel governs them.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, localNotificationsChannel).setLargeIcon(BitmapFactory.decodeResource(Application.getAppContext().getResources(), R.mipmap.ic_launcher)).setSmallIcon(smallImageResId).setContentTitle("myPORT").setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setAutoCancel(false).setContentText(text).setPriority(NotificationCompat.PRIORITY_HIGH).setLights(Color.GREEN, 1000, 1000).setVibrate(new long[]{0, 500});
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is ensured before its ID is set, so the notification never targets a
            // missing channel.
            createNotificationChannel();
            mBuilder.setChannelId(localNotificationsChannel);
        }
        return mBuilder;
    }

    public void showElevatorOrderedNotification(String label, int siteId, int allocationId, long fromFloor, long toFloor, Map info, boolean addFavouriteIcon) {
        if (!DataHandler.getInstance().isElevatorNotificationOn()) {
            return;
        }
        Intent i = new Intent(context, AllocationActivity.class);
        i.putExtra("type", "elevatorOrdered");
        i.putExtra("allocation", label);
        i.putExtra("siteId", siteId);
        i.putExtra("elevatorId", allocationId);
        // floor holds the origin and to the destination. elevatorId receives the allocationId
        // argument.
        i.putExtra("floor", fromFloor);
        i.putExtra("to", toFloor);
        i.putExtra("elevatorMode", true);
        i.putExtra("useCallback", false);
        i.putExtra("addFavouriteIcon", addFavouriteIcon);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Extra info is attached as a JSON string only when it is given.
        if (info != null) {
            i.putExtra("notificationData", new JSONObject(info).toString());
        }
        // ID 5003 and its 31-second expiry are shared with showElevatorWaitNotification, so the
        // ordered and wait notifications replace each other.
        queueNotification(5003, i.getExtras(), 31L);
        NotificationManager mNotifyMgr = getNotificationManager();
        mNotifyMgr.cancel(5003);
        PendingIntent pendingintent = PendingIntent.getActivity(context, newRequestCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        // The format string receives the label and the destination floor as its two arguments.
        String message = String.format(context.getText(R.string.elevator_ordered_to).toString(), label, Long.valueOf(toFloor));
        NotificationCompat.Builder mBuilder = buildNotification(message, R.drawable.elevator);
        mBuilder.setContentIntent(pendingintent);
        mBuilder.setTimeoutAfter(31000L);
        mNotifyMgr.notify(5003, mBuilder.build());
        // Speech feedback announces the label and destination floor after the notification is
        // posted.
        SpeechFeedback.getInstance().announceAllocation(label, toFloor);
    }

    public void showElevatorWaitNotification(String allocationStr, int siteId, int car, long fromFloor, long toFloor, boolean addFavouriteIcon) {
        if (!DataHandler.getInstance().isElevatorNotificationOn()) {
            return;
        }
        Intent i = new Intent(context, AllocationActivity.class);
        i.putExtra("type", "elevatorOrderedWaitForAllocation");
        i.putExtra("allocation", allocationStr);
        i.putExtra("siteId", siteId);
        // Uses -1 as elevatorId, unlike showElevatorOrderedNotification, which passes its
        // allocation argument.
        i.putExtra("elevatorId", -1);
        i.putExtra("floor", fromFloor);
        i.putExtra("to", toFloor);
        i.putExtra("elevatorMode", true);
        i.putExtra("useCallback", false);
        i.putExtra("addFavouriteIcon", addFavouriteIcon);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        queueNotification(5003, i.getExtras(), 31L);
        NotificationManager mNotifyMgr = getNotificationManager();
        mNotifyMgr.cancel(5003);
        PendingIntent pendingintent = PendingIntent.getActivity(context, newRequestCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        String message = context.getText(R.string.allocation_placing_elevator_call).toString();
        NotificationCompat.Builder mBuilder = buildNotification(message, R.drawable.elevator);
        mBuilder.setContentIntent(pendingintent);
        mBuilder.setTimeoutAfter(31000L);
        mNotifyMgr.notify(5003, mBuilder.build());
        // Announces the allocation text for the destination, as the ordered notification does.
        SpeechFeedback.getInstance().announceAllocation(allocationStr, toFloor);
    }

    public void showTimedNotification(String message, int seconds) {
        // A null or empty message shows nothing.
        if (message != null && message.length() > 0) {
            Intent i = new Intent(context, NotificationActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingintent = PendingIntent.getActivity(context, newRequestCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager mNotifyMgr = getNotificationManager();
            // Replaces any earlier timed notification under ID 5007.
            mNotifyMgr.cancel(5007);
            NotificationCompat.Builder mBuilder = buildNotification(message, R.drawable.elevator);
            // Seconds become milliseconds. showLongNotification's 3660 seconds give 3,660,000 ms,
            // about 61 minutes.
            mBuilder.setTimeoutAfter(seconds * 1000);
            mBuilder.setContentIntent(pendingintent);
            mNotifyMgr.notify(5007, mBuilder.build());
        }
    }

    public void cancelElevatorNotifications() {
        NotificationManager mNotifyMgr = getNotificationManager();
        // Clears the login (5001), both elevator IDs (5002, 5003) and the timed notification
        // (5007). Call (5006) and card (5004) notifications are left alone.
        mNotifyMgr.cancel(5001);
        mNotifyMgr.cancel(5002);
        mNotifyMgr.cancel(5003);
        mNotifyMgr.cancel(5007);
    }

    public void cancelLoginNotification() {
        getNotificationManager().cancel(5001);
    }

    public void showLoginRequiredNotification(Context ctx) {
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra("type", "loginRequired");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Timeout 0 queues the notification with no expiry, and no setTimeoutAfter is set. It
        // stays until cancelLoginNotification or cancelElevatorNotifications removes it, or the
        // user dismisses it.
        queueNotification(5001, i.getExtras(), 0L);
        NotificationManager mNotifyMgr = getNotificationManager();
        PendingIntent pendingintent = PendingIntent.getActivity(context, newRequestCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        String alert = context.getText(R.string.please_login).toString();
        NotificationCompat.Builder mBuilder = buildNotification(alert, R.mipmap.ic_launcher);
        mBuilder.setContentIntent(pendingintent);
        // Posting under ID 5001 replaces an earlier login notification without an explicit cancel.
        mNotifyMgr.notify(5001, mBuilder.build());
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showLongNotification(String message) {
        showTimedNotification(message, 3660);
    }
}
